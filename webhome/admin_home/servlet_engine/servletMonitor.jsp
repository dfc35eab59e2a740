<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,jeus.servlet.common.*" %>
<%-- WEBEngineControlServlet (target=servlet, title=Monitor): one servlet of a context of the running engine
     (staticInfo: context group -> context -> ServletInfo[]). --%>
<%
	WebStaticInfo staticInfo = (WebStaticInfo) request.getAttribute("staticInfo");
	String group = request.getParameter("context_group"), context = request.getParameter("context");
	String servlet = request.getParameter("servlet");
	Hashtable contexts = (Hashtable) staticInfo.getContextGroupInfo().get(group);
	ServletInfo[] servlets = contexts == null ? null : (ServletInfo[]) contexts.get(context);
	ServletInfo info = null;
	for (int i = 0; servlets != null && i < servlets.length; i++)
		if (servlets[i].getServletName().equals(servlet))
			info = servlets[i];
%>
<html>
<head><title>JEUS WebAdmin - Servlet</title></head>
<body>
<h3>Servlet <%= servlet %> (context <%= context %>, context group <%= group %>)</h3>
<% if (info == null) { %>
<p>The context <%= context %> has no servlet <%= servlet %>.</p>
<% } else { %>
<table border="1">
<tr><td>Class</td><td><%= info.getServletClass() %></td></tr>
<tr><td>JSP file</td><td><%= info.getJspFileName() %></td></tr>
<tr><td>State</td><td><%= info.getState() %></td></tr>
<tr><td>Requests</td><td><%= info.getTotalRequests() %></td></tr>
</table>
<% } %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= request.getParameter("servlet_engine") %>&target=context&title=Monitor&context_group=<%= group %>&context=<%= context %>">Context</a></p>
</body>
</html>
