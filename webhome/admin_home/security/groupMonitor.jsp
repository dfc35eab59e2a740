<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=group, title=Monitor): the users (users) and roles (roles) of a group. --%>
<%
	Vector users = (Vector) request.getAttribute("users");
	Vector roles = (Vector) request.getAttribute("roles");
%>
<html>
<head><title>JEUS WebAdmin - Group</title></head>
<body>
<h3>Group <%= request.getParameter("group") %></h3>
<table border="1">
<tr><td>Users</td><td><%= users %></td></tr>
<tr><td>Roles</td><td><%= roles %></td></tr>
</table>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Control&subtitle=modify&group=<%= java.net.URLEncoder.encode(request.getParameter("group"), "UTF-8") %>">Modify</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Monitor">Groups</a></p>
</body>
</html>
