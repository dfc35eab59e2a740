<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- SecurityControlServlet (target=groups, title=Monitor): the groups of the node's realm (groups). --%>
<%
	Vector groups = (Vector) request.getAttribute("groups");
%>
<html>
<head><title>JEUS WebAdmin - Groups</title></head>
<body>
<h3>Groups</h3>
<ul>
<%	for (int i = 0; i < groups.size(); i++) { %>
<li><a href="/webadmin/servlets/SecurityControlServlet?target=group&title=Monitor&group=<%= java.net.URLEncoder.encode(groups.get(i).toString(), "UTF-8") %>"><%= groups.get(i) %></a></li>
<%	} %>
</ul>
<p><a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Control">Add a group</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Control&subtitle=modify">Modify a group</a> |
<a href="/webadmin/servlets/SecurityControlServlet?target=groups&title=Control&subtitle=delete">Delete a group</a></p>
</body>
</html>
