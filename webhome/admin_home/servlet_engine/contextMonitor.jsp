<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,jeus.servlet.common.*" %>
<%-- WEBEngineControlServlet (target=context, title=Monitor): the servlets of a context of the running engine
     (staticInfo: context group -> context -> ServletInfo[]). --%>
<%
	WebStaticInfo staticInfo = (WebStaticInfo) request.getAttribute("staticInfo");
	String group = request.getParameter("context_group"), context = request.getParameter("context");
	String base = "/webadmin/servlets/WEBEngineControlServlet?node=" + request.getParameter("node") + "&engineContainer="
			+ request.getParameter("engineContainer") + "&servlet_engine=" + request.getParameter("servlet_engine");
	Hashtable contexts = (Hashtable) staticInfo.getContextGroupInfo().get(group);
	ServletInfo[] servlets = contexts == null ? null : (ServletInfo[]) contexts.get(context);
%>
<html>
<head><title>JEUS WebAdmin - Context</title></head>
<body>
<h3>Context <%= context %> (context group <%= group %>)</h3>
<% if (servlets == null) { %>
<p>The context group <%= group %> has no context <%= context %>.</p>
<% } else { %>
<table border="1">
<tr><th>Servlet</th><th>Class</th><th>State</th><th>Requests</th></tr>
<%	for (int i = 0; i < servlets.length; i++) { %>
<tr><td><a href="<%= base %>&target=servlet&title=Monitor&context_group=<%= group %>&context=<%= context %>&servlet=<%= servlets[i].getServletName() %>"><%= servlets[i].getServletName() %></a></td>
<td><%= servlets[i].getServletClass() %></td><td><%= servlets[i].getState() %></td><td><%= servlets[i].getTotalRequests() %></td></tr>
<%	} %>
</table>
<% } %>
<p><a href="<%= base %>&target=servlet_engine&title=Monitor">Servlet engine</a></p>
</body>
</html>
