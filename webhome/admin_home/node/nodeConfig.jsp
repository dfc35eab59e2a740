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
<% } %>
</body>
</html>
