<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Config, subtitle=jmxManager): the container's JMX manager
     (MletFileURLs, StartupMethods, StartupParameters, ShutdownMethods, ShutdownParameters and the ports) and the forms of
     title=Control, subtitle=jmxManager (command add, modify with modifyType=modifyPort or a row, delete). --%>
<%
	String node = request.getParameter("node");
	String ec = request.getParameter("engineContainer");
	String control = "/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&title=Control&subtitle=jmxManager&node=" + node
			+ "&engineContainer=" + ec;
	String[] lists = { "MletFileURLs", "StartupMethods", "StartupParameters", "ShutdownMethods", "ShutdownParameters" };
	String[] types = { "url", "startup", "startup", "shutdown", "shutdown" };
	String[] ports = { "htmlAdaptorPort", "rmiConnectorPort", "snmpAdaptorPort", "snmpAdaptorVersion", "snmpAdaptorMaxPacket", "snmpAdaptorSecurity" };
%>
<html>
<head><title>WebAdmin - JMX manager</title></head>
<body>
<h3>JMX manager of <%= ec %></h3>
<% if (request.getAttribute("htmlAdaptorPort") == null) { %>
<p>The engine container has no JMX manager settings.</p>
<% } else { %>
<table border="1">
<%	for (int i = 0; i < lists.length; i++) {
		Vector values = (Vector) request.getAttribute(lists[i]); %>
<tr><td><%= lists[i] %></td><td>
<%		for (int row = 0; values != null && row < values.size(); row++) { %>
<%= row %>: <%= values.get(row) %> <a href="<%= control %>&command=delete&jmxType=<%= types[i] %>&row=<%= row %>">Delete</a><br>
<%		} %>
</td></tr>
<%	} %>
</table>
<% } %>
<h4>Ports</h4>
<form method="get" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="target" value="engineContainer"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="jmxManager">
<input type="hidden" name="command" value="modify"><input type="hidden" name="modifyType" value="modifyPort">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
<table border="1">
<%	for (int i = 0; i < ports.length; i++) { %>
<tr><td><%= ports[i] %></td><td><input name="<%= ports[i] %>" value="<%= request.getAttribute(ports[i]) == null ? "" : request.getAttribute(ports[i]) %>"></td></tr>
<%	} %>
</table>
<input type="submit" value="Modify">
</form>
<h4>Add or modify (a row to modify)</h4>
<form method="get" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="target" value="engineContainer"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="jmxManager">
<input type="hidden" name="jmxManager" value="<%= ec %>"><input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
<table border="1">
<tr><td>Type</td><td><select name="jmxType"><option>url</option><option>startup</option><option>shutdown</option></select></td></tr>
<tr><td>Mlet file URL</td><td><input name="mletfile-URLS"></td></tr>
<tr><td>Startup method</td><td><input name="startupMethods"></td></tr>
<tr><td>Startup parameter</td><td><input name="startupParameters"></td></tr>
<tr><td>Shutdown method</td><td><input name="shutdownMethods"></td></tr>
<tr><td>Shutdown parameter</td><td><input name="shutdownParameters"></td></tr>
<tr><td>Row</td><td><input name="row" size="3"></td></tr>
</table>
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="Apply">
</form>
</body>
</html>
