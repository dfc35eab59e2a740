<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,jeus.tool.admin.config.NodeConfig" %>
<%-- NodeControlServlet (target=node, title=Config): the node's configuration (nodeConfig). --%>
<%
	NodeConfig nodeConfig = (NodeConfig) request.getAttribute("nodeConfig");
%>
<html>
<head><title>JEUS WebAdmin - Node</title></head>
<body>
<% if (nodeConfig == null) { %>
<p>The configuration has no node <%= request.getParameter("node") %>.</p>
<% } else { %>
<h3>Node <%= nodeConfig.getNodeName() %></h3>
<table border="1">
<tr><td>Backup node</td><td><%= nodeConfig.getBackupNode() %></td></tr>
<tr><td>Class FTP</td><td><%= nodeConfig.getClassFTP() %></td></tr>
<tr><td>Sequential start</td><td><%= nodeConfig.getSerialStart() %></td></tr>
<tr><td>Scheduling</td><td><%= nodeConfig.getScheduling() %></td></tr>
<tr><td>JNLP</td><td><%= nodeConfig.getJNLP() %></td></tr>
<tr><td>Web admin</td><td><%= nodeConfig.getWebAdmin() %></td></tr>
</table>
<h4>Engine containers</h4>
<ul>
<%	if (nodeConfig.engineContainers != null) {
		for (Enumeration e = nodeConfig.engineContainers.keys(); e.hasMoreElements();) {
			String container = (String) e.nextElement(); %>
<li><a href="/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&title=Config&node=<%= nodeConfig.getNodeName() %>&engineContainer=<%= container %>"><%= container %></a></li>
<%		}
	} %>
</ul>
<%	String node = "/webadmin/servlets/NodeControlServlet?target=node&node=" + nodeConfig.getNodeName() + "&title="; %>
<ul>
<li><a href="<%= node %>Config&subtitle=engineContainer">Engine containers</a> <a href="<%= node %>Config&subtitle=cloneContainer">clone</a></li>
<li><a href="<%= node %>Config&subtitle=sessionManager">Session managers</a></li>
<li><a href="<%= node %>Config&subtitle=sessionRouterConfig">Session router</a></li>
<li><a href="<%= node %>Config&subtitle=activeManagement">Active management</a></li>
<li><a href="<%= node %>Config&subtitle=jmxManager">JMX manager</a></li>
<li><a href="<%= node %>Monitor">Monitor</a></li>
<li><a href="<%= node %>Deploy&command=webDeploy">Deploy</a></li>
<li><a href="<%= node %>Control&subtitle=boot">Boot</a> <a href="<%= node %>Control&subtitle=down">Down</a> <a href="<%= node %>Control&subtitle=startEngine">Start</a> <a href="<%= node %>Control&subtitle=exit">Exit</a> <a href="<%= node %>Control&subtitle=appendNode">Append a node</a></li>
<li><a href="/webadmin/servlets/NodeControlServlet?target=system&title=Config">System</a></li>
</ul>
<h4>Modify the node (title=Control)</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="command" value="modify">
<input type="hidden" name="node" value="<%= nodeConfig.getNodeName() %>">
<table>
<tr><td>Backup node</td><td><input name="backupNode" value="<%= nodeConfig.getBackupNode() == null ? "" : nodeConfig.getBackupNode() %>"></td></tr>
<tr><td>Logging target</td><td><input name="loggingTarget"></td></tr>
<tr><td>Log buffer size</td><td><input name="logBufferSize"></td></tr>
<tr><td>Log level</td><td><input name="logLevel"></td></tr>
<tr><td>Log files per day</td><td><input name="logFilesPerDay"></td></tr>
<tr><td>Class FTP</td><td><input type="checkbox" name="useClassFTP" value="true"></td></tr>
<tr><td>JNLP</td><td><input type="checkbox" name="enableJNLP" value="true"></td></tr>
<tr><td>Web admin</td><td><input type="checkbox" name="enableWB" value="true"></td></tr>
<tr><td>Scheduling</td><td><input type="checkbox" name="useScheduling" value="true"></td></tr>
<tr><td>Sequential start</td><td><input type="checkbox" name="useSerialStart" value="true"></td></tr>
</table>
<input type="submit" value="modify">
</form>
<% } %>
</body>
</html>
