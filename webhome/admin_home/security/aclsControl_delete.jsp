<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=acls, title=Control, subtitle=delete): the protected resources (acls) and the form that deletes one (POST command=delete). --%>
<%
	Vector acls = (Vector) request.getAttribute("acls");
%>
<html>
<head><title>JEUS WebAdmin - Delete an ACL</title></head>
<body>
<h3>Delete an ACL</h3>
<form method="post" action="/webadmin/servlets/SecurityControlServlet">
<input type="hidden" name="target" value="acls"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="delete">
<select name="acl">
<%	for (int i = 0; i < acls.size(); i++) { %>
<option><%= acls.get(i) %></option>
<%	} %>
</select>
<input type="submit" name="command" value="delete">
</form>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Monitor">ACLs</a></p>
</body>
</html>
