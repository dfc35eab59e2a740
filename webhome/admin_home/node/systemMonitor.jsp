<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,java.util.Enumeration" %>
<%-- NodeControlServlet (target=system, title=Monitor): the status of each configured node (nodelist) and the counts. --%>
<%
	Hashtable nodelist = (Hashtable) request.getAttribute("nodelist");
%>
<html>
<head><title>JEUS WebAdmin - System monitor</title></head>
<body>
<h3>Nodes</h3>
<table border="1">
<tr><th>Node</th><th>Status</th></tr>
<%	if (nodelist != null) {
		for (Enumeration e = nodelist.keys(); e.hasMoreElements();) {
			String node = (String) e.nextElement(); %>
<tr><td><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Monitor&node=<%= node %>"><%= node %></a></td><td><%= nodelist.get(node) %></td></tr>
<%		}
	} %>
</table>
<table border="1">
<tr><td>Total</td><td><%= request.getAttribute("totalNumNode") %></td></tr>
<tr><td>Running</td><td><%= request.getAttribute("runningNumNode") %></td></tr>
<tr><td>Warning</td><td><%= request.getAttribute("warningNumNode") %></td></tr>
<tr><td>Fatal</td><td><%= request.getAttribute("fatalNumNode") %></td></tr>
<tr><td>Not running</td><td><%= request.getAttribute("notRunningNumNode") %></td></tr>
<tr><td>Unknown</td><td><%= request.getAttribute("unknownNumNode") %></td></tr>
</table>
</body>
</html>
