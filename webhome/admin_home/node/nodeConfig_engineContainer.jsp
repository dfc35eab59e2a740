<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,java.util.Vector,jeus.tool.util.KeyTable,jeus.tool.admin.config.EngineContainerConfig,jeus.tool.admin.config.EngineCommandConfig" %>
<%-- NodeControlServlet (target=node, title=Config, subtitle=engineContainer): the node's engine containers and their
     engines, and the forms of title=Control, subtitle=engineContainer (command add, delete) and subtitle=engine
     (command add, modify, delete). --%>
<%
	KeyTable engineContainers = (KeyTable) request.getAttribute("engineContainers");
	String node = request.getParameter("node");
	String control = "/webadmin/servlets/NodeControlServlet?target=node&title=Control&node=" + node;
%>
<html>
<head><title>JEUS WebAdmin - Engine containers</title></head>
<body>
<h3>Engine containers of node <%= node %></h3>
<table border="1">
<tr><th>Engine container</th><th>Engines</th><th></th></tr>
<%	if (engineContainers != null) {
		for (Enumeration e = engineContainers.keys(); e.hasMoreElements();) {
			String container = (String) e.nextElement();
			Vector commands = ((EngineContainerConfig) engineContainers.get(container)).getEngineCommands(); %>
<tr><td><%= container %></td><td>
<%			for (int i = 0; commands != null && i < commands.size(); i++) {
				EngineCommandConfig command = (EngineCommandConfig) commands.get(i);
				String engine = node + "_" + command.getType() + "_" + command.getName(); %>
<%= engine %> (<%= command.getStartupMode() %>) <a href="<%= control %>&subtitle=engine&command=delete&engineContainer=<%= container %>&engine=<%= engine %>">delete</a><br>
<%			} %>
</td><td><a href="<%= control %>&subtitle=engineContainer&command=delete&engineContainer=<%= container %>">delete</a></td></tr>
<%		}
	} %>
</table>
<h4>Add an engine container</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="engineContainer">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="command" value="add">
<table>
<tr><td>Name</td><td><input name="containerName"></td></tr>
<tr><td>Command option</td><td><input name="commandOption"></td></tr>
<tr><td>User class path</td><td><input name="userClassPath"></td></tr>
<tr><td>Security</td><td><input type="checkbox" name="useSecurity" value="true"></td></tr>
<tr><td>Scheduling</td><td><input type="checkbox" name="useScheduling" value="true"></td></tr>
<tr><td>Sequential start</td><td><input type="checkbox" name="sequentialStart" value="true"></td></tr>
<tr><td>Logging target</td><td><input name="loggingTarget"></td></tr>
<tr><td>Log buffer size</td><td><input name="logBufferSize"></td></tr>
<tr><td>Log level</td><td><input name="logLevel"></td></tr>
<tr><td>Log files per day</td><td><input name="logFilesPerDay"></td></tr>
</table>
<input type="submit" value="add">
</form>
<h4>Add an engine, or modify one (engine: node_type_name)</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="engine">
<input type="hidden" name="node" value="<%= node %>">
Engine container <input name="engineContainer"> engine <input name="engine"> type <select name="type"><option>servlet</option><option>ejb</option><option>jms</option><option>ws</option></select>
name <input name="name"> startup mode <select name="startupMode"><option>xml</option><option>ser</option></select> deploy mode <select name="deployMode"><option>xml</option><option>ser</option></select>
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
</body>
</html>
