<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.common.StatusMonitorValue" %>
<%-- WEBEngineControlServlet (title=Monitor, command=appletTerminate): the status (status) of the servlet engine
     that the monitoring applet leaves. --%>
<%
	StatusMonitorValue status = (StatusMonitorValue) request.getAttribute("status");
%>
<html>
<head><title>JEUS WebAdmin - Monitor</title></head>
<body>
<p><%= request.getParameter("servlet_engine") %>: <%= status == null ? "" : status.getStatusString() %></p>
</body>
</html>
