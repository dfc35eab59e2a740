<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Control, subtitle=cpws): the DB connection pools of the
     running engine (descriptor); the form POSTs a pool's settings (command=modify, subtitle=cpws). --%>
<%
	WebContainerDescriptor descriptor = (WebContainerDescriptor) request.getAttribute("descriptor");
	String engine = request.getParameter("servlet_engine");
	String hidden = "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node")
			+ "\"><input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer")
			+ "\"><input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\">"
			+ "<input type=\"hidden\" name=\"target\" value=\"servlet_engine\"><input type=\"hidden\" name=\"title\" value=\"Control\">"
			+ "<input type=\"hidden\" name=\"subtitle\" value=\"cpws\"><input type=\"hidden\" name=\"command\" value=\"modify\">";
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= engine %>: DB connection pools</h3>
<% if (descriptor == null) { %>
<p>The engine is not running.</p>
<% } else {
	for (Enumeration e = descriptor.getDBConnectionPoolDescriptor().elements(); e.hasMoreElements();) {
		DBConnectionPoolDescriptor pool = (DBConnectionPoolDescriptor) e.nextElement(); %>
<h4>Pool <%= pool.getConnectionPoolId() %></h4>
<form method="post" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="cpw" value="<%= pool.getConnectionPoolId() %>">
<table border="1">
<tr><td>Init capacity</td><td><input name="min" value="<%= pool.getInitCapacity() %>"></td></tr>
<tr><td>Max capacity</td><td><input name="max" value="<%= pool.getMaxCapacity() %>"></td></tr>
<tr><td>Increment rate</td><td><input name="rate" value="<%= pool.getIncrementRate() %>"></td></tr>
<tr><td>Max idle time</td><td><input name="idle" value="<%= pool.getMaxIdleTime() %>"></td></tr>
<tr><td>Dynamic increment</td><td><input type="checkbox" name="dynamic" value="true"<%= pool.isDynamicIncrement() ? " checked" : "" %>></td></tr>
<tr><td>Connection timeout</td><td><input name="connectionTO" value="<%= pool.getConnectionTimeOut() %>"></td></tr>
<tr><td>Max use count</td><td><input name="maxUseCount" value="<%= pool.getMaxUseCount() %>"></td></tr>
<tr><td>Close long active connection</td><td><input type="checkbox" name="closeLongConn" value="true"<%= pool.isCloseLongActiveConnection() ? " checked" : "" %>></td></tr>
<tr><td>Max active time</td><td><input name="activeTime" value="<%= pool.getMaxActiveTime() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<%	}
} %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=servlet_engine&title=Control">Servlet engine</a></p>
</body>
</html>
