<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration" %>
<%-- ActionControlServlet (command down, downall, remove or undeploy without confirm=true; the POST of undeploy keeps its
     form in the session): asks to confirm, sending the same parameters again with confirm=true. --%>
<%
	String name = request.getParameter("name");
	if (name == null)
		name = request.getParameter("ear_name");
	if (name == null)
		name = request.getParameter("node");
%>
<html>
<head><title>JEUS WebAdmin - Confirm</title></head>
<body>
<h3>Confirm</h3>
<p><%= request.getParameter("command") %> <%= request.getParameter("target") %> <%= name %>?</p>
<form method="get" action="/webadmin/servlets/ActionControlServlet">
<%	for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
		String p = (String) e.nextElement();
		if (!p.equals("confirm")) { %>
<input type="hidden" name="<%= p %>" value="<%= request.getParameter(p) %>">
<%		}
	} %>
<input type="hidden" name="confirm" value="true">
<input type="submit" value="OK">
</form>
</body>
</html>
