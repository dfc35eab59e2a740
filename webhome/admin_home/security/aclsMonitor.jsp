<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=acls, title=Monitor): the protected resources (ACLs) of the node's realm (acls). --%>
<%
	Vector acls = (Vector) request.getAttribute("acls");
%>
<html>
<head><title>JEUS WebAdmin - ACLs</title></head>
<body>
<h3>ACLs</h3>
<ul>
<%	for (int i = 0; i < acls.size(); i++) { %>
<li><a href="/webadmin/servlets/SecurityControlServlet?target=acl&title=Monitor&acl=<%= java.net.URLEncoder.encode(acls.get(i).toString(), "UTF-8") %>"><%= acls.get(i) %></a></li>
<%	} %>
</ul>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Control">Add an ACL</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Control&subtitle=modify">Modify an ACL</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Control&subtitle=delete">Delete an ACL</a></p>
</body>
</html>
