<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Config): the engine's WEBMain.xml (webContainer). --%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String query = "node=" + request.getParameter("node") + "&engineContainer=" + request.getParameter("engineContainer")
			+ "&servlet_engine=" + request.getParameter("servlet_engine");
	String base = "/webadmin/servlets/WEBEngineControlServlet?" + query;
	ContainerMonitorDescriptor monitor = webContainer.getContainerMonitorDescriptor();
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= request.getParameter("servlet_engine") %></h3>
<table border="1">
<tr><td>Security</td><td><%= webContainer.getSecuritySwitch() %></td></tr>
<tr><td>Stdout to file</td><td><%= webContainer.isRedirectStdOut() %></td></tr>
<tr><td>Stderr to file</td><td><%= webContainer.isRedirectStdErr() %></td></tr>
<% if (monitor != null) { %>
<tr><td>Thread pool check period</td><td><%= monitor.getThreadPoolCheckPeriod() %></td></tr>
<tr><td>Class reload check period</td><td><%= monitor.getServletReloadCheckPeriod() %></td></tr>
<tr><td>Session check period</td><td><%= monitor.getSessionCheckPeriod() %></td></tr>
<tr><td>DB pool check period</td><td><%= monitor.getDBPoolCheckPeriod() %></td></tr>
<% } %>
</table>
<h4>Context groups</h4>
<ul>
<%	for (Enumeration e = webContainer.getContextGroupNames().elements(); e.hasMoreElements();) {
		String group = (String) e.nextElement(); %>
<li><a href="<%= base %>&target=context_group&title=Config&context_group=<%= group %>"><%= group %></a></li>
<%	} %>
</ul>
<h4>DB connection pools</h4>
<ul>
<%	for (Enumeration e = webContainer.getDBConnectionPoolDescriptor().keys(); e.hasMoreElements();) {
		String pool = (String) e.nextElement(); %>
<li><a href="<%= base %>&target=servlet_engine&title=Config&subtitle=cpw&cpw=<%= pool %>"><%= pool %></a></li>
<%	} %>
</ul>
<p>
<a href="<%= base %>&target=servlet_engine&title=Config&subtitle=webcontainer">General</a> |
<a href="<%= base %>&target=servlet_engine&title=Config&subtitle=session">Session</a> |
<a href="<%= base %>&target=servlet_engine&title=Config&subtitle=context_group">Context groups</a> |
<a href="<%= base %>&target=servlet_engine&title=Config&subtitle=cpw">DB connection pools</a> |
<a href="<%= base %>&target=servlet_engine&title=Config&subtitle=startup">Startup/shutdown classes</a> |
<a href="<%= base %>&target=servlet_engine&title=Monitor">Monitor</a> |
<a href="<%= base %>&target=servlet_engine&title=Control">Control</a>
</p>
</body>
</html>
