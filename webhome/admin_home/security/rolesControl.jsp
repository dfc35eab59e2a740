<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SecurityControlServlet (target=roles, title=Control): the form that adds a role (POST command=add). --%>
<html>
<head><title>JEUS WebAdmin - Add a role</title></head>
<body>
<h3>Add a role</h3>
<form method="post" action="/webadmin/servlets/SecurityControlServlet">
<input type="hidden" name="target" value="roles"><input type="hidden" name="title" value="Control">
<table>
<tr><td>Role name</td><td><input type="text" name="roleName"></td></tr>
<tr><td>Description</td><td><input type="text" name="description"></td></tr>
</table>
<input type="submit" name="command" value="add">
</form>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Monitor">Roles</a></p>
</body>
</html>
