<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ServletInfoMonitorServlet (title=Control): the monitoring thread's settings (updateIntv, isLogging, enable_monitor) in
     the form that changes them (command). --%>
<html>
<head><title>WebAdmin - Monitor setting</title></head>
<body>
<h3>Monitor setting</h3>
<p><a href="/webadmin/servlets/ServletInfoMonitorServlet?title=Monitor">Servlet engines</a></p>
<form method="get" action="/webadmin/servlets/ServletInfoMonitorServlet">
<input type="hidden" name="title" value="Control"><input type="hidden" name="command" value="modify">
<table border="1">
<tr><td>Update interval (s)</td><td><input name="updateIntv" value="<%= request.getAttribute("updateIntv") %>"></td></tr>
<tr><td>Logging</td><td><input name="isLogging" value="<%= request.getAttribute("isLogging") %>"></td></tr>
<tr><td>Monitoring</td><td><input name="enable_monitor" value="<%= request.getAttribute("enable_monitor") %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
</body>
</html>
