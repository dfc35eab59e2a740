<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (a title other than Monitor with connector and command=modify): a listener of a context
     group of the engine's WEBMain.xml (webContainer); the forms go to title=cg_config_modify with subtitle=connector
     (modify), allowedServer (add, modify, delete) and backupServer (add, delete). --%>
<%!
	private static String row(String label, String name, Object value) {
		return "<tr><td>" + label + "</td><td><input name=\"" + name + "\" value=\"" + (value == null ? "" : value) + "\"></td></tr>\n";
	}
%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String group = request.getParameter("context_group"), engine = request.getParameter("servlet_engine");
	String connector = request.getParameter("connector");
	ContextGroupDescriptor cg = webContainer.getContextGroupDescriptor(group);
	ConnectionDescriptor c = cg == null ? null : cg.getConnectionDescriptor(connector);
	String form = "<form method=\"get\" action=\"/webadmin/servlets/WEBEngineControlServlet\">"
			+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
			+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
			+ "<input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\"><input type=\"hidden\" name=\"target\" value=\"context_group\">"
			+ "<input type=\"hidden\" name=\"context_group\" value=\"" + group + "\"><input type=\"hidden\" name=\"title\" value=\"cg_config_modify\">\n";
%>
<html>
<head><title>JEUS WebAdmin - Listener</title></head>
<body>
<h3>Listener <%= connector %> (context group <%= group %>)</h3>
<% if (c == null) { %>
<p>The context group <%= group %> has no listener <%= connector %>.</p>
<% } else {
	ThreadPoolDescriptor pool = c.getThreadPoolDescriptor(); %>
<%= form %><input type="hidden" name="subtitle" value="connector"><input type="hidden" name="command" value="modify">
<input type="hidden" name="connector" value="<%= connector %>">
<table border="1">
<tr><td>Type</td><td><%= c.getListenerType() %></td></tr>
<%= row("Listener id", "listenerId", c.getListenerId()) %>
<%= row("Port", "port", String.valueOf(c.getPort())) %>
<%= row("Scheme", "scheme", c.getScheme()) %>
<%= row("Backlog", "backLog", String.valueOf(c.getBacklog())) %>
<%= row("Output buffer size", "outputBufferSize", String.valueOf(c.getOutputBufferSize())) %>
<%= row("Postdata read timeout", "postdataReadTo", String.valueOf(c.getPostdataReadTimeout())) %>
<%= row("Min threads", "minThread", pool == null ? null : String.valueOf(pool.getMinThreadNum())) %>
<%= row("Max threads", "maxThread", pool == null ? null : String.valueOf(pool.getMaxThreadNum())) %>
<%= row("Change rate", "changeRate", pool == null ? null : String.valueOf(pool.getChangingRate())) %>
<%= row("Max idle time", "maxIdleTime", pool == null ? null : String.valueOf(pool.getMaxIdleTime())) %>
<%= row("Max wait queue", "maxWaitQueue", pool == null ? null : String.valueOf(pool.getMaxWaitQueue())) %>
<%= row("Max queue", "maxQueue", pool == null ? null : String.valueOf(pool.getMaxQueue())) %>
</table>
<input type="submit" value="Modify">
</form>
<h4>Allowed servers</h4>
<%	Vector allowed = c.getAllowedServers();
	for (int i = 0; allowed != null && i < allowed.size(); i++) { %>
<%= form %><input type="hidden" name="subtitle" value="allowedServer"><input type="hidden" name="listenerId" value="<%= connector %>"><input type="hidden" name="row" value="<%= i %>">
<input name="allowedServer" value="<%= allowed.get(i) %>"> <button name="command" value="modify">Modify</button> <button name="command" value="delete">Delete</button></form>
<%	} %>
<%= form %><input type="hidden" name="subtitle" value="allowedServer"><input type="hidden" name="listenerId" value="<%= connector %>">
<input name="allowedServer"> <button name="command" value="add">Add</button></form>
<h4>Backup servers</h4>
<%	Vector backups = c.getBackupServerDescriptor();
	for (int i = 0; backups != null && i < backups.size(); i++) {
		ConnectionDescriptor b = (ConnectionDescriptor) backups.get(i); %>
<%= form %><input type="hidden" name="subtitle" value="backupServer"><input type="hidden" name="listenerId" value="<%= connector %>"><input type="hidden" name="row" value="<%= i %>">
<%= b.getWebServerAddress() %>:<%= b.getPort() %> <button name="command" value="delete">Delete</button></form>
<%	} %>
<%= form %><input type="hidden" name="subtitle" value="backupServer"><input type="hidden" name="listenerId" value="<%= connector %>"><input type="hidden" name="command" value="add">
<table border="1">
<%= row("Address", "webTobAddress", null) %>
<%= row("Port", "port", null) %>
<%= row("Registration id", "registrationId", null) %>
<%= row("Min threads", "minThread", null) %>
<%= row("Max threads", "maxThread", null) %>
</table>
<input type="submit" value="Add">
</form>
<% } %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=context_group&title=Config&subtitle=connector&context_group=<%= group %>">Listeners</a></p>
</body>
</html>
