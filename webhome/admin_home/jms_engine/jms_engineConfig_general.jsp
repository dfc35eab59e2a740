<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.jms.JMSDescriptor,jeus.descriptor.jms.LoggerDescriptor" %>
<%-- JMSEngineControlServlet (target=jms_engine, title=Config, subtitle=general): the general settings and logging of
     descriptor, and their form (title=Control, subtitle=general). --%>
<%
	JMSDescriptor descriptor = (JMSDescriptor) request.getAttribute("descriptor");
	LoggerDescriptor logger = descriptor.getLoggerDescriptor();
	if (logger == null)
		logger = new LoggerDescriptor();
	String[] levels = { "fatal", "notice", "information", "debug" };
	String hidden = "<input type=\"hidden\" name=\"target\" value=\"jms_engine\"><input type=\"hidden\" name=\"title\" value=\"Control\">"
		+ "<input type=\"hidden\" name=\"subtitle\" value=\"general\">"
		+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
		+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
		+ "<input type=\"hidden\" name=\"jms_engine\" value=\"" + request.getParameter("jms_engine") + "\">";
%>
<html>
<head><title>JEUS WebAdmin - JMS engine general</title></head>
<body>
<h3>JMS engine <%= request.getParameter("jms_engine") %>: general</h3>
<form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %>
<input type="hidden" name="command" value="modify">
<table border="1">
<tr><td>Port</td><td><input name="portNum" value="<%= descriptor.getPort() %>"></td></tr>
<tr><td>Server number</td><td><input name="serverNum" value="<%= descriptor.getServerNumber() %>"></td></tr>
<tr><td>Total server number</td><td><input name="totServerNum" value="<%= descriptor.getTotalServerNumber() %>"></td></tr>
<tr><td>Max thread</td><td><input name="maxThread" value="<%= descriptor.getMaxThread() %>"></td></tr>
<tr><td>Error log</td><td><select name="errorLogTarget"><option<%= logger.getErrorType() == 1 ? " selected" : "" %>>stdout</option><option<%= logger.getErrorType() != 1 ? " selected" : "" %>>file</option></select>
 file <input name="errorFileName" value="<%= logger.getErrorFileName() == null ? "" : logger.getErrorFileName() %>"></td></tr>
<tr><td>Error log level</td><td><select name="errorLevel">
<%	for (int i = 0; i < levels.length; i++) { %><option<%= logger.getErrorLevel() == i ? " selected" : "" %>><%= levels[i] %></option><% } %>
</select></td></tr>
<tr><td>Error log buffer size</td><td><input name="errorBufSize" value="<%= logger.getErrorBufferSize() %>"></td></tr>
<tr><td>Error log valid days</td><td><input name="errorValidDay" value="<%= logger.getErrorValidDay() %>"></td></tr>
<tr><td>Access log</td><td><select name="accessLogTarget"><option<%= logger.getAccessType() == 1 ? " selected" : "" %>>stdout</option><option<%= logger.getAccessType() != 1 ? " selected" : "" %>>file</option></select>
 file <input name="accFileName" value="<%= logger.getAccessFileName() == null ? "" : logger.getAccessFileName() %>"></td></tr>
<tr><td>Access log buffer size</td><td><input name="accessBufSize" value="<%= logger.getAccessBufferSize() %>"></td></tr>
<tr><td>Access log valid days</td><td><input name="accessValidDay" value="<%= logger.getAccessValidDay() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
</body>
</html>
