<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.descriptor.jeusserver.SessionRouterDescriptor" %>
<%-- NodeControlServlet (target=node, title=Config, subtitle=sessionRouter): the node's session routers, and the form
     of title=Control, subtitle=sessionRouter (command add, modify, delete). --%>
<%
	Vector sessionRouters = (Vector) request.getAttribute("sessionRouters");
	String node = request.getParameter("node");
%>
<html>
<head><title>JEUS WebAdmin - Session routers</title></head>
<body>
<h3>Session routers of node <%= node %></h3>
<table border="1">
<tr><th>Servlet engine</th><th>Backup</th><th></th></tr>
<%	for (int i = 0; sessionRouters != null && i < sessionRouters.size(); i++) {
		SessionRouterDescriptor sr = (SessionRouterDescriptor) sessionRouters.get(i); %>
<tr><td><%= sr.getServletEngineName() %></td><td><%= sr.getBackupSessionRouter() %></td>
<td><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Control&subtitle=sessionRouter&command=delete&node=<%= node %>&sessionRouter=<%= sr.getServletEngineName() %>">delete</a></td></tr>
<%	} %>
</table>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="sessionRouter">
<input type="hidden" name="node" value="<%= node %>">
<table>
<tr><td>Session router to modify</td><td><input name="sessionRouter"></td></tr>
<tr><td>Servlet engine</td><td><input name="servletEngineName"></td></tr>
<tr><td>Startup clear timeout</td><td><input name="startupClearTo"></td></tr>
<tr><td>File DB path</td><td><input name="fileDBPath"></td></tr>
<tr><td>Passivation timeout</td><td><input name="passivationTO"></td></tr>
<tr><td>Min. hole, packing rate</td><td><input name="minHole"> <input name="packingRate"></td></tr>
<tr><td>Backup node, port, servlet engine</td><td><input name="nodeName"> <input name="backupPort"> <input name="backupServletEngineName"></td></tr>
</table>
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
</body>
</html>
