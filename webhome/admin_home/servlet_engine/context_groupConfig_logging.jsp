<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Config, subtitle=logging): the logs of a context group of the engine's WEBMain.xml (webContainer); the form goes to
     title=cg_config_modify, subtitle=logging. --%>
<%!
	private static String row(String label, String name, Object value) {
		return "<tr><td>" + label + "</td><td><input name=\"" + name + "\" value=\"" + (value == null ? "" : value) + "\"></td></tr>\n";
	}
%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String group = request.getParameter("context_group"), engine = request.getParameter("servlet_engine");
	String form = "<form method=\"get\" action=\"/webadmin/servlets/WEBEngineControlServlet\">"
			+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
			+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
			+ "<input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\"><input type=\"hidden\" name=\"target\" value=\"context_group\">"
			+ "<input type=\"hidden\" name=\"context_group\" value=\"" + group + "\"><input type=\"hidden\" name=\"title\" value=\"cg_config_modify\">\n";
	String base = "/webadmin/servlets/WEBEngineControlServlet?node=" + request.getParameter("node") + "&engineContainer="
			+ request.getParameter("engineContainer") + "&servlet_engine=" + engine + "&context_group=" + group;
	ContextGroupDescriptor cg = webContainer.getContextGroupDescriptor(group);
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Context group <%= group %>: logging</h3>
<% if (cg == null) { %>
<p>The engine <%= engine %> has no context group <%= group %>.</p>
<% } else { %>
<%	LoggerDescriptor log = cg.getLoggerDescriptor();
	boolean n = log == null; %>
<%= form %><input type="hidden" name="subtitle" value="logging"><input type="hidden" name="command" value="modify">
<table border="1">
<%= row("Error log target", "errorTarget", n ? null : log.getErrorLogTarget()) %>
<%= row("Error log level", "errorLevel", n ? null : String.valueOf(log.getErrorLogLevel())) %>
<%= row("Error log buffer size", "errBufSize", n ? null : String.valueOf(log.getErrorLogBufferSize())) %>
<%= row("Error log valid days", "errValidDays", n ? null : String.valueOf(log.getErrorLogValidDays())) %>
<%= row("Error log file", "errLogFileName", n ? null : log.getErrorLogFile()) %>
<%= row("Error log files per day", "errFilesPerDay", n ? null : String.valueOf(log.getErrorLogsPerDay())) %>
<%= row("User log target", "userTarget", n ? null : log.getUserLogTarget()) %>
<%= row("User log buffer size", "userBufSize", n ? null : String.valueOf(log.getUserLogBufferSize())) %>
<%= row("User log valid days", "userValidDays", n ? null : String.valueOf(log.getUserLogValidDays())) %>
<%= row("User log file", "userLogFileName", n ? null : log.getUserLogFile()) %>
<%= row("User log files per day", "userFilesPerDay", n ? null : String.valueOf(log.getUserLogsPerDay())) %>
<%= row("Access log target (none for no access log)", "accessTarget", n ? null : log.getAccessLogTarget()) %>
<%= row("Access log buffer size", "accessBufSize", n ? null : String.valueOf(log.getAccessLogBufferSize())) %>
<%= row("Access log valid days", "accessValidDays", n ? null : String.valueOf(log.getAccessLogValidDays())) %>
<%= row("Access log file", "accessLogFileName", n ? null : log.getAccessLogFile()) %>
<%= row("Access log format", "accessLogTimeFormat", n ? null : log.getAccessLogFormat()) %>
<%= row("Access log files per day", "accessFilesPerDay", n ? null : String.valueOf(log.getAccessLogsPerDay())) %>
</table>
<input type="submit" value="Modify">
</form>
<% } %>
<p><a href="<%= base %>&target=context_group&title=Config">Context group</a></p>
</body>
</html>
