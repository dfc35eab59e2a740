<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- NodeControlServlet (target=node, title=Config, subtitle=jmxManager): the node's JMX manager (MLet URLs, startup and
     shutdown methods, adaptor ports), and the forms of title=Control, subtitle=jmxManager (command add, modify,
     delete of a row of jmxType url, startup or shutdown; modify with modifyType=modifyPort sets the ports). --%>
<%
	String node = request.getParameter("node");
	String[][] lists = {{"url", "MletFileURLs", null}, {"startup", "StartupMethods", "StartupParameters"}, {"shutdown", "ShutdownMethods", "ShutdownParameters"}};
	String control = "/webadmin/servlets/NodeControlServlet?target=node&title=Control&subtitle=jmxManager&command=delete&node=" + node;
%>
<html>
<head><title>JEUS WebAdmin - JMX manager</title></head>
<body>
<h3>JMX manager of node <%= node %></h3>
<%	for (int l = 0; l < lists.length; l++) {
		Vector values = (Vector) request.getAttribute(lists[l][1]);
		Vector parameters = lists[l][2] == null ? null : (Vector) request.getAttribute(lists[l][2]); %>
<h4><%= lists[l][1] %></h4>
<table border="1">
<%		for (int i = 0; values != null && i < values.size(); i++) { %>
<tr><td><%= values.get(i) %></td><td><%= parameters != null && i < parameters.size() ? parameters.get(i) : "" %></td>
<td><a href="<%= control %>&jmxType=<%= lists[l][0] %>&row=<%= i %>">delete</a></td></tr>
<%		} %>
</table>
<%	} %>
<h4>Add a row, or modify one</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="jmxManager">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="jmxManager" value="jmxManager">
Kind <select name="jmxType"><option>url</option><option>startup</option><option>shutdown</option></select> row <input name="row"><br>
MLet file URL <input name="mletfile-URLS"><br>
Startup method <input name="startupMethods"> parameters <input name="startupParameters"><br>
Shutdown method <input name="shutdownMethods"> parameters <input name="shutdownParameters"><br>
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
<h4>Ports</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="jmxManager">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="command" value="modify"><input type="hidden" name="modifyType" value="modifyPort">
<table>
<tr><td>HTML adaptor port</td><td><input name="htmlAdaptorPort" value="<%= request.getAttribute("htmlAdaptorPort") %>"></td></tr>
<tr><td>RMI connector port</td><td><input name="rmiConnectorPort" value="<%= request.getAttribute("rmiConnectorPort") %>"></td></tr>
<tr><td>SNMP adaptor port</td><td><input name="snmpAdaptorPort" value="<%= request.getAttribute("snmpAdaptorPort") %>"></td></tr>
<tr><td>SNMP version</td><td><input name="snmpAdaptorVersion" value="<%= request.getAttribute("snmpAdaptorVersion") %>"></td></tr>
<tr><td>SNMP max. packet size</td><td><input name="snmpAdaptorMaxPacket" value="<%= request.getAttribute("snmpAdaptorMaxPacket") %>"></td></tr>
<tr><td>SNMP security</td><td><input name="snmpAdaptorSecurity" value="<%= request.getAttribute("snmpAdaptorSecurity") %>"></td></tr>
</table>
<input type="submit" value="modify">
</form>
</body>
</html>
