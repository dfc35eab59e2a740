<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.jeusserver.SessionRouterConfigDescriptor" %>
<%-- NodeControlServlet (target=node, title=Config, subtitle=sessionRouterConfig): the node's session router
     settings, and the form of title=Control, subtitle=sessionRouterConfig (command modify). --%>
<%
	SessionRouterConfigDescriptor routerConfig = (SessionRouterConfigDescriptor) request.getAttribute("sessionRouterConfig");
	String node = request.getParameter("node");
%>
<html>
<head><title>JEUS WebAdmin - Session router</title></head>
<body>
<h3>Session router settings of node <%= node %></h3>
<% if (routerConfig != null) { %>
<table border="1">
<tr><td>Port</td><td><%= routerConfig.getPort() %></td></tr>
<tr><td>Connect timeout</td><td><%= routerConfig.getConnectTimeout() %></td></tr>
<tr><td>Read timeout</td><td><%= routerConfig.getReadTimeout() %></td></tr>
<tr><td>Backup trigger</td><td><%= routerConfig.getBackupTrigger() %></td></tr>
<tr><td>Check timeout</td><td><%= routerConfig.getCheckTo() %></td></tr>
<tr><td>Check level</td><td><%= routerConfig.getCheckLevel() %></td></tr>
</table>
<p><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Config&subtitle=sessionRouter&node=<%= node %>">Session routers</a></p>
<% } else { %>
<p>The node has no session router settings.</p>
<% } %>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="sessionRouterConfig">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="command" value="modify">
<table>
<tr><td>Port</td><td><input name="port"></td></tr>
<tr><td>Connect, read timeout</td><td><input name="connectTO"> <input name="readTO"></td></tr>
<tr><td>Backup trigger</td><td><input name="backupTrigger"></td></tr>
<tr><td>Check timeout, level</td><td><input name="checkTO"> <input name="checkLevel"></td></tr>
<tr><td>Startup clear timeout</td><td><input name="startupClearTo"></td></tr>
<tr><td>File DB path</td><td><input name="fileDBPath"></td></tr>
<tr><td>Passivation timeout</td><td><input name="passivationTO"></td></tr>
<tr><td>Min. hole, packing rate</td><td><input name="minHole"> <input name="packingRate"></td></tr>
</table>
<input type="submit" value="modify">
</form>
</body>
</html>
