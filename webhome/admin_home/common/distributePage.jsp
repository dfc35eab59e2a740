<%@ page contentType="text/html; charset=UTF-8" import="java.util.Collection,java.util.Enumeration,java.util.Hashtable,java.util.Iterator,java.util.Vector" %>
<%-- WEBDistributeServlet (GET): the form that sends a configuration (engineType system, ejb, jms or web; node, engineName,
     engineContainer of the source) to the nodes (nodeMap) or the engines of each node (nodeEngineMap) checked. --%>
<%
	Vector nodeMap = (Vector) request.getAttribute("nodeMap");
	Hashtable nodeEngineMap = (Hashtable) request.getAttribute("nodeEngineMap");
	String[] params = { "node", "engineName", "engineType", "engineContainer" };
%>
<html>
<head><title>JEUS WebAdmin - Distribute</title></head>
<body>
<h3>Distribute the <%= request.getAttribute("engineType") != null ? request.getAttribute("engineType") : "system" %> configuration</h3>
<form method="post" action="/webadmin/servlets/WEBDistributeServlet">
<%	for (int i = 0; i < params.length; i++)
		if (request.getParameter(params[i]) != null) { %>
<input type="hidden" name="<%= params[i] %>" value="<%= request.getParameter(params[i]) %>">
<%		} %>
<table border="1">
<%	if (nodeMap != null)
		for (int i = 0; i < nodeMap.size(); i++) { %>
<tr><td><input type="checkbox" name="<%= nodeMap.get(i) %>__check" value="true"></td><td><%= nodeMap.get(i) %></td></tr>
<%		}
	if (nodeEngineMap != null)
		for (Enumeration e = nodeEngineMap.keys(); e.hasMoreElements();) {
			String node = (String) e.nextElement();
			for (Iterator i = ((Collection) nodeEngineMap.get(node)).iterator(); i.hasNext();) {
				String engine = (String) i.next(); %>
<tr><td><input type="checkbox" name="<%= node %>__<%= engine %>__check" value="true"></td><td><%= node %></td><td><%= engine %></td></tr>
<%			}
		} %>
</table>
<input type="submit" value="Distribute">
</form>
</body>
</html>
