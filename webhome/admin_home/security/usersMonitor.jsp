<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=users, title=Monitor): the users of the node's realm (users). --%>
<%
	Vector users = (Vector) request.getAttribute("users");
%>
<html>
<head><title>JEUS WebAdmin - Users</title></head>
<body>
<h3>Users</h3>
<ul>
<%	for (int i = 0; i < users.size(); i++) { %>
<li><a href="/webadmin/servlets/SecurityControlServlet?target=user&title=Monitor&user=<%= java.net.URLEncoder.encode(users.get(i).toString(), "UTF-8") %>"><%= users.get(i) %></a></li>
<%	} %>
</ul>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Control">Add a user</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Control&subtitle=modify">Modify a user</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Control&subtitle=delete">Delete a user</a></p>
</body>
</html>
