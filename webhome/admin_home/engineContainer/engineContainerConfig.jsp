<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.tool.admin.config.EngineContainerConfig,jeus.tool.admin.config.EngineCommandConfig" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Config): the container's configuration (engineContainer). --%>
<%
	EngineContainerConfig container = (EngineContainerConfig) request.getAttribute("engineContainer");
%>
<html>
<head><title>JEUS WebAdmin - Engine container</title></head>
<body>
<% if (container == null) { %>
<p>The node <%= request.getParameter("node") %> has no engine container <%= request.getParameter("engineContainer") %>.</p>
<% } else { %>
<h3>Engine container <%= request.getParameter("engineContainer") %></h3>
<table border="1">
<tr><td>Name</td><td><%= container.getName() %></td></tr>
<tr><td>Command option</td><td><%= container.getCommandOption() %></td></tr>
<tr><td>User class path</td><td><%= container.getUserClassPath() %></td></tr>
<tr><td>Sequential start</td><td><%= container.getSequentialStart() %></td></tr>
<tr><td>Security</td><td><%= container.getSecuritySwitch() %></td></tr>
<tr><td>Auto deploy</td><td><%= container.isAutoDeploy() %></td></tr>
</table>
<h4>Engines</h4>
<table border="1">
<tr><th>Type</th><th>Name</th></tr>
<%	Vector engines = container.getEngineCommands();
	for (int i = 0; engines != null && i < engines.size(); i++) {
		EngineCommandConfig engine = (EngineCommandConfig) engines.get(i); %>
<tr><td><%= engine.getType() %></td><td><%= engine.getName() %></td></tr>
<%	} %>
</table>
<% } %>
</body>
</html>
