<%@ page contentType="text/html; charset=UTF-8" %>
<%-- NodeControlServlet (target=node, title=Control, subtitle=bindDatasource): the form (POST, command bind) that binds
     a data source on the booted node (DataSourceHandler.bindDataSource). --%>
<html>
<head><title>JEUS WebAdmin - Bind a data source</title></head>
<body>
<h3>Bind a data source on node <%= request.getParameter("node") %></h3>
<form action="/webadmin/servlets/NodeControlServlet" method="post">
<input type="hidden" name="command" value="bind"><input type="hidden" name="node" value="<%= request.getParameter("node") %>">
<table>
<tr><td>Vendor</td><td><input name="vendor"></td></tr>
<tr><td>Export name</td><td><input name="export_name"></td></tr>
<tr><td>Data source class name</td><td><input name="datasource_class_name"></td></tr>
<tr><td>Data source type</td><td><select name="datasource_type"><option>DataSource</option><option>ConnectionPoolDataSource</option><option>XADatasource</option><option>LocalXADatasource</option></select></td></tr>
<tr><td>Database name</td><td><input name="database_name"></td></tr>
<tr><td>Server name, port</td><td><input name="server_name"> <input name="port_number"></td></tr>
<tr><td>User, password</td><td><input name="user"> <input type="password" name="password"></td></tr>
<tr><td>Min., max. pool size, step</td><td><input name="min_pool_size"> <input name="max_pool_size"> <input name="increasing_step"></td></tr>
<tr><td>Resizing period</td><td><input name="resizing_period"></td></tr>
<tr><td>Wait for a free connection</td><td><input type="checkbox" name="wait_free_connection" value="true"> waiting time <input name="waiting_time"></td></tr>
<tr><td>Operation timeout</td><td><input name="operation_timeout" value="-1"></td></tr>
</table>
<input type="submit" value="bind">
</form>
</body>
</html>
