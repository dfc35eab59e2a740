<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList" %>
<%-- ServletInfoMonitorServlet (title=Monitor): what the monitoring thread last gathered of each servlet engine
     (allInformation, null until the thread runs), the thresholds (ExtThreshold, oldThreshold, dbPoolInUse) in the form
     that changes them (command), and the update interval (updateIntv). --%>
<%
	ArrayList all = (ArrayList) request.getAttribute("allInformation");
	String[] columns = { "Node", "Engine", "Status", "Threads", "Active", "Long running", "Max threads", "Pool size", "In use",
			"Remote sessions", "Server", "Role" };
%>
<html>
<head><title>WebAdmin - Servlet engines</title></head>
<body>
<h3>Servlet engines</h3>
<p>Update interval: <%= request.getAttribute("updateIntv") %> s. <a href="/webadmin/servlets/ServletInfoMonitorServlet?title=Control">Monitor setting</a></p>
<% if (all == null) { %>
<p>The monitoring thread has gathered nothing (it runs when the monitor setting enables it).</p>
<% } else { %>
<table border="1">
<tr><% for (int i = 0; i < columns.length; i++) { %><th><%= columns[i] %></th><% } %></tr>
<%	for (int i = 0; i < all.size(); i++) {
		ArrayList row = (ArrayList) all.get(i); %>
<tr><% for (int j = 0; j < row.size(); j++) { %><td><%= row.get(j) %></td><% } %></tr>
<%	} %>
</table>
<% } %>
<h4>Thresholds</h4>
<form method="get" action="/webadmin/servlets/ServletInfoMonitorServlet">
<input type="hidden" name="title" value="Monitor"><input type="hidden" name="command" value="modify">
<table border="1">
<tr><td>Active threads</td><td><input name="ExtThreshold" value="<%= request.getAttribute("ExtThreshold") %>"></td></tr>
<tr><td>Long running threads</td><td><input name="oldThreshold" value="<%= request.getAttribute("oldThreshold") %>"></td></tr>
<tr><td>DB pool in use</td><td><input name="dbPoolInUse" value="<%= request.getAttribute("dbPoolInUse") %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
</body>
</html>
