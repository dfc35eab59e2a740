<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,java.util.Vector,jeus.descriptor.jeusserver.EARDescriptor" %>
<%-- EARModuleDisplayServlet (target=application): a deployed application (earConfig), its modules and the engine containers it runs on (containerList). --%>
<%
	EARDescriptor ear = (EARDescriptor) request.getAttribute("earConfig");
	Vector containers = (Vector) request.getAttribute("containerList");
	String link = "/webadmin/servlets/EARModuleDisplayServlet?ear_name=" + java.net.URLEncoder.encode(ear.getApplicationName(), "UTF-8");
%>
<html>
<head><title>JEUS WebAdmin - Application</title></head>
<body>
<h3>Application <%= ear.getApplicationName() %></h3>
<table border="1">
<tr><td>Path</td><td><%= ear.getPath() %></td></tr>
<tr><td>Engine containers</td><td><%= containers %></td></tr>
</table>
<h4>Modules</h4>
<ul>
<%	for (Iterator i = ear.getEJBModuleURL(); i.hasNext();) {
		String module = (String) i.next(); %>
<li>EJB <a href="<%= link %>&target=ejb_module&module_name=<%= java.net.URLEncoder.encode(module, "UTF-8") %>"><%= module %></a></li>
<%	}
	for (Iterator i = ear.getWEBModuleURL(); i.hasNext();) {
		String module = (String) i.next(); %>
<li>Web <a href="<%= link %>&target=web_module&module_name=<%= java.net.URLEncoder.encode(module, "UTF-8") %>"><%= module %></a></li>
<%	} %>
</ul>
<p><a href="<%= link %>&target=application&title=Control">Undeploy</a></p>
</body>
</html>
