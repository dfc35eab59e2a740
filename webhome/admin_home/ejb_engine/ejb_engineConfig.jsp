<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.ejb.EJBMainDescriptor" %>
<%-- EJBEngineControlServlet (target=ejb_engine, title=Config): the engine's EJBMain.xml (ejbMain). --%>
<%
	EJBMainDescriptor ejbMain = (EJBMainDescriptor) request.getAttribute("ejbMain");
	String query = "target=ejb_engine&node=" + request.getParameter("node") + "&engineContainer=" + request.getParameter("engineContainer") + "&ejb_engine=" + request.getParameter("ejb_engine");
%>
<html>
<head><title>JEUS WebAdmin - EJB engine</title></head>
<body>
<h3>EJB engine <%= request.getParameter("ejb_engine") %></h3>
<table border="1">
<tr><td>Resolution</td><td><%= ejbMain.getResolution() %></td></tr>
<tr><td>GC level</td><td><%= ejbMain.getGCLevel() %></td></tr>
<tr><td>Fast deploy</td><td><%= ejbMain.getFastDeploy() %></td></tr>
<tr><td>Log to file</td><td><%= ejbMain.getLogtoFile() %></td></tr>
<tr><td>Log level</td><td><%= ejbMain.getLogLevel() %></td></tr>
<tr><td>Log buffer size</td><td><%= ejbMain.getLogBufferSize() %></td></tr>
<tr><td>User logging</td><td><%= ejbMain.isUserLogging() %></td></tr>
<tr><td>Interoperability</td><td><%= ejbMain.isEnableInterop() %></td></tr>
<tr><td>Invocation with HTTP</td><td><%= ejbMain.isInvocationWithHttp() %></td></tr>
<tr><td>Modules</td><td><%= ejbMain.getModuleList() %></td></tr>
<tr><td>Class path</td><td><%= ejbMain.getClassPath() %></td></tr>
<tr><td>Max blocked thread</td><td><%= ejbMain.getMaxBlockedThread() %></td></tr>
<tr><td>Max idle time</td><td><%= ejbMain.getMaxIdleTime() %></td></tr>
<tr><td>E-mail notification</td><td><%= ejbMain.getEmailDescriptor() != null %></td></tr>
</table>
<ul>
<li><a href="/webadmin/servlets/EJBEngineControlServlet?title=Config&subtitle=runtime&<%= query %>">Runtime</a></li>
<li><a href="/webadmin/servlets/EJBEngineControlServlet?title=Config&subtitle=activeManagement&<%= query %>">Active management</a></li>
<li><a href="/webadmin/servlets/EJBEngineControlServlet?title=Config&subtitle=startup&<%= query %>">Class path, startup and shutdown classes</a></li>
<li><a href="/webadmin/servlets/EJBEngineControlServlet?title=Monitor&<%= query %>">Monitor</a></li>
<li><a href="/webadmin/servlets/EJBEngineControlServlet?title=Control&<%= query %>">Control</a></li>
</ul>
</body>
</html>
