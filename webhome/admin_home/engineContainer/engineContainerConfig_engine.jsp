<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.tool.admin.config.EngineContainerConfig,jeus.tool.admin.config.EngineCommandConfig" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Config, subtitle=engine): the container's engines
     (engineContainer) and the forms of title=Control, subtitle=engine (command add, modify, delete). --%>
<%
	EngineContainerConfig container = (EngineContainerConfig) request.getAttribute("engineContainer");
	String node = request.getParameter("node");
	String ec = request.getParameter("engineContainer");
	String control = "/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&title=Control&subtitle=engine&node=" + node
			+ "&engineContainer=" + ec;
%>
<html>
<head><title>WebAdmin - Engines</title></head>
<body>
<% if (container == null) { %>
<p>The node <%= node %> has no engine container <%= ec %>.</p>
<% } else { %>
<h3>Engines of <%= ec %></h3>
<table border="1">
<tr><th>Type</th><th>Name</th><th>Startup mode</th><th>Deploy mode</th><th></th></tr>
<%	Vector engines = container.getEngineCommands();
	for (int i = 0; engines != null && i < engines.size(); i++) {
		EngineCommandConfig engine = (EngineCommandConfig) engines.get(i);
		String engineName = node + "_" + engine.getType() + "_" + engine.getName(); %>
<tr><td><%= engine.getType() %></td><td><%= engine.getName() %></td><td><%= engine.getStartupMode() %></td><td><%= engine.getDeployMode() %></td>
<td><a href="<%= control %>&command=delete&engine=<%= engineName %>">Delete</a></td></tr>
<%	} %>
</table>
<h4>Add</h4>
<form method="get" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="target" value="engineContainer"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="engine">
<input type="hidden" name="command" value="add"><input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
Type <select name="type"><option>servlet</option><option>ejb</option><option>jms</option><option>ws</option></select>
Name <input name="name">
Startup mode <select name="startupMode"><option>xml</option><option>ser</option></select>
Deploy mode <select name="deployMode"><option>xml</option><option>ser</option></select>
<input type="submit" value="Add">
</form>
<h4>Modify</h4>
<form method="get" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="target" value="engineContainer"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="engine">
<input type="hidden" name="command" value="modify"><input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
Engine <input name="engine">
Startup mode <select name="startupMode"><option>xml</option><option>ser</option></select>
Deploy mode <select name="deployMode"><option>xml</option><option>ser</option></select>
<input type="submit" value="Modify">
</form>
<% } %>
</body>
</html>
