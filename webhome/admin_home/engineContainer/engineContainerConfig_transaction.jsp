<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.admin.config.EngineContainerConfig,jeus.descriptor.jeusserver.TransactionManagerDescriptor" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Config, subtitle=transaction): the container's transaction
     manager (engineContainer) in the form of title=Control, subtitle=transaction, command=modify. --%>
<%
	EngineContainerConfig container = (EngineContainerConfig) request.getAttribute("engineContainer");
	TransactionManagerDescriptor tm = container == null ? null : container.getTMDesc();
	if (tm == null)
		tm = new TransactionManagerDescriptor();
	String node = request.getParameter("node");
	String ec = request.getParameter("engineContainer");
%>
<html>
<head><title>WebAdmin - Transaction manager</title></head>
<body>
<% if (container == null) { %>
<p>The node <%= node %> has no engine container <%= ec %>.</p>
<% } else { %>
<h3>Transaction manager of <%= ec %></h3>
<form method="get" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="target" value="engineContainer"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="transaction">
<input type="hidden" name="command" value="modify"><input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
<table border="1">
<tr><td>Min</td><td><input name="tmMin" value="<%= tm.getTMMin() %>"></td></tr>
<tr><td>Step</td><td><input name="tmStep" value="<%= tm.getTMStep() %>"></td></tr>
<tr><td>Max</td><td><input name="tmMax" value="<%= tm.getTMMax() %>"></td></tr>
<tr><td>Resizing period</td><td><input name="tmResizing" value="<%= tm.getTMResizingPeriod() %>"></td></tr>
<tr><td>Active timeout</td><td><input name="tmActiveTO" value="<%= tm.getTMActiveTO() %>"></td></tr>
<tr><td>Prepare timeout</td><td><input name="tmPrepareTO" value="<%= tm.getTMPrepareTO() %>"></td></tr>
<tr><td>Prepared timeout</td><td><input name="tmPreparedTO" value="<%= tm.getTMPreparedTO() %>"></td></tr>
<tr><td>Commit timeout</td><td><input name="tmCommitTO" value="<%= tm.getTMCommitTO() %>"></td></tr>
<tr><td>Uncompleted timeout</td><td><input name="tmUncompletedTO" value="<%= tm.getTMUncompletedTO() %>"></td></tr>
<tr><td>Recovery timeout</td><td><input name="tmRecoveryTO" value="<%= tm.getTMRecoveryTO() %>"></td></tr>
<tr><td>Capacity</td><td><input name="tmCapacity" value="<%= tm.getTMCapacity() %>"></td></tr>
<tr><td>Heuristic rollback</td><td><input name="heuristicRollback" value="<%= tm.isHeuristicRollback() %>"></td></tr>
<tr><td>Resolution</td><td><input name="tmResolution" value="<%= tm.getTMResolution() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<% } %>
</body>
</html>
