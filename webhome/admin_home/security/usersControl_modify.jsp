<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=users, title=Control, subtitle=modify): the users (users, cipherAlgo), the groups (groups) and roles (roles)
     of the chosen user (user, else the first) and the forms of its changes (POST target=user, command=modify, subcommand). --%>
<%
	Vector users = (Vector) request.getAttribute("users");
	String user = request.getParameter("user");
	if (user == null && users.size() > 0)
		user = users.get(0).toString();
	String form = "<form method=\"post\" action=\"/webadmin/servlets/SecurityControlServlet\"><input type=\"hidden\" name=\"target\" value=\"user\">"
			+ "<input type=\"hidden\" name=\"title\" value=\"Control\"><input type=\"hidden\" name=\"subtitle\" value=\"modify\">"
			+ "<input type=\"hidden\" name=\"command\" value=\"modify\"><input type=\"hidden\" name=\"user\" value=\"" + user + "\">";
%>
<html>
<head><title>JEUS WebAdmin - Modify a user</title></head>
<body>
<h3>Modify a user</h3>
<p>Users:
<%	for (int i = 0; i < users.size(); i++) { %>
<a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Control&subtitle=modify&user=<%= java.net.URLEncoder.encode(users.get(i).toString(), "UTF-8") %>"><%= users.get(i) %></a>
<%	} %>
</p>
<% if (user != null) { %>
<h4>User <%= user %></h4>
<table border="1">
<tr><td>Groups</td><td><%= request.getAttribute("groups") %></td></tr>
<tr><td>Roles</td><td><%= request.getAttribute("roles") %></td></tr>
</table>
<%= form %>Password <input type="password" name="password"> Cipher algorithm <input type="text" name="cipherAlgo" value="<%= request.getAttribute("cipherAlgo") %>">
<input type="submit" name="subcommand" value="change password"></form>
<%= form %>Group <input type="text" name="data"> <input type="submit" name="subcommand" value="add"></form>
<%= form %>Group <input type="text" name="group"> <input type="submit" name="subcommand" value="delete"></form>
<%= form %>Role <input type="text" name="data"> <input type="submit" name="subcommand" value="assign"></form>
<%= form %>Role <input type="text" name="role"> <input type="submit" name="subcommand" value="take away"></form>
<% } %>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Monitor">Users</a></p>
</body>
</html>
