<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.descriptor.extresource.TmaxDescriptor" %>
<%-- NodeControlServlet (target=system, title=Config, subtitle=extsource): the external sources, the type of the
     selected row (extType), and the forms of title=Control, subtitle=extsource (command add, modify, delete) and
     subtitle=backupDelegate (command add, delete of a Tmax source's backup address). --%>
<%
	Vector extSources = (Vector) request.getAttribute("extSources");
	String servlet = "/webadmin/servlets/NodeControlServlet?target=system&title=";
%>
<html>
<head><title>JEUS WebAdmin - External sources</title></head>
<body>
<h3>External sources</h3>
<table border="1">
<tr><th>Row</th><th>Kind</th><th>Export name</th><th></th></tr>
<%	for (int i = 0; extSources != null && i < extSources.size(); i++) {
		Object ext = extSources.get(i);
		String exportName = (String) ext.getClass().getMethod("getExportName").invoke(ext); %>
<tr><td><a href="<%= servlet %>Config&subtitle=extsource&row=<%= i %>"><%= i %></a></td><td><%= ext.getClass().getName() %></td><td><%= exportName %></td>
<td><a href="<%= servlet %>Control&subtitle=extsource&command=delete&row=<%= i %>">delete</a></td></tr>
<%	} %>
</table>
<% if (request.getAttribute("extType") != null) { %>
<p>Row <%= request.getParameter("row") %> is of type <%= request.getAttribute("extType") %>.</p>
<% } %>
<h4>Add an external source, or modify the one at a row</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="extsource">
<table>
<tr><td>Row</td><td><input name="row"></td></tr>
<tr><td>Type</td><td><select name="extType"><option>tmax</option><option>qcf</option><option>tcf</option><option>q</option><option>t</option><option>xaqcf</option><option>xatcf</option><option>localxaqcf</option><option>localxatcf</option>
<option>sonic_qcf</option><option>sonic_tcf</option><option>sonic_q</option><option>sonic_t</option><option>sonic_xaqcf</option><option>sonic_xatcf</option><option>sonic_localxaqcf</option><option>sonic_localxatcf</option></select></td></tr>
<tr><td>Export name</td><td><input name="export_name"></td></tr>
<tr><td>Description</td><td><input name="description"></td></tr>
<tr><td>Host name</td><td><input name="hostname"></td></tr>
<tr><td>Port</td><td><input name="port" value="0"></td></tr>
<tr><td>Backup host, port</td><td><input name="backup_host_name"> <input name="backup_port" value="0"></td></tr>
<tr><td>User, password</td><td><input name="userName"> <input type="password" name="userPassword"></td></tr>
<tr><td>Domain, password</td><td><input name="domainName"> <input type="password" name="domainPassword"></td></tr>
<tr><td>Min., max. pool size, step</td><td><input name="min_pool_size" value="2"> <input name="max_pool_size" value="10"> <input name="increasing_step" value="2"></td></tr>
<tr><td>Resizing period</td><td><input name="resizing_period" value="600000"></td></tr>
<tr><td>Wait for a free connection</td><td><input type="checkbox" name="wait_free_connection" value="true"> waiting time <input name="waiting_time" value="10000"></td></tr>
<tr><td>Service, transaction, block, connection timeouts</td><td><input name="service_TO" value="0"> <input name="tx_TO" value="0"> <input name="tx_block_TO" value="0"> <input name="connection_TO" value="0"></td></tr>
<tr><td>Queue manager, channel, transport, client id</td><td><input name="qmanager"> <input name="channel"> <input name="transport"> <input name="clientid"></td></tr>
<tr><td>Queue, topic</td><td><input name="queue"> <input name="topic"></td></tr>
<tr><td>Broker host, port, protocol</td><td><input name="broker_host_name"> <input name="broker_port"> <input name="broker_protocol"></td></tr>
<tr><td>Connect URL, default user, password</td><td><input name="connect_url"> <input name="default_user"> <input type="password" name="default_password"></td></tr>
</table>
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
<h4>Backup delegate of a Tmax source</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="backupDelegate">
Export name <input name="export_name"> address <input name="tmaxAddress">
<select name="command"><option>add</option><option>delete</option></select>
<input type="submit" value="apply">
</form>
</body>
</html>
