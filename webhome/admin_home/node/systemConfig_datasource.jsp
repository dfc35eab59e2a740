<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.jdbc.datasource.DBDSBindInfo,jeus.jdbc.datasource.ClusterDSBindInfo,jeus.descriptor.jeusserver.ConnectorProperty" %>
<%-- NodeControlServlet (target=system, title=Config, subtitle=datasource or clusterDatasource): the data sources of
     JEUSMain.xml, the properties of the selected one (datasource), and the forms of title=Control, subtitle=datasource
     (command add, modify, delete, addProperty, modifyProperty, deleteProperty) and subtitle=clusterDatasource
     (command addClusterDatasource, modifyClusterDatasource, delete). --%>
<%
	Vector dataSources = (Vector) request.getAttribute("dataSources");
	Vector clusterDataSources = (Vector) request.getAttribute("clusterDataSources");
	Vector dataProperties = (Vector) request.getAttribute("dataProperties");
	String datasource = request.getParameter("datasource");
	String servlet = "/webadmin/servlets/NodeControlServlet?target=system&title=";
%>
<html>
<head><title>JEUS WebAdmin - Data sources</title></head>
<body>
<h3>Data sources</h3>
<% if (dataSources != null) { %>
<table border="1">
<tr><th>Export name</th><th>Vendor</th><th>Class</th><th>Type</th><th>Min</th><th>Max</th><th></th></tr>
<%	for (int i = 0; i < dataSources.size(); i++) {
		DBDSBindInfo ds = (DBDSBindInfo) dataSources.get(i); %>
<tr><td><a href="<%= servlet %>Config&subtitle=datasource&datasource=<%= ds.getExportName() %>"><%= ds.getExportName() %></a></td>
<td><%= ds.getVendor() %></td><td><%= ds.getDataSourceClassName() %></td><td><%= ds.getDataSourceType() %></td><td><%= ds.getMin() %></td><td><%= ds.getMax() %></td>
<td><a href="<%= servlet %>Control&subtitle=datasource&command=delete&row=<%= i %>">delete</a></td></tr>
<%	} %>
</table>
<% } %>
<% if (dataProperties != null && dataProperties.size() > 0) { %>
<h4>Properties of <%= datasource %></h4>
<table border="1">
<tr><th>Name</th><th>Type</th><th>Value</th><th></th></tr>
<%	for (int i = 0; i < dataProperties.size(); i++) {
		ConnectorProperty p = (ConnectorProperty) dataProperties.get(i); %>
<tr><td><%= p.getName() %></td><td><%= p.getType() %></td><td><%= p.getValue() %></td>
<td><a href="<%= servlet %>Control&subtitle=datasource&command=deleteProperty&datasource=<%= datasource %>&dataproperty=<%= p.getName() %>">delete</a></td></tr>
<%	} %>
</table>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="datasource">
<input type="hidden" name="datasource" value="<%= datasource %>">
Property <input name="dataproperty"> name <input name="propertyName"> type <input name="propertyType" value="java.lang.String"> value <input name="propertyValue">
<select name="command"><option>addProperty</option><option>modifyProperty</option></select>
<input type="submit" value="apply">
</form>
<% } %>
<h4>Add or modify a data source</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="datasource">
<table>
<tr><td>Data source to modify</td><td><input name="datasource" value="<%= datasource == null ? "" : datasource %>"></td></tr>
<tr><td>Vendor</td><td><input name="vendor"></td></tr>
<tr><td>Export name</td><td><input name="export_name"></td></tr>
<tr><td>Data source class name</td><td><input name="datasource_class_name"></td></tr>
<tr><td>Data source type</td><td><select name="datasource_type"><option>DataSource</option><option>ConnectionPoolDataSource</option><option>XADatasource</option><option>LocalXADatasource</option></select></td></tr>
<tr><td>Database name</td><td><input name="database_name"></td></tr>
<tr><td>Data source name</td><td><input name="datasource_name"></td></tr>
<tr><td>Service name</td><td><input name="service_name"></td></tr>
<tr><td>Description</td><td><input name="description"></td></tr>
<tr><td>Network protocol</td><td><input name="network_protocol"></td></tr>
<tr><td>Server name</td><td><input name="server_name"></td></tr>
<tr><td>Port number</td><td><input name="port_number"></td></tr>
<tr><td>User</td><td><input name="user"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><td>Driver type</td><td><input name="driver_type"></td></tr>
<tr><td>Encryption</td><td><input type="checkbox" name="encryption" value="true"> cipher <input name="cipherAlgo"></td></tr>
<tr><td>Auto commit</td><td><input type="checkbox" name="autoCommit" value="true"></td></tr>
<tr><td>Min. pool size</td><td><input name="min_pool_size"></td></tr>
<tr><td>Max. pool size</td><td><input name="max_pool_size"></td></tr>
<tr><td>Increasing step</td><td><input name="increasing_step"></td></tr>
<tr><td>Resizing period</td><td><input name="resizing_period"></td></tr>
<tr><td>Wait for a free connection</td><td><input type="checkbox" name="wait_free_connection" value="true"> waiting time <input name="waiting_time"></td></tr>
<tr><td>Operation timeout</td><td><input name="operation_timeout" value="-1"></td></tr>
<tr><td>Max. use count</td><td><input name="max_use_count" value="0"></td></tr>
<tr><td>Check query</td><td><input name="check_query"></td></tr>
<tr><td>Transaction delegate</td><td><input type="checkbox" name="is_transaction_delegate" value="true"> data source <input name="delegate_datasource"></td></tr>
<tr><td>DBA delegation</td><td><input name="dba_delegation"> timeout <input name="dba_to"></td></tr>
<tr><td>Backup data source</td><td><input name="backup_ds"></td></tr>
<tr><td>Statement cache size</td><td><input name="stmt_cache_size"></td></tr>
<tr><td>Fetch size</td><td><input name="stmt_fetch_size"></td></tr>
</table>
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
<h4>Cluster data sources</h4>
<% if (clusterDataSources != null) { %>
<table border="1">
<tr><th>Export name</th><th>Backup</th><th>Pre-connect</th><th></th></tr>
<%	for (int i = 0; i < clusterDataSources.size(); i++) {
		ClusterDSBindInfo cds = (ClusterDSBindInfo) clusterDataSources.get(i); %>
<tr><td><%= cds.getExportName() %></td><td><%= cds.getBackupDelegate() %></td><td><%= cds.isPreConn() %></td>
<td><a href="<%= servlet %>Control&subtitle=clusterDatasource&command=delete&row=<%= i %>&export_name=<%= cds.getExportName() %>">delete</a></td></tr>
<%	} %>
</table>
<% } %>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="clusterDatasource">
Row <input name="row"> export name <input name="export_name"> backup <input name="backup_datasource"> pre-connect <input type="checkbox" name="is_pre_conn" value="true">
<select name="command"><option>addClusterDatasource</option><option>modifyClusterDatasource</option></select>
<input type="submit" value="apply">
</form>
<p><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Control&subtitle=bindDatasource&node=<%= jeus.tool.webadmin.servlets.NodeControlServlet.localhost %>">Bind a data source on a node</a></p>
</body>
</html>
