<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,java.util.Enumeration,jeus.tool.common.StatusMonitorValue" %>
<%-- NodeControlServlet (target=node, title=Monitor): whether the node is booted (nodeStatus) and, when it is, the
     status of the engine containers of each group (engineContainerList). --%>
<%
	Hashtable groups = (Hashtable) request.getAttribute("engineContainerList");
	String node = request.getParameter("node");
%>
<html>
<head><title>JEUS WebAdmin - Node monitor</title></head>
<body>
<h3>Node <%= node %>: <%= request.getAttribute("nodeStatus") %></h3>
<% if (groups != null) { %>
<table border="1">
<tr><th>Group</th><th>Engine container</th><th>Status</th></tr>
<%	for (Enumeration g = groups.keys(); g.hasMoreElements();) {
		String group = (String) g.nextElement();
		Hashtable containers = (Hashtable) groups.get(group);
		for (Enumeration c = containers.keys(); c.hasMoreElements();) {
			String container = (String) c.nextElement(); %>
<tr><td><%= group %></td><td><%= container %></td><td><%= ((StatusMonitorValue) containers.get(container)).getStatusString() %></td></tr>
<%		}
	} %>
</table>
<% } %>
<p><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Control&subtitle=down&node=<%= node %>">Down</a>
 <a href="/webadmin/servlets/NodeControlServlet?target=node&title=Control&subtitle=startEngine&node=<%= node %>">Start</a>
 <a href="/webadmin/servlets/NodeControlServlet?target=node&title=Control&subtitle=boot&node=<%= node %>">Boot</a></p>
</body>
</html>
