<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=user, title=Monitor): the groups (groups) and roles (roles) of a user. --%>
<%
	Vector groups = (Vector) request.getAttribute("groups");
	Vector roles = (Vector) request.getAttribute("roles");
%>
<html>
<head><title>JEUS WebAdmin - User</title></head>
<body>
<h3>User <%= request.getParameter("user") %></h3>
<table border="1">
<tr><td>Groups</td><td><%= groups %></td></tr>
<tr><td>Roles</td><td><%= roles %></td></tr>
</table>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Control&subtitle=modify&user=<%= java.net.URLEncoder.encode(request.getParameter("user"), "UTF-8") %>">Modify</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Monitor">Users</a></p>
</body>
</html>
