<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SecurityControlServlet (target=acls, title=Control): the form that protects a resource (POST command=add). --%>
<html>
<head><title>JEUS WebAdmin - Add an ACL</title></head>
<body>
<h3>Add an ACL</h3>
<form method="post" action="/webadmin/servlets/SecurityControlServlet">
<input type="hidden" name="target" value="acls"><input type="hidden" name="title" value="Control">
<table>
<tr><td>Resource type</td><td><input type="text" name="type"></td></tr>
<tr><td>Resource name</td><td><input type="text" name="name"></td></tr>
<tr><td>Action</td><td><input type="text" name="action"></td></tr>
</table>
<input type="submit" name="command" value="add">
</form>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Monitor">ACLs</a></p>
</body>
</html>
