<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.descriptor.ejb.EJBMainDescriptor" %>
<%-- EJBEngineControlServlet (target=ejb_engine, title=Config, subtitle=runtime): the runtime settings of ejbMain and
     their form (title=Control, command=modify, subtitle=runtime). --%>
<%
	EJBMainDescriptor ejbMain = (EJBMainDescriptor) request.getAttribute("ejbMain");
	String[] levels = { "fatal", "notice", "information", "debug" };
	Vector modules = ejbMain.getModuleList();
	StringBuffer moduleList = new StringBuffer();
	for (int i = 0; modules != null && i < modules.size(); i++)
		moduleList.append(modules.get(i)).append(System.getProperty("line.separator"));
%>
<html>
<head><title>JEUS WebAdmin - EJB engine runtime</title></head>
<body>
<h3>EJB engine <%= request.getParameter("ejb_engine") %>: runtime</h3>
<form method="get" action="/webadmin/servlets/EJBEngineControlServlet">
<input type="hidden" name="target" value="ejb_engine">
<input type="hidden" name="title" value="Control">
<input type="hidden" name="subtitle" value="runtime">
<input type="hidden" name="command" value="modify">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>">
<input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="ejb_engine" value="<%= request.getParameter("ejb_engine") %>">
<table border="1">
<tr><td>Resolution</td><td><input name="resolution" value="<%= ejbMain.getResolution() %>"></td></tr>
<tr><td>GC level</td><td><input name="gcLevel" value="<%= ejbMain.getGCLevel() %>"></td></tr>
<tr><td>Fast deploy</td><td><input type="checkbox" name="fastDeploy" value="true"<%= ejbMain.getFastDeploy() ? " checked" : "" %>></td></tr>
<tr><td>Logging target</td><td><select name="loggingTarget"><option<%= ejbMain.getLogtoFile() ? "" : " selected" %>>stdout</option><option<%= ejbMain.getLogtoFile() ? " selected" : "" %>>file</option></select></td></tr>
<tr><td>Log level</td><td><select name="logLevel">
<%	for (int i = 0; i < levels.length; i++) { %><option<%= ejbMain.getLogLevel() == i ? " selected" : "" %>><%= levels[i] %></option><% } %>
</select></td></tr>
<tr><td>Log buffer size</td><td><input name="logBufferSize" value="<%= ejbMain.getLogBufferSize() %>"></td></tr>
<tr><td>User logging</td><td><input type="checkbox" name="userLogging" value="true"<%= ejbMain.isUserLogging() ? " checked" : "" %>></td></tr>
<tr><td>Interoperability</td><td><input type="checkbox" name="enableInterop" value="true"<%= ejbMain.isEnableInterop() ? " checked" : "" %>></td></tr>
<tr><td>Invocation with HTTP</td><td><input type="checkbox" name="invokeHTTP" value="true"<%= ejbMain.isInvocationWithHttp() ? " checked" : "" %>></td></tr>
<tr><td>Invocation URL</td><td><input name="invocationURL" value="<%= ejbMain.getHttpURL() == null ? "" : ejbMain.getHttpURL() %>"></td></tr>
<tr><td>HTTP port</td><td><input name="httpPort" value="<%= ejbMain.getHttpPort() %>"></td></tr>
<tr><td>Modules (one a line)</td><td><textarea name="moduleList"><%= moduleList %></textarea></td></tr>
</table>
<input type="submit" value="Modify">
</form>
</body>
</html>
