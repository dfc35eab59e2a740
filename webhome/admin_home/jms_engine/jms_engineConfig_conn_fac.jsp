<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList,jeus.descriptor.jms.JMSDescriptor,jeus.descriptor.jms.ConnectionFactoryDescriptor,jeus.descriptor.jms.LoggerDescriptor" %>
<%-- JMSEngineControlServlet (title=Config, target=jms_engine and subtitle=conn_fac, or target=connection_factorys): the
     connection factories of descriptor, and the forms of title=Control, subtitle=conn_fac, command=add/modify/delete. --%>
<%
	JMSDescriptor descriptor = (JMSDescriptor) request.getAttribute("descriptor");
	ArrayList factories = descriptor.getConnectionFactory();
	String[] logs = { "no log", "console", "default", "user specified file" };
	String[] levels = { "fatal", "emergent", "error", "warning", "information", "debug" };
	String hidden = "<input type=\"hidden\" name=\"target\" value=\"jms_engine\"><input type=\"hidden\" name=\"title\" value=\"Control\">"
		+ "<input type=\"hidden\" name=\"subtitle\" value=\"conn_fac\">"
		+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
		+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
		+ "<input type=\"hidden\" name=\"jms_engine\" value=\"" + request.getParameter("jms_engine") + "\">";
%>
<html>
<head><title>JEUS WebAdmin - JMS connection factories</title></head>
<body>
<h3>JMS engine <%= request.getParameter("jms_engine") %>: connection factories</h3>
<table border="1">
<tr><th>Name</th><th>Type</th><th>JNDI name</th><th>Client ID</th><th>Max session thread</th><th>Connections</th><th>Error log</th><th>Level</th><th>Buffer size</th><th>Valid days</th><th>File</th><th></th></tr>
<%	for (int i = 0; i <= factories.size(); i++) {
		ConnectionFactoryDescriptor factory = i < factories.size() ? (ConnectionFactoryDescriptor) factories.get(i) : null;
		LoggerDescriptor logger = factory == null || factory.getLoggerDescriptor() == null ? new LoggerDescriptor() : factory.getLoggerDescriptor(); %>
<tr><form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %>
<%		if (factory != null) { %><input type="hidden" name="row" value="<%= i %>"><input type="hidden" name="name" value="<%= factory.getName() %>"><td><%= factory.getName() %></td>
<%		} else { %><td><input name="name"></td><% } %>
<td><select name="type"><option>Queue</option><option<%= factory != null && factory.getType() != 1 ? " selected" : "" %>>Topic</option></select><%= factory == null ? "" : " (" + jeus.jms.server.config.ConnectionFactoryUtil.getTypeString(factory.getType()) + ")" %></td>
<td><input name="jndiName" value="<%= factory == null || factory.getJNDIName() == null ? "" : factory.getJNDIName() %>"></td>
<td><input name="clientID" value="<%= factory == null || factory.getClientID() == null ? "" : factory.getClientID() %>"></td>
<td><input name="maxThread" value="<%= factory == null ? "" : String.valueOf(factory.getMaxSessionThread()) %>"></td>
<td><input name="connNum" value="<%= factory == null ? "" : String.valueOf(factory.getConnectionNumber()) %>"></td>
<td><select name="errorLog"><% for (int k = 0; k < logs.length; k++) { %><option<%= logger.getErrorType() == k ? " selected" : "" %>><%= logs[k] %></option><% } %></select></td>
<td><select name="errorLevel"><% for (int k = 0; k < levels.length; k++) { %><option<%= logger.getErrorLevel() == (k == 0 ? Integer.MIN_VALUE : k - 1) ? " selected" : "" %>><%= levels[k] %></option><% } %></select></td>
<td><input name="errorBufSize" value="<%= logger.getErrorBufferSize() %>"></td>
<td><input name="errorValidDay" value="<%= logger.getErrorValidDay() %>"></td>
<td><input name="errorFileName" value="<%= logger.getErrorFileName() == null ? "" : logger.getErrorFileName() %>"></td>
<%		if (factory != null) { %><td><button name="command" value="modify">Modify</button> <button name="command" value="delete">Delete</button></td>
<%		} else { %><td><button name="command" value="add">Add</button></td><% } %>
</form></tr>
<%	} %>
</table>
</body>
</html>
