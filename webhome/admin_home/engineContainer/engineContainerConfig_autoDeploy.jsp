<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.admin.config.EngineContainerConfig" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Config, subtitle=autoDeploy): the container's auto deploy
     (engineContainer) in the form of title=Control, subtitle=autoDeploy. --%>
<%
	EngineContainerConfig container = (EngineContainerConfig) request.getAttribute("engineContainer");
	String node = request.getParameter("node");
	String ec = request.getParameter("engineContainer");
%>
<html>
<head><title>WebAdmin - Auto deploy</title></head>
<body>
<% if (container == null) { %>
<p>The node <%= node %> has no engine container <%= ec %>.</p>
<% } else { %>
<h3>Auto deploy of <%= ec %></h3>
<form method="get" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="target" value="engineContainer"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="autoDeploy">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
<table border="1">
<tr><td>Auto deploy</td><td><input name="isAutoDeploy" value="<%= container.isAutoDeploy() %>"></td></tr>
<tr><td>Context group</td><td><input name="contextGroupName" value="<%= container.getAutoDeployContextGroup() %>"></td></tr>
<tr><td>Fast deploy</td><td><input name="isFastDeploy" value="<%= container.isFastAutoDeploy() %>"></td></tr>
<tr><td>Path</td><td><input name="autoDeployPath" value="<%= container.getAutoDeployPath() %>"></td></tr>
<tr><td>Check interval</td><td><input name="autoDeployCheckInterval" value="<%= container.getAutoDeployCheckInterval() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<% } %>
</body>
</html>
