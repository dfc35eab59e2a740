<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SecurityControlServlet (target=groups, title=Control): the form that adds a group (POST command=add). --%>
<html>
<head><title>JEUS WebAdmin - Add a group</title></head>
<body>
<h3>Add a group</h3>
<form method="post" action="/webadmin/servlets/SecurityControlServlet">
<input type="hidden" name="target" value="groups"><input type="hidden" name="title" value="Control">
<table>
<tr><td>Group name</td><td><input type="text" name="groupName"></td></tr>
</table>
<input type="submit" name="command" value="add">
</form>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Monitor">Groups</a></p>
</body>
</html>
