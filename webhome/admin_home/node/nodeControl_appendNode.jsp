<%@ page contentType="text/html; charset=UTF-8" %>
<%-- NodeControlServlet (target=node, title=Control, subtitle=appendNode): the form (POST, command "Node Append") that
     adds a node to the configuration and may boot it. --%>
<html>
<head><title>JEUS WebAdmin - Append a node</title></head>
<body>
<h3>Append a node</h3>
<form action="/webadmin/servlets/NodeControlServlet" method="post">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>">
<table>
<tr><td>New node</td><td><input name="newNodeName"></td></tr>
<tr><td>Boot it now</td><td><input type="checkbox" name="boot_now" value="true"></td></tr>
<tr><td>User</td><td><input name="login_id"></td></tr>
<tr><td>Password</td><td><input type="password" name="login_password"></td></tr>
</table>
<input type="submit" name="command" value="Node Append">
</form>
</body>
</html>
