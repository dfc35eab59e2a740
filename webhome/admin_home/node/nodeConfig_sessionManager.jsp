<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.descriptor.jeusserver.SessionManagerDescriptor" %>
<%-- NodeControlServlet (target=node, title=Config, subtitle=sessionManager): the node's session managers and
     resolution, and the form of title=Control, subtitle=sessionManager (command add, modify, delete; modify with
     modifyType=modifyResolution sets the resolution). --%>
<%
	Vector sessionManagers = (Vector) request.getAttribute("sessionManagers");
	String node = request.getParameter("node");
	String servlet = "/webadmin/servlets/NodeControlServlet?target=node&node=" + node + "&title=";
%>
<html>
<head><title>JEUS WebAdmin - Session managers</title></head>
<body>
<h3>Session managers of node <%= node %></h3>
<p>Resolution: <%= request.getAttribute("sessionResolution") %></p>
<table border="1">
<tr><th>Name</th><th>Export name</th><th>Passivation timeout</th><th>Removal timeout</th><th>File DB</th><th>Backup</th><th></th></tr>
<%	for (int i = 0; sessionManagers != null && i < sessionManagers.size(); i++) {
		SessionManagerDescriptor sm = (SessionManagerDescriptor) sessionManagers.get(i); %>
<tr><td><%= sm.getName() %></td><td><%= sm.getExportName() %></td><td><%= sm.getPassivationTO() %></td><td><%= sm.getRemovalTO() %></td>
<td><%= sm.getFileDBPath() %> <%= sm.getFileDBName() %></td><td><%= sm.getBackupName() %></td>
<td><a href="<%= servlet %>Control&subtitle=sessionManager&command=delete&sessionManager=<%= sm.getName() %>">delete</a></td></tr>
<%	} %>
</table>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="sessionManager">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="command" value="modify"><input type="hidden" name="modifyType" value="modifyResolution">
Resolution <input name="sessionResolution"> <input type="submit" value="modify">
</form>
<h4>Add a session manager, or modify one</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="sessionManager">
<input type="hidden" name="node" value="<%= node %>">
<table>
<tr><td>Session manager to modify</td><td><input name="sessionManager"></td></tr>
<tr><td>Name</td><td><input name="name"></td></tr>
<tr><td>Export name</td><td><input name="exportName"></td></tr>
<tr><td>Multi session</td><td><input type="checkbox" name="multiSession" value="true"></td></tr>
<tr><td>Passivation timeout</td><td><input name="passivationTO"></td></tr>
<tr><td>Removal timeout</td><td><input name="removalTO"></td></tr>
<tr><td>File DB path, name</td><td><input name="fileDBPath"> <input name="fileDBName"></td></tr>
<tr><td>Min. hole, packing rate</td><td><input name="minHole"> <input name="packingRate"></td></tr>
<tr><td>Check timeout, operation timeout</td><td><input name="checkTO"> <input name="operationTO"></td></tr>
<tr><td>Backup name, trigger</td><td><input name="backupName"> <input name="backupTrigger"></td></tr>
<tr><td>Recovery mode</td><td><input type="checkbox" name="recoveryMode" value="true"></td></tr>
</table>
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
</body>
</html>
