<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=acl, title=Monitor): the roles granted a resource (roles); acl is type|name|action. --%>
<%
	Vector roles = (Vector) request.getAttribute("roles");
%>
<html>
<head><title>JEUS WebAdmin - ACL</title></head>
<body>
<h3>ACL <%= request.getParameter("acl") %></h3>
<table border="1">
<tr><td>Granted roles</td><td><%= roles %></td></tr>
</table>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Control&subtitle=modify&acl=<%= java.net.URLEncoder.encode(request.getParameter("acl"), "UTF-8") %>">Modify</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=acls&title=Monitor">ACLs</a></p>
</body>
</html>
