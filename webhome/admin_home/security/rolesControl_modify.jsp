<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=roles, title=Control, subtitle=modify): the roles (roles), the description (description) and the users and
     groups (userGroups) of the chosen role (role, else the first but anyone) and the forms of its changes (POST target=role, command=modify, subcommand). --%>
<%
	Vector roles = (Vector) request.getAttribute("roles");
	String role = request.getParameter("role");
	for (int i = 0; role == null && i < roles.size(); i++)
		if (!"anyone".equals(roles.get(i).toString()))
			role = roles.get(i).toString();
	String form = "<form method=\"post\" action=\"/webadmin/servlets/SecurityControlServlet\"><input type=\"hidden\" name=\"target\" value=\"role\">"
			+ "<input type=\"hidden\" name=\"title\" value=\"Control\"><input type=\"hidden\" name=\"subtitle\" value=\"modify\">"
			+ "<input type=\"hidden\" name=\"command\" value=\"modify\"><input type=\"hidden\" name=\"role\" value=\"" + role + "\">";
%>
<html>
<head><title>JEUS WebAdmin - Modify a role</title></head>
<body>
<h3>Modify a role</h3>
<p>Roles:
<%	for (int i = 0; i < roles.size(); i++) { %>
<a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Control&subtitle=modify&role=<%= java.net.URLEncoder.encode(roles.get(i).toString(), "UTF-8") %>"><%= roles.get(i) %></a>
<%	} %>
</p>
<% if (role != null) { %>
<h4>Role <%= role %></h4>
<table border="1">
<tr><td>Description</td><td><%= request.getAttribute("description") %></td></tr>
<tr><td>Users and groups</td><td><%= request.getAttribute("userGroups") %></td></tr>
</table>
<%= form %>Description <input type="text" name="description"> <input type="submit" name="subcommand" value="change description"></form>
<%= form %>User or group <input type="text" name="data"> <input type="submit" name="subcommand" value="assign"></form>
<%= form %>User or group <input type="text" name="userGroup"> <input type="submit" name="subcommand" value="take away"></form>
<% } %>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Monitor">Roles</a></p>
</body>
</html>
