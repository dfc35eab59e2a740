<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=groups, title=Control, subtitle=modify): the groups (groups), the users (users) and roles (roles)
     of the chosen group (group, else the first) and the forms of its changes (POST target=group, command=modify, subcommand). --%>
<%
	Vector groups = (Vector) request.getAttribute("groups");
	String group = request.getParameter("group");
	if (group == null && groups.size() > 0)
		group = groups.get(0).toString();
	String form = "<form method=\"post\" action=\"/webadmin/servlets/SecurityControlServlet\"><input type=\"hidden\" name=\"target\" value=\"group\">"
			+ "<input type=\"hidden\" name=\"title\" value=\"Control\"><input type=\"hidden\" name=\"subtitle\" value=\"modify\">"
			+ "<input type=\"hidden\" name=\"command\" value=\"modify\"><input type=\"hidden\" name=\"group\" value=\"" + group + "\">";
%>
<html>
<head><title>JEUS WebAdmin - Modify a group</title></head>
<body>
<h3>Modify a group</h3>
<p>Groups:
<%	for (int i = 0; i < groups.size(); i++) { %>
<a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Control&subtitle=modify&group=<%= java.net.URLEncoder.encode(groups.get(i).toString(), "UTF-8") %>"><%= groups.get(i) %></a>
<%	} %>
</p>
<% if (group != null) { %>
<h4>Group <%= group %></h4>
<table border="1">
<tr><td>Users</td><td><%= request.getAttribute("users") %></td></tr>
<tr><td>Roles</td><td><%= request.getAttribute("roles") %></td></tr>
</table>
<%= form %>User <input type="text" name="data"> <input type="submit" name="subcommand" value="add"></form>
<%= form %>User <input type="text" name="user"> <input type="submit" name="subcommand" value="delete"></form>
<%= form %>Role <input type="text" name="data"> <input type="submit" name="subcommand" value="assign"></form>
<%= form %>Role <input type="text" name="role"> <input type="submit" name="subcommand" value="take away"></form>
<% } %>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Monitor">Groups</a></p>
</body>
</html>
