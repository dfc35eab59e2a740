<%@ page contentType="text/html; charset=UTF-8" import="jeus.servlet.common.WebContainerInfo,jeus.jdbc.pool.DBConnectionPoolInfo,jeus.tool.common.StatusMonitorValue" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Monitor, subtitle=cpj): the engine's DB connection pools
     while it runs (containerInfo). --%>
<%
	StatusMonitorValue status = (StatusMonitorValue) request.getAttribute("status");
	WebContainerInfo info = (WebContainerInfo) request.getAttribute("containerInfo");
	String engine = request.getParameter("servlet_engine");
	DBConnectionPoolInfo[] pools = info == null ? null : info.getDBConnectionPoolInfo();
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= engine %>: <%= status == null ? "" : status.getStatusString() %></h3>
<% if (info == null) { %>
<p>The engine is not running.</p>
<% } else { %>
<table border="1">
<tr><th>Pool</th><th>URL</th><th>Pool size</th><th>Active</th><th>Free</th></tr>
<%	for (int i = 0; pools != null && i < pools.length; i++) { %>
<tr><td><%= pools[i].getConnectionPoolID() %></td><td><%= pools[i].getConnectionUrl() %></td><td><%= pools[i].getCurrentPoolSize() %></td>
<td><%= pools[i].getActiveConnectionNum() %></td><td><%= pools[i].getFreeConnectionNum() %></td></tr>
<%	} %>
</table>
<% } %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=servlet_engine&title=Monitor">Servlet engine</a></p>
</body>
</html>
