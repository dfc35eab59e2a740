<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- NodeControlServlet (target=node, title=Control, subtitle=exit): the configured nodes (nodeList), and the form
     (POST, command exit) that ends a node that is not booted. --%>
<%
	Vector nodeList = (Vector) request.getAttribute("nodeList");
%>
<html>
<head><title>JEUS WebAdmin - Exit</title></head>
<body>
<h3>Exit a node</h3>
<form action="/webadmin/servlets/NodeControlServlet" method="post">
<input type="hidden" name="command" value="exit"><input type="hidden" name="node" value="<%= request.getParameter("node") %>">
<select name="nodeToExit">
<%	for (int i = 0; nodeList != null && i < nodeList.size(); i++) { %><option><%= nodeList.get(i) %></option><% } %>
</select>
<input type="submit" value="exit">
</form>
</body>
</html>
