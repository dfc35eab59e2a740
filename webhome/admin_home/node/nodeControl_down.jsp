<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,java.util.Enumeration,java.util.Vector" %>
<%-- NodeControlServlet (target=node, title=Control, subtitle=down): the running engine containers of each group
     (containerList) and the engines of each container (engineList), and the form (POST, command down) that downs the
     node, a group, a container or an engine. --%>
<%
	Hashtable containerList = (Hashtable) request.getAttribute("containerList");
	Hashtable engineList = (Hashtable) request.getAttribute("engineList");
	String node = request.getParameter("node");
%>
<html>
<head><title>JEUS WebAdmin - Down</title></head>
<body>
<h3>Down on node <%= node %></h3>
<% if (containerList == null) { %>
<p>Node <%= node %> is not booted.</p>
<% } else { %>
<table border="1">
<tr><th>Group</th><th>Engine container</th><th>Engines</th></tr>
<%	for (Enumeration g = containerList.keys(); g.hasMoreElements();) {
		String group = (String) g.nextElement();
		Vector containers = (Vector) containerList.get(group);
		for (int i = 0; i < containers.size(); i++) { %>
<tr><td><%= group %></td><td><%= containers.get(i) %></td><td><%= engineList == null ? "" : engineList.get(containers.get(i)) %></td></tr>
<%		}
	} %>
</table>
<% } %>
<form action="/webadmin/servlets/NodeControlServlet" method="post">
<input type="hidden" name="command" value="down"><input type="hidden" name="node" value="<%= node %>">
<select name="targetType"><option>node</option><option>group</option><option>container</option><option>engine</option></select>
<input name="targetObject"> <input type="hidden" name="downStage" value="first">
all containers too <input type="checkbox" name="downAll" value="true">
<input type="submit" value="down">
</form>
</body>
</html>
