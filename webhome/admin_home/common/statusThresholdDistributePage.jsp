<%@ page contentType="text/html; charset=UTF-8" import="java.util.Collection,java.util.Enumeration,java.util.Hashtable,java.util.Iterator,java.util.Vector,jeus.tool.common.StatusMonitorManager" %>
<%-- StatusThresholdServlet (GET): the status thresholds read from status-th.properties (one attribute a key) and the form that
     saves them to the nodes (nodeMap) or the engines of each node (nodeEngineMap) checked; engineType system, ejb, jms or web. --%>
<%
	Vector nodeMap = (Vector) request.getAttribute("nodeMap");
	Hashtable nodeEngineMap = (Hashtable) request.getAttribute("nodeEngineMap");
	String engineType = (String) request.getAttribute("engineType");
	String[] keys = { StatusMonitorManager.JMS_THREAD_POOL_SIZE, StatusMonitorManager.JMS_THREAD_POOL_WAITING,
			StatusMonitorManager.JMS_QUEUE_MESSAGE_SIZE, StatusMonitorManager.JMS_TOPIC_MESSAGE_SIZE,
			StatusMonitorManager.SERVLET_THREADPOOL_BLOCKED_THREAD_RATE, StatusMonitorManager.SERVLET_THREADPOOL_WAIT_QUEUE_COUNT,
			StatusMonitorManager.SERVLET_DBPOOL_LONG_ACTIVE_CONNECTION_RATE, StatusMonitorManager.SERVLET_SESSION_SESSION_COUNT };
%>
<html>
<head><title>JEUS WebAdmin - Status thresholds</title></head>
<body>
<h3>Status thresholds (<%= engineType != null ? engineType : "system" %>)</h3>
<form method="post" action="/webadmin/servlets/StatusThresholdServlet">
<% if (engineType != null) { %><input type="hidden" name="engineType" value="<%= engineType %>"><% } %>
<% if (request.getParameter("name") != null) { %><input type="hidden" name="name" value="<%= request.getParameter("name") %>"><% } %>
<table border="1">
<%	for (int i = 0; i < keys.length; i++) {
		if ("jms".equalsIgnoreCase(engineType) && !keys[i].startsWith("jms") || "web".equalsIgnoreCase(engineType) && !keys[i].startsWith("servlet"))
			continue;
		Object value = request.getAttribute(keys[i]); %>
<tr><td><%= keys[i] %></td><td><input type="text" name="<%= keys[i] %>" value="<%= value != null ? value : "" %>"></td></tr>
<%	} %>
</table>
<h4>Save to</h4>
<table border="1">
<%	if (nodeMap != null)
		for (int i = 0; i < nodeMap.size(); i++) { %>
<tr><td><input type="checkbox" name="<%= nodeMap.get(i) %>:check" value="true"></td><td><%= nodeMap.get(i) %></td></tr>
<%		}
	if (nodeEngineMap != null)
		for (Enumeration e = nodeEngineMap.keys(); e.hasMoreElements();) {
			String node = (String) e.nextElement();
			for (Iterator i = ((Collection) nodeEngineMap.get(node)).iterator(); i.hasNext();) {
				String engine = (String) i.next(); %>
<tr><td><input type="checkbox" name="<%= node %>:<%= engine %>:check" value="true"></td><td><%= node %></td><td><%= engine %></td></tr>
<%			}
		} %>
</table>
<input type="submit" value="Save">
</form>
</body>
</html>
