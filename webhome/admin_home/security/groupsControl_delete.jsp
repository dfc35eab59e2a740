<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=groups, title=Control, subtitle=delete): the groups (groups) and the form that deletes one (POST command=delete). --%>
<%
	Vector groups = (Vector) request.getAttribute("groups");
%>
<html>
<head><title>JEUS WebAdmin - Delete a group</title></head>
<body>
<h3>Delete a group</h3>
<form method="post" action="/webadmin/servlets/SecurityControlServlet">
<input type="hidden" name="target" value="groups"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="delete">
<select name="group">
<%	for (int i = 0; i < groups.size(); i++) { %>
<option><%= groups.get(i) %></option>
<%	} %>
</select>
<input type="submit" name="command" value="delete">
</form>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Monitor">Groups</a></p>
</body>
</html>
