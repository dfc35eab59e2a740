<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>JEUS WebAdmin Login</title></head>
<body>
<h3>JEUS WebAdmin Login</h3>
<form method="post" action="/webadmin/servlets/LoginServlet" target="_top">
<table>
<tr><td>User</td><td><input type="text" name="loginName"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
</table>
<input type="submit" value="Login">
</form>
</body>
</html>
