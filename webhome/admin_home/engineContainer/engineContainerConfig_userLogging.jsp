<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.admin.config.EngineContainerConfig,jeus.tool.admin.config.LogInfo,jeus.descriptor.jeusserver.EmailDescriptor" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Config, subtitle=userLogging): the container's user log and
     its mail (engineContainer) in the form of title=Control, subtitle=userLogging, command=modify. --%>
<%
	EngineContainerConfig container = (EngineContainerConfig) request.getAttribute("engineContainer");
	LogInfo log = container == null || container.getUserLogInfo() == null ? new LogInfo() : container.getUserLogInfo();
	EmailDescriptor mail = container == null ? null : container.getUserLogEmail();
	String node = request.getParameter("node");
	String ec = request.getParameter("engineContainer");
%>
<html>
<head><title>WebAdmin - User logging</title></head>
<body>
<% if (container == null) { %>
<p>The node <%= node %> has no engine container <%= ec %>.</p>
<% } else { %>
<h3>User logging of <%= ec %></h3>
<form method="get" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="target" value="engineContainer"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="userLogging">
<input type="hidden" name="command" value="modify"><input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
<table border="1">
<tr><td>Target</td><td><input name="userLogTarget" value="<%= log.getTarget() %>"></td></tr>
<tr><td>Buffer size</td><td><input name="userLogBufSize" value="<%= log.getBufferSize() %>"></td></tr>
<tr><td>Mail</td><td><input name="useLogEmail" value="<%= mail != null %>"></td></tr>
<tr><td>SMTP host</td><td><input name="smtpHost" value="<%= mail == null ? "" : mail.getSMTPHostAddress() %>"></td></tr>
<tr><td>From</td><td><input name="fromEmail" value="<%= mail == null ? "" : mail.getFromEmailAddress() %>"></td></tr>
<tr><td>To</td><td><input name="toRecipient" value="<%= mail == null ? "" : mail.getToRecipients() %>"></td></tr>
<tr><td>Cc</td><td><input name="ccRecipient" value="<%= mail == null ? "" : mail.getCcRecipients() %>"></td></tr>
<tr><td>Bcc</td><td><input name="bccRecipient" value="<%= mail == null ? "" : mail.getBccRecipients() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<% } %>
</body>
</html>
