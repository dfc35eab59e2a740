<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=acls, title=Control, subtitle=modify): the protected resources (acls), the roles granted the chosen one
     (roles; acl is type|name|action, else the first) and the forms of its changes (POST target=acl, command=modify, subcommand). --%>
<%
	Vector acls = (Vector) request.getAttribute("acls");
	String acl = request.getParameter("acl");
	if (acl == null && acls.size() > 0)
		acl = acls.get(0).toString();
	String form = "<form method=\"post\" action=\"/webadmin/servlets/SecurityControlServlet\"><input type=\"hidden\" name=\"target\" value=\"acl\">"
			+ "<input type=\"hidden\" name=\"title\" value=\"Control\"><input type=\"hidden\" name=\"subtitle\" value=\"modify\">"
			+ "<input type=\"hidden\" name=\"command\" value=\"modify\"><input type=\"hidden\" name=\"acl\" value=\"" + acl + "\">";
%>
<html>
<head><title>JEUS WebAdmin - Modify an ACL</title></head>
<body>
<h3>Modify an ACL</h3>
<p>ACLs:
<%	for (int i = 0; i < acls.size(); i++) { %>
<a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Control&subtitle=modify&acl=<%= java.net.URLEncoder.encode(acls.get(i).toString(), "UTF-8") %>"><%= acls.get(i) %></a>
<%	} %>
</p>
<% if (acl != null) { %>
<h4>ACL <%= acl %></h4>
<table border="1">
<tr><td>Granted roles</td><td><%= request.getAttribute("roles") %></td></tr>
</table>
<%= form %>Role <input type="text" name="data"> <input type="submit" name="subcommand" value="grant"></form>
<%= form %>Role <input type="text" name="role"> <input type="submit" name="subcommand" value="deny"></form>
<% } %>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Monitor">ACLs</a></p>
</body>
</html>
