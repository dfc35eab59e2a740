<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Config, subtitle=connector): the listeners of a context group of the engine's WEBMain.xml (webContainer); the forms add and delete one
     (title=cg_config_modify, subtitle=connector) and lead to a listener's form (connectorConfig.jsp). --%>
<%!
	private static String row(String label, String name, Object value) {
		return "<tr><td>" + label + "</td><td><input name=\"" + name + "\" value=\"" + (value == null ? "" : value) + "\"></td></tr>\n";
	}
%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String group = request.getParameter("context_group"), engine = request.getParameter("servlet_engine");
	String form = "<form method=\"get\" action=\"/webadmin/servlets/WEBEngineControlServlet\">"
			+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
			+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
			+ "<input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\"><input type=\"hidden\" name=\"target\" value=\"context_group\">"
			+ "<input type=\"hidden\" name=\"context_group\" value=\"" + group + "\"><input type=\"hidden\" name=\"title\" value=\"cg_config_modify\">\n";
	String base = "/webadmin/servlets/WEBEngineControlServlet?node=" + request.getParameter("node") + "&engineContainer="
			+ request.getParameter("engineContainer") + "&servlet_engine=" + engine + "&context_group=" + group;
	ContextGroupDescriptor cg = webContainer.getContextGroupDescriptor(group);
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Context group <%= group %>: listeners</h3>
<% if (cg == null) { %>
<p>The engine <%= engine %> has no context group <%= group %>.</p>
<% } else { %>
<table border="1">
<tr><th>Listener</th><th>Type</th><th>Port</th><th></th></tr>
<%	for (Enumeration e = cg.getConnectionDescriptor().elements(); e.hasMoreElements();) {
		ConnectionDescriptor c = (ConnectionDescriptor) e.nextElement(); %>
<tr><td><a href="<%= base %>&target=context_group&title=Config&command=modify&connector=<%= c.getListenerId() %>"><%= c.getListenerId() %></a></td>
<td><%= c.getListenerType() %></td><td><%= c.getPort() %></td>
<td><%= form %><input type="hidden" name="subtitle" value="connector"><input type="hidden" name="connector" value="<%= c.getListenerId() %>">
<button name="command" value="delete">Delete</button></form></td></tr>
<%	} %>
</table>
<h4>New listener</h4>
<%= form %><input type="hidden" name="subtitle" value="connector"><input type="hidden" name="command" value="add">
<table border="1">
<%= row("Listener id", "listenerID", null) %>
<%= row("Listener type (HttpListener, ...)", "listenerType", "HttpListener") %>
<%= row("Port", "port", null) %>
<%= row("Scheme", "scheme", null) %>
<%= row("Backlog", "backLog", null) %>
<%= row("Output buffer size", "outputBufferSize", null) %>
<%= row("Postdata read timeout", "postdataReadTo", null) %>
<%= row("Min threads", "minThread", null) %>
<%= row("Max threads", "maxThread", null) %>
<%= row("Change rate", "changeRate", null) %>
<%= row("Max idle time", "maxIdleTime", null) %>
<%= row("Max wait queue", "maxWaitQueue", null) %>
<%= row("Max queue", "maxQueue", null) %>
</table>
<input type="submit" value="Add">
</form>
<% } %>
<p><a href="<%= base %>&target=context_group&title=Config">Context group</a></p>
</body>
</html>
