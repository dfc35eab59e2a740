<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=roles, title=Monitor): the roles of the node's realm (roles). --%>
<%
	Vector roles = (Vector) request.getAttribute("roles");
%>
<html>
<head><title>JEUS WebAdmin - Roles</title></head>
<body>
<h3>Roles</h3>
<ul>
<%	for (int i = 0; i < roles.size(); i++) { %>
<li><a href="/webadmin/servlets/SecurityControlServlet?target=role&title=Monitor&role=<%= java.net.URLEncoder.encode(roles.get(i).toString(), "UTF-8") %>"><%= roles.get(i) %></a></li>
<%	} %>
</ul>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Control">Add a role</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Control&subtitle=modify">Modify a role</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Control&subtitle=delete">Delete a role</a></p>
</body>
</html>
