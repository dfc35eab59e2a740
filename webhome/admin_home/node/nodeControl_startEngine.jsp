<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,java.util.Enumeration,java.util.Collection,java.util.Iterator" %>
<%-- NodeControlServlet (target=node, title=Control, subtitle=startEngine): the configured engines of each node
     (engineList) and the node's engine containers (containerList), and the form (POST, command start) that starts a
     container or an engine. --%>
<%
	Hashtable engineList = (Hashtable) request.getAttribute("engineList");
	Hashtable containerList = (Hashtable) request.getAttribute("containerList");
	String node = request.getParameter("node");
%>
<html>
<head><title>JEUS WebAdmin - Start</title></head>
<body>
<h3>Start on node <%= node %></h3>
<h4>Engine containers</h4>
<ul>
<%	if (containerList != null) {
		for (Enumeration e = containerList.keys(); e.hasMoreElements();) { %>
<li><%= e.nextElement() %></li>
<%		}
	} %>
</ul>
<h4>Engines</h4>
<ul>
<%	if (engineList != null) {
		for (Enumeration e = engineList.keys(); e.hasMoreElements();) {
			String n = (String) e.nextElement();
			for (Iterator i = ((Collection) engineList.get(n)).iterator(); i.hasNext();) { %>
<li><%= i.next() %></li>
<%			}
		}
	} %>
</ul>
<form action="/webadmin/servlets/NodeControlServlet" method="post">
<input type="hidden" name="command" value="start"><input type="hidden" name="node" value="<%= node %>">
<select name="targetType"><option>container</option><option>engine</option></select>
<input name="targetObject">
<input type="submit" value="start">
</form>
</body>
</html>
