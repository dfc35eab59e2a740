<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=users, title=Control, subtitle=delete): the users (users, cipherAlgo) and the form that deletes one (POST command=delete). --%>
<%
	Vector users = (Vector) request.getAttribute("users");
%>
<html>
<head><title>JEUS WebAdmin - Delete a user</title></head>
<body>
<h3>Delete a user</h3>
<p>Cipher algorithm: <%= request.getAttribute("cipherAlgo") %></p>
<form method="post" action="/webadmin/servlets/SecurityControlServlet">
<input type="hidden" name="target" value="users"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="delete">
<select name="user">
<%	for (int i = 0; i < users.size(); i++) { %>
<option><%= users.get(i) %></option>
<%	} %>
</select>
<input type="submit" name="command" value="delete">
</form>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=users&title=Monitor">Users</a></p>
</body>
</html>
