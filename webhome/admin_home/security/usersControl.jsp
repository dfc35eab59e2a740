<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SecurityControlServlet (target=users, title=Control): the form that adds a user (POST command=add). --%>
<html>
<head><title>JEUS WebAdmin - Add a user</title></head>
<body>
<h3>Add a user</h3>
<form method="post" action="/webadmin/servlets/SecurityControlServlet">
<input type="hidden" name="target" value="users"><input type="hidden" name="title" value="Control">
<table>
<tr><td>User name</td><td><input type="text" name="userName"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
</table>
<input type="submit" name="command" value="add">
</form>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Monitor">Users</a></p>
</body>
</html>
