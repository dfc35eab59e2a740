<%@ page contentType="text/html; charset=UTF-8" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Control): the forms that start and down the container
     (POST, command ContainerStart or ContainerDown) and the links to its pool controls. --%>
<%
	String node = request.getParameter("node");
	String ec = request.getParameter("engineContainer");
	String base = "/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&node=" + node + "&engineContainer=" + ec;
%>
<html>
<head><title>WebAdmin - Engine container control</title></head>
<body>
<h3>Engine container <%= ec %></h3>
<p><a href="<%= base %>&title=Config">Configuration</a> | <a href="<%= base %>&title=Monitor">Monitor</a>
| <a href="<%= base %>&title=Control&subtitle=cpjs">Connection pools</a> | <a href="<%= base %>&title=Control&subtitle=cms">Connector pools</a></p>
<form method="post" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
<select name="command"><option>ContainerStart</option><option>ContainerDown</option></select>
<input type="submit" value="Apply">
</form>
</body>
</html>
