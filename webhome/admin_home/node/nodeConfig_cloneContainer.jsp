<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,jeus.tool.util.KeyTable" %>
<%-- NodeControlServlet (target=node, title=Config, subtitle=cloneContainer): the node's engine containers, and the
     form that clones one (ActionControlServlet, command clone). --%>
<%
	KeyTable engineContainers = (KeyTable) request.getAttribute("engineContainers");
	String node = request.getParameter("node");
%>
<html>
<head><title>JEUS WebAdmin - Clone an engine container</title></head>
<body>
<h3>Clone an engine container of node <%= node %></h3>
<form action="/webadmin/servlets/ActionControlServlet" method="get">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="command" value="clone">
<table>
<tr><td>Source</td><td><select name="sourceEngineContainer">
<%	if (engineContainers != null) {
		for (Enumeration e = engineContainers.keys(); e.hasMoreElements();) {
			String container = (String) e.nextElement(); %>
<option><%= container %></option>
<%		}
	} %>
</select></td></tr>
<tr><td>New engine container</td><td><input name="targetEngineContainer"></td></tr>
<tr><td>New engine name</td><td><input name="targetEngine"></td></tr>
<tr><td>Start it</td><td><input type="checkbox" name="isStart" value="true"></td></tr>
</table>
<input type="submit" value="clone">
</form>
</body>
</html>
