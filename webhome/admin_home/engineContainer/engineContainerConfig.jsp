<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.tool.admin.config.EngineContainerConfig,jeus.tool.admin.config.EngineCommandConfig" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Config): the container's configuration (engineContainer),
     its other pages and the form of title=Control, command=modify. --%>
<%
	EngineContainerConfig container = (EngineContainerConfig) request.getAttribute("engineContainer");
	String node = request.getParameter("node");
	String base = "/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&node=" + node
			+ "&engineContainer=" + request.getParameter("engineContainer");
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
<p><a href="<%= base %>&title=Monitor">Monitor</a> | <a href="<%= base %>&title=Control">Control</a>
| <a href="<%= base %>&title=Config&subtitle=engine">Engines</a> | <a href="<%= base %>&title=Config&subtitle=jmxManager">JMX manager</a>
| <a href="<%= base %>&title=Config&subtitle=transaction">Transaction</a> | <a href="<%= base %>&title=Config&subtitle=userLogging">User logging</a>
| <a href="<%= base %>&title=Config&subtitle=resRef">Resource references</a> | <a href="<%= base %>&title=Config&subtitle=autoDeploy">Auto deploy</a></p>
<h4>Modify</h4>
<%	jeus.tool.admin.config.LogInfo log = container.getLogInfo(); %>
<form method="get" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="target" value="engineContainer"><input type="hidden" name="title" value="Control"><input type="hidden" name="command" value="modify">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<table border="1">
<tr><td>Command option</td><td><input name="commandOption" value="<%= container.getCommandOption() %>"></td></tr>
<tr><td>User class path</td><td><input name="userClassPath" value="<%= container.getUserClassPath() %>"></td></tr>
<tr><td>Invocation manager action</td><td><input name="invocationManagerAction" value="<%= container.getInvocationManagerActionValue() %>"></td></tr>
<tr><td>Security</td><td><input name="useSecurity" value="<%= container.getSecuritySwitch() %>"></td></tr>
<tr><td>Scheduling</td><td><input name="useScheduling" value="<%= container.getScheduling() %>"></td></tr>
<tr><td>Sequential start</td><td><input name="sequentialStart" value="<%= container.getSequentialStart() %>"></td></tr>
<tr><td>Log target</td><td><input name="loggingTarget" value="<%= log.getTarget() %>"></td></tr>
<tr><td>Log buffer size</td><td><input name="logBufferSize" value="<%= log.getBufferSize() %>"></td></tr>
<tr><td>Log level</td><td><input name="logLevel" value="<%= log.getLevel() %>"></td></tr>
<tr><td>Log files per day</td><td><input name="logFilesPerDay" value="<%= log.getLogFilesPerDay() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<% } %>
</body>
</html>
