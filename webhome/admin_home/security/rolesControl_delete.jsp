<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=roles, title=Control, subtitle=delete): the roles (roles) and the form that deletes one (POST command=delete). --%>
<%
	Vector roles = (Vector) request.getAttribute("roles");
%>
<html>
<head><title>JEUS WebAdmin - Delete a role</title></head>
<body>
<h3>Delete a role</h3>
<form method="post" action="/webadmin/servlets/SecurityControlServlet">
<input type="hidden" name="target" value="roles"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="delete">
<select name="role">
<%	for (int i = 0; i < roles.size(); i++) { %>
<option><%= roles.get(i) %></option>
<%	} %>
</select>
<input type="submit" name="command" value="delete">
</form>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=roles&title=Monitor">Roles</a></p>
</body>
</html>
