<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.common.*,jeus.tool.common.StatusMonitorValue" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Monitor): the engine's status (status), and while it runs
     its context groups, contexts and listeners (containerInfo) and the threads of its pools (threadStateInfo). --%>
<%
	StatusMonitorValue status = (StatusMonitorValue) request.getAttribute("status");
	WebContainerInfo info = (WebContainerInfo) request.getAttribute("containerInfo");
	Hashtable threads = (Hashtable) request.getAttribute("threadStateInfo");
	String engine = request.getParameter("servlet_engine");
	String base = "/webadmin/servlets/WEBEngineControlServlet?node=" + request.getParameter("node") + "&engineContainer="
			+ request.getParameter("engineContainer") + "&servlet_engine=" + engine;
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= engine %>: <%= status == null ? "" : status.getStatusString() %></h3>
<% if (info == null) { %>
<p>The engine is not running.</p>
<% } else { %>
<table border="1">
<tr><td>Current threads</td><td><%= info.getCurrentThreadNum() %></td></tr>
<tr><td>Total memory</td><td><%= info.getTotalMemory() %></td></tr>
<tr><td>Free memory</td><td><%= info.getFreeMemory() %></td></tr>
</table>
<%	ContextGroupInfo[] groups = info.getContextGroupInfo();
	for (int g = 0; groups != null && g < groups.length; g++) {
		String group = groups[g].getContextGroupName();
		String[] contexts = groups[g].getContextNames();
		int[] requests = groups[g].getCurrentRequestNums();
		ConnectorInfo[] connectors = groups[g].getConnectorInfo(); %>
<h4>Context group <a href="<%= base %>&target=context_group&title=Monitor&context_group=<%= group %>"><%= group %></a></h4>
<table border="1">
<tr><th>Context</th><th>Current requests</th></tr>
<%		for (int c = 0; contexts != null && c < contexts.length; c++) { %>
<tr><td><a href="<%= base %>&target=context&title=Monitor&context_group=<%= group %>&context=<%= contexts[c] %>"><%= contexts[c] %></a></td><td><%= requests == null ? "" : String.valueOf(requests[c]) %></td></tr>
<%		} %>
</table>
<p>Listeners:
<%		for (int c = 0; connectors != null && c < connectors.length; c++) { %>
<a href="<%= base %>&target=connector&title=Monitor&context_group=<%= group %>&connector=<%= connectors[c].getListenerId() %>"><%= connectors[c].getListenerId() %></a>
<%		} %>
(<a href="<%= base %>&target=servlet_listeners&title=Monitor&context_group=<%= group %>">all</a>)</p>
<%	} %>
<h4>Thread pools</h4>
<table border="1">
<tr><th>Pool</th><th>Threads</th></tr>
<%	for (Enumeration e = threads == null ? null : threads.keys(); e != null && e.hasMoreElements();) {
		Object pool = e.nextElement(); %>
<tr><td><%= pool %></td><td><%= ((Vector) threads.get(pool)).size() %></td></tr>
<%	} %>
</table>
<p><a href="<%= base %>&target=servlet_engine&title=Monitor&subtitle=cpj">DB connection pools</a></p>
<% } %>
<p><a href="<%= base %>&target=servlet_engine&title=Config">Configuration</a> | <a href="<%= base %>&target=servlet_engine&title=Control">Control</a></p>
</body>
</html>
