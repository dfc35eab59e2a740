<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,jeus.tool.admin.config.JeusSystemConfig" %>
<%-- NodeControlServlet (target=system, title=Config): the nodes of the configuration, its resources, and the forms
     of title=Control (command add and delete of a node). --%>
<%
	JeusSystemConfig systemConfig = (JeusSystemConfig) request.getAttribute("systemConfig");
	String servlet = "/webadmin/servlets/NodeControlServlet?target=system";
%>
<html>
<head><title>JEUS WebAdmin - System</title></head>
<body>
<h3>System</h3>
<h4>Nodes</h4>
<ul>
<%	if (systemConfig != null && systemConfig.nodeConfigTable != null) {
		for (Enumeration e = systemConfig.nodeConfigTable.keys(); e.hasMoreElements();) {
			String node = (String) e.nextElement(); %>
<li><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Config&node=<%= node %>"><%= node %></a>
 <a href="<%= servlet %>&title=Control&command=delete&node=<%= node %>">delete</a></li>
<%		}
	} %>
</ul>
<ul>
<li><a href="<%= servlet %>&title=Config&subtitle=naming">Naming server</a></li>
<li><a href="<%= servlet %>&title=Config&subtitle=securityManager">Security manager</a></li>
<li><a href="<%= servlet %>&title=Config&subtitle=datasource">Data sources</a></li>
<li><a href="<%= servlet %>&title=Config&subtitle=mailsource">Mail sources</a></li>
<li><a href="<%= servlet %>&title=Config&subtitle=urlsource">URL sources</a></li>
<li><a href="<%= servlet %>&title=Config&subtitle=consource">Connector sources</a></li>
<li><a href="<%= servlet %>&title=Config&subtitle=extsource">External sources</a></li>
<li><a href="<%= servlet %>&title=Monitor">Monitor</a></li>
</ul>
<h4>Add a node</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="command" value="add">
<table>
<tr><td>Node</td><td><input name="node"></td></tr>
<tr><td>Backup node</td><td><input name="backupNode"></td></tr>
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
<input type="submit" value="add">
</form>
</body>
</html>
