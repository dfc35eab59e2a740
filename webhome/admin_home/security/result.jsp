<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SecurityControlServlet (POST): the result of a command (result); the changes stay in the running realm until "save & distribute" writes it. --%>
<html>
<head><title>JEUS WebAdmin - Security</title></head>
<body>
<h3>Security</h3>
<p><%= request.getAttribute("result") %></p>
<form method="post" action="/webadmin/servlets/SecurityControlServlet">
<input type="hidden" name="target" value="<%= request.getParameter("target") %>"><input type="hidden" name="title" value="Control">
<input type="submit" name="command" value="save &amp; distribute">
</form>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Monitor">Users</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Monitor">Groups</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Monitor">Roles</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Monitor">ACLs</a></p>
</body>
</html>
