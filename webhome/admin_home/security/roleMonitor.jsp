<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=role, title=Monitor): a role's description (description) and its users and groups (userGroups). --%>
<%
	Vector userGroups = (Vector) request.getAttribute("userGroups");
%>
<html>
<head><title>JEUS WebAdmin - Role</title></head>
<body>
<h3>Role <%= request.getParameter("role") %></h3>
<table border="1">
<tr><td>Description</td><td><%= request.getAttribute("description") %></td></tr>
<tr><td>Users and groups</td><td><%= userGroups %></td></tr>
</table>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Control&subtitle=modify&role=<%= java.net.URLEncoder.encode(request.getParameter("role"), "UTF-8") %>">Modify</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Monitor">Roles</a></p>
</body>
</html>
