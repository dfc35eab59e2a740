<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Control): the running engine's configuration (descriptor);
     the forms POST its monitoring periods (command=modify) and save it to WEBMain.xml (command=save). --%>
<%
	WebContainerDescriptor descriptor = (WebContainerDescriptor) request.getAttribute("descriptor");
	String engine = request.getParameter("servlet_engine");
	String query = "node=" + request.getParameter("node") + "&engineContainer=" + request.getParameter("engineContainer")
			+ "&servlet_engine=" + engine;
	String hidden = "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node")
			+ "\"><input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer")
			+ "\"><input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\">"
			+ "<input type=\"hidden\" name=\"target\" value=\"servlet_engine\"><input type=\"hidden\" name=\"title\" value=\"Control\">";
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= engine %></h3>
<% if (descriptor == null) { %>
<p>The engine is not running.</p>
<% } else {
	ContainerMonitorDescriptor monitor = descriptor.getContainerMonitorDescriptor(); %>
<form method="post" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="command" value="modify">
<table border="1">
<tr><td>Thread pool monitoring interval</td><td><input name="monitorIntv" value="<%= monitor.getThreadPoolCheckPeriod() %>"></td></tr>
<tr><td>Session monitoring interval</td><td><input name="sessionMonitorIntv" value="<%= monitor.getSessionCheckPeriod() %>"></td></tr>
<tr><td>DB pool monitoring interval</td><td><input name="dbMonitorIntv" value="<%= monitor.getDBPoolCheckPeriod() %>"></td></tr>
<tr><td>Class reload monitoring interval</td><td><input name="reloadMonitoringIntv" value="<%= monitor.getServletReloadCheckPeriod() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<form method="post" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="command" value="save"><input type="submit" value="Save the configuration">
</form>
<h4>Context groups</h4>
<ul>
<%	for (Enumeration e = descriptor.getContextGroupNames().elements(); e.hasMoreElements();) {
		String group = (String) e.nextElement(); %>
<li><a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=context_group&title=Control&context_group=<%= group %>"><%= group %></a>
(<a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=context_group&title=Control&subtitle=context_group&context_group=<%= group %>">session</a>,
<a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=context_group&title=Control&subtitle=context&context_group=<%= group %>">contexts</a>,
<a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=context_group&title=Control&subtitle=connector&context_group=<%= group %>">listeners</a>)</li>
<%	} %>
</ul>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=servlet_engine&title=Control&subtitle=cpws">DB connection pools</a></p>
<% } %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=servlet_engine&title=Config">Configuration</a> |
<a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=servlet_engine&title=Monitor">Monitor</a></p>
</body>
</html>
