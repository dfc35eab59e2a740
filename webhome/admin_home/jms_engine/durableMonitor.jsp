<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.common.StatusMonitorValue" %>
<%-- JMSEngineControlServlet (target=durable, title=Monitor): the engine's status (status) for the durable subscriber
     clientID:name (durable); the servlet puts no descriptor of it. --%>
<%
	StatusMonitorValue status = (StatusMonitorValue) request.getAttribute("status");
%>
<html>
<head><title>JEUS WebAdmin - JMS durable subscriber</title></head>
<body>
<h3>Durable subscriber <%= request.getParameter("durable") %></h3>
<p>JMS engine <%= request.getParameter("jms_engine") %>: <%= status.getStatusString() %></p>
</body>
</html>
