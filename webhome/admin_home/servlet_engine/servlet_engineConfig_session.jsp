<%@ page contentType="text/html; charset=UTF-8" import="jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Config, subtitle=session): the engine's distributed
     session (webContainer); the form goes to title=Control, subtitle=session. --%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String engine = request.getParameter("servlet_engine");
	String hidden = "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node")
			+ "\"><input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer")
			+ "\"><input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\">";
	DistributedSessionDescriptor cluster = webContainer.getDistributedSessionDescriptor();
	SessionServerDescriptor server = cluster == null ? null : cluster.getSessionServerDescriptor();
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= engine %>: distributed session</h3>
<form method="get" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="target" value="servlet_engine"><input type="hidden" name="title" value="Control">
<input type="hidden" name="subtitle" value="session"><input type="hidden" name="command" value="modify">
<table border="1">
<tr><td>Distributed session</td><td><input type="checkbox" name="useDistributedSession" value="true"<%= cluster != null ? " checked" : "" %>></td></tr>
<tr><td>Session routing</td><td><input type="checkbox" name="useSessionRouting" value="true"<%= cluster != null && cluster.isSessionRouting() ? " checked" : "" %>></td></tr>
<tr><td>Shared</td><td><input type="checkbox" name="shared" value="true"<%= cluster != null && cluster.isSharedSession() ? " checked" : "" %>></td></tr>
<tr><td>Session server</td><td><input name="serverName" value="<%= server == null ? "" : server.getServerName() %>"></td></tr>
<tr><td>Backup server</td><td><input name="backupServer" value="<%= server == null || server.getBackupServerName() == null ? "" : server.getBackupServerName() %>"></td></tr>
<tr><td>Init capacity</td><td><input name="initCapacity" value="<%= server == null ? "" : String.valueOf(server.getInitCapacity()) %>"></td></tr>
<tr><td>Max capacity</td><td><input name="maxCapacity" value="<%= server == null ? "" : String.valueOf(server.getMaxCapacity()) %>"></td></tr>
<tr><td>Increment rate</td><td><input name="incrementRate" value="<%= server == null ? "" : String.valueOf(server.getIncrementRate()) %>"></td></tr>
<tr><td>Timeout (ms)</td><td><input name="timeOut" value="<%= server == null ? "" : String.valueOf(server.getTimeoutMilliSec()) %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=servlet_engine&title=Config">Servlet engine</a></p>
</body>
</html>
