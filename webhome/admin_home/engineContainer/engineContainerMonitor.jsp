<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,java.util.Hashtable,java.util.Vector,jeus.tool.common.StatusMonitorValue,jeus.jdbc.connectionpool.CPInfo,jeus.connector.CMInfo" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Monitor, also included by subtitle=cms): the container's
     state (containerStatus), its engines' states (engineStatusList, null while the container does not run), its memory
     (freeMem, totalMem), its connection pools (cpInfos), connector pools (cmInfos, subtitle=cms) and transactions (JTAResource). --%>
<%
	String node = request.getParameter("node");
	String ec = request.getParameter("engineContainer");
	String base = "/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&node=" + node + "&engineContainer=" + ec;
	StatusMonitorValue status = (StatusMonitorValue) request.getAttribute("containerStatus");
	Hashtable engines = (Hashtable) request.getAttribute("engineStatusList");
	CPInfo[] cpInfos = (CPInfo[]) request.getAttribute("cpInfos");
	CMInfo[] cmInfos = (CMInfo[]) request.getAttribute("cmInfos");
	Vector transactions = (Vector) request.getAttribute("JTAResource");
%>
<html>
<head><title>WebAdmin - Engine container monitor</title></head>
<body>
<h3>Engine container <%= ec %>: <%= status == null ? "" : status.getStatusString() %></h3>
<p><a href="<%= base %>&title=Config">Configuration</a> | <a href="<%= base %>&title=Control">Control</a>
| <a href="<%= base %>&title=Monitor&subtitle=cms">Connector pools</a></p>
<% if (request.getAttribute("totalMem") != null) { %>
<p>Memory: <%= request.getAttribute("freeMem") %> free of <%= request.getAttribute("totalMem") %></p>
<% } %>
<h4>Engines</h4>
<table border="1">
<tr><th>Engine</th><th>State</th></tr>
<%	for (Enumeration e = engines == null ? new Hashtable().keys() : engines.keys(); e.hasMoreElements();) {
		String engine = (String) e.nextElement(); %>
<tr><td><%= engine %></td><td><%= ((StatusMonitorValue) engines.get(engine)).getStatusString() %></td></tr>
<%	} %>
</table>
<h4>Connection pools</h4>
<table border="1">
<tr><th>Name</th><th>Min</th><th>Max</th><th>Size</th><th>Idle</th><th>Waiting</th><th>Working</th></tr>
<%	for (int i = 0; cpInfos != null && i < cpInfos.length; i++) { %>
<tr><td><%= cpInfos[i].getName() %></td><td><%= cpInfos[i].getMin() %></td><td><%= cpInfos[i].getMax() %></td><td><%= cpInfos[i].getSize() %></td>
<td><%= cpInfos[i].getIdle() %></td><td><%= cpInfos[i].isWaiting() %></td><td><%= cpInfos[i].isWorking() %></td></tr>
<%	} %>
</table>
<% if ("cms".equals(request.getParameter("subtitle"))) { %>
<h4>Connector pools</h4>
<table border="1">
<tr><th>Name</th><th>Max</th><th>Size</th><th>Idle</th><th>Waiting</th><th>Working</th></tr>
<%	for (int i = 0; cmInfos != null && i < cmInfos.length; i++) { %>
<tr><td><%= cmInfos[i].getName() %></td><td><%= cmInfos[i].getMax() %></td><td><%= cmInfos[i].getSize() %></td>
<td><%= cmInfos[i].getIdle() %></td><td><%= cmInfos[i].isWaiting() %></td><td><%= cmInfos[i].isWorking() %></td></tr>
<%	} %>
</table>
<% } %>
<h4>Transactions</h4>
<table border="1">
<%	for (int i = 0; transactions != null && i < transactions.size(); i++) {
		Hashtable values = (Hashtable) transactions.get(i);
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			Object name = e.nextElement(); %>
<tr><td><%= name %></td><td><%= values.get(name) %></td></tr>
<%		}
	} %>
</table>
</body>
</html>
