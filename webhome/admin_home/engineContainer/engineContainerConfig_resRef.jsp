<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.tool.admin.config.EngineContainerConfig,jeus.descriptor.ejb.JNDIInfo" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Config, subtitle=resRef): the container's resource
     references (engineContainer) and the forms of title=Control, subtitle=resRef (command add, modify, delete). --%>
<%
	EngineContainerConfig container = (EngineContainerConfig) request.getAttribute("engineContainer");
	String node = request.getParameter("node");
	String ec = request.getParameter("engineContainer");
	String control = "/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&title=Control&subtitle=resRef&node=" + node
			+ "&engineContainer=" + ec;
%>
<html>
<head><title>WebAdmin - Resource references</title></head>
<body>
<% if (container == null) { %>
<p>The node <%= node %> has no engine container <%= ec %>.</p>
<% } else { %>
<h3>Resource references of <%= ec %></h3>
<table border="1">
<tr><th>Row</th><th>Reference name</th><th>Export name</th><th></th></tr>
<%	Vector refs = container.getResourceRefs();
	for (int i = 0; refs != null && i < refs.size(); i++) {
		JNDIInfo ref = (JNDIInfo) refs.get(i); %>
<tr><td><%= i %></td><td><%= ref.getRefName() %></td><td><%= ref.getTarget() %></td>
<td><a href="<%= control %>&command=delete&refName=<%= ref.getRefName() %>&exportName=<%= ref.getTarget() %>">Delete</a></td></tr>
<%	} %>
</table>
<h4>Add or modify (a row to modify)</h4>
<form method="get" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="target" value="engineContainer"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="resRef">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
Reference name <input name="refName"> Export name <input name="exportName"> Row <input name="row" size="3">
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="Apply">
</form>
<% } %>
</body>
</html>
