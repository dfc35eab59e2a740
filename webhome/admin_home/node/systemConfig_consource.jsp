<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.descriptor.jeusserver.ConnectorDescriptor,jeus.descriptor.jeusserver.ConnectorProperty" %>
<%-- NodeControlServlet (target=system, title=Config, subtitle=consource): the connector sources, the properties of
     the selected one (consource), and the form of title=Control, subtitle=consource (command add, modify, delete,
     addProperty, modifyProperty, deleteProperty). --%>
<%
	Vector conSources = (Vector) request.getAttribute("conSources");
	Vector conProperties = (Vector) request.getAttribute("conProperties");
	String consource = request.getParameter("consource");
	String servlet = "/webadmin/servlets/NodeControlServlet?target=system&title=";
%>
<html>
<head><title>JEUS WebAdmin - Connector sources</title></head>
<body>
<h3>Connector sources</h3>
<table border="1">
<tr><th>Row</th><th>Export name</th><th>RAR</th><th>Transaction</th><th>Max</th><th></th></tr>
<%	for (int i = 0; conSources != null && i < conSources.size(); i++) {
		ConnectorDescriptor con = (ConnectorDescriptor) conSources.get(i); %>
<tr><td><%= i %></td><td><a href="<%= servlet %>Config&subtitle=consource&consource=<%= con.getExportName() %>"><%= con.getExportName() %></a></td>
<td><%= con.getRarName() %></td><td><%= con.getTransactionSupport() %></td><td><%= con.getMax() %></td>
<td><a href="<%= servlet %>Control&subtitle=consource&command=delete&row=<%= i %>">delete</a></td></tr>
<%	} %>
</table>
<% if (conProperties != null) { %>
<h4>Properties of <%= consource %></h4>
<table border="1">
<%	for (int i = 0; i < conProperties.size(); i++) {
		ConnectorProperty p = (ConnectorProperty) conProperties.get(i); %>
<tr><td><%= p.getName() %></td><td><%= p.getType() %></td><td><%= p.getValue() %></td>
<td><a href="<%= servlet %>Control&subtitle=consource&command=deleteProperty&consource=<%= consource %>&conproperty=<%= p.getName() %>">delete</a></td></tr>
<%	} %>
</table>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="consource">
<input type="hidden" name="consource" value="<%= consource %>">
Property <input name="conproperty"> name <input name="propertyName"> type <input name="propertyType" value="java.lang.String"> value <input name="propertyValue">
<select name="command"><option>addProperty</option><option>modifyProperty</option></select>
<input type="submit" value="apply">
</form>
<% } %>
<h4>Add a connector source, or modify the one at a row</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="consource">
<table>
<tr><td>Row</td><td><input name="row"></td></tr>
<tr><td>Export name</td><td><input name="exportName"></td></tr>
<tr><td>RAR name</td><td><input name="rarName"></td></tr>
<tr><td>Transaction support</td><td><select name="transactionSupport"><option>NoTransaction</option><option>LocalTransaction</option><option>XATransaction</option></select></td></tr>
<tr><td>User</td><td><input name="userName"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><td>Max. pool size</td><td><input name="max_pool_size" value="10"></td></tr>
<tr><td>Resizing period</td><td><input name="resizing_period" value="600000"></td></tr>
<tr><td>Wait for a free connection</td><td><input type="checkbox" name="wait_free_connection" value="true"> waiting time <input name="waiting_time" value="10000"></td></tr>
</table>
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
</body>
</html>
