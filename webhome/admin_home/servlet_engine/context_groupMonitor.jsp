<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.common.*,jeus.tool.common.StatusMonitorValue" %>
<%-- WEBEngineControlServlet (target=context_group, title=Monitor): the engine's status (status), and while it runs
     the contexts and listeners of the context group named (containerInfo) and the threads of the engine's pools
     (threadStateInfo). --%>
<%
	StatusMonitorValue status = (StatusMonitorValue) request.getAttribute("status");
	WebContainerInfo info = (WebContainerInfo) request.getAttribute("containerInfo");
	Hashtable threads = (Hashtable) request.getAttribute("threadStateInfo");
	String group = request.getParameter("context_group");
	String base = "/webadmin/servlets/WEBEngineControlServlet?node=" + request.getParameter("node") + "&engineContainer="
			+ request.getParameter("engineContainer") + "&servlet_engine=" + request.getParameter("servlet_engine")
			+ "&context_group=" + group;
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Context group <%= group %>: <%= status == null ? "" : status.getStatusString() %></h3>
<% if (info == null) { %>
<p>The engine is not running.</p>
<% } else {
	ContextGroupInfo[] groups = info.getContextGroupInfo();
	for (int g = 0; groups != null && g < groups.length; g++) {
		if (!groups[g].getContextGroupName().equals(group))
			continue;
		String[] contexts = groups[g].getContextNames();
		int[] requests = groups[g].getCurrentRequestNums();
		long[] times = groups[g].getAvgProcessingTimes();
		ConnectorInfo[] connectors = groups[g].getConnectorInfo(); %>
<table border="1">
<tr><th>Context</th><th>Current requests</th><th>Average processing time</th></tr>
<%		for (int c = 0; contexts != null && c < contexts.length; c++) { %>
<tr><td><a href="<%= base %>&target=context&title=Monitor&context=<%= contexts[c] %>"><%= contexts[c] %></a></td>
<td><%= requests == null ? "" : String.valueOf(requests[c]) %></td><td><%= times == null ? "" : String.valueOf(times[c]) %></td></tr>
<%		} %>
</table>
<table border="1">
<tr><th>Listener</th><th>Port</th><th>Current threads</th><th>Max threads</th></tr>
<%		for (int c = 0; connectors != null && c < connectors.length; c++) { %>
<tr><td><a href="<%= base %>&target=connector&title=Monitor&connector=<%= connectors[c].getListenerId() %>"><%= connectors[c].getListenerId() %></a></td>
<td><%= connectors[c].getListenPort() %></td><td><%= connectors[c].getCurrentThreadNum() %></td><td><%= connectors[c].getMaxThreadNum() %></td></tr>
<%		} %>
</table>
<%	} %>
<h4>Thread pools</h4>
<table border="1">
<tr><th>Pool</th><th>Threads</th></tr>
<%	for (Enumeration e = threads == null ? null : threads.keys(); e != null && e.hasMoreElements();) {
		Object pool = e.nextElement(); %>
<tr><td><%= pool %></td><td><%= ((Vector) threads.get(pool)).size() %></td></tr>
<%	} %>
</table>
<% } %>
<p><a href="<%= base %>&target=context_group&title=Config">Configuration</a> | <a href="<%= base %>&target=servlet_engine&title=Monitor">Servlet engine</a></p>
</body>
</html>
