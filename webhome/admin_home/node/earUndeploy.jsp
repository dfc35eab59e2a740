<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.descriptor.jeusserver.EARDescriptor" %>
<%-- EARModuleDisplayServlet (target=application, title=Control): the form that undeploys an application (earConfig) from the
     engine containers it runs on (containerList); a checked <node>__<container>__check names a target (ActionControlServlet POST command=undeploy). --%>
<%
	EARDescriptor ear = (EARDescriptor) request.getAttribute("earConfig");
	Vector containers = (Vector) request.getAttribute("containerList");
%>
<html>
<head><title>JEUS WebAdmin - Undeploy</title></head>
<body>
<h3>Undeploy <%= ear.getApplicationName() %></h3>
<form method="post" action="/webadmin/servlets/ActionControlServlet">
<input type="hidden" name="command" value="undeploy"><input type="hidden" name="target" value="application">
<input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="application">
<input type="hidden" name="ear_name" value="<%= ear.getApplicationName() %>">
<table border="1">
<%	for (int i = 0; i < containers.size(); i++) {
		String container = (String) containers.get(i);
		String node = container.substring(0, container.lastIndexOf('_')); %>
<tr><td><input type="checkbox" name="<%= node %>__<%= container %>__check" value="true" checked></td><td><%= container %></td></tr>
<%	} %>
</table>
<input type="checkbox" name="registration" value="true"> Remove the registration
<input type="submit" value="Undeploy">
</form>
</body>
</html>
