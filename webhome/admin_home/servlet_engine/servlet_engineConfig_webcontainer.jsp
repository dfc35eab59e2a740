<%@ page contentType="text/html; charset=UTF-8" import="jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Config, subtitle=webcontainer): the engine's general
     settings (webContainer); the form goes to title=Control, subtitle=webcontainer. --%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String engine = request.getParameter("servlet_engine");
	String hidden = "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node")
			+ "\"><input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer")
			+ "\"><input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\">";
	ContainerMonitorDescriptor monitor = webContainer.getContainerMonitorDescriptor();
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= engine %>: general</h3>
<form method="get" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="target" value="servlet_engine"><input type="hidden" name="title" value="Control">
<input type="hidden" name="subtitle" value="webcontainer"><input type="hidden" name="command" value="modify">
<table border="1">
<tr><td>Thread pool check period</td><td><input name="checkThreadIntv" value="<%= monitor.getThreadPoolCheckPeriod() %>"></td></tr>
<tr><td>Class reload check period</td><td><input name="checkClassReloadIntv" value="<%= monitor.getServletReloadCheckPeriod() %>"></td></tr>
<tr><td>Session check period</td><td><input name="checkSessionIntv" value="<%= monitor.getSessionCheckPeriod() %>"></td></tr>
<tr><td>DB pool check period</td><td><input name="checkDBIntv" value="<%= monitor.getDBPoolCheckPeriod() %>"></td></tr>
<tr><td>Stdout to file</td><td><input type="checkbox" name="stdoutToFile" value="true"<%= webContainer.isRedirectStdOut() ? " checked" : "" %>></td></tr>
<tr><td>Stderr to file</td><td><input type="checkbox" name="stderrToFile" value="true"<%= webContainer.isRedirectStdErr() ? " checked" : "" %>></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=servlet_engine&title=Config">Servlet engine</a></p>
</body>
</html>
