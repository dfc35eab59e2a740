<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ContentInitServlet (title=Init): the node of the configuration and its first engine container and engines. --%>
<%
	String node = (String) request.getAttribute("node");
	String container = (String) request.getAttribute("engineContainerName");
%>
<html>
<head><title>JEUS WebAdmin</title></head>
<body>
<h3>Node <%= node %></h3>
<p><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Config&node=<%= node %>">Node configuration</a></p>
<p>Engine container: <a href="/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&title=Config&node=<%= node %>&engineContainer=<%= container %>"><%= container %></a></p>
<table border="1">
<tr><td>Servlet engine</td><td><%= request.getAttribute("webEngineName") %></td></tr>
<tr><td>EJB engine</td><td><%= request.getAttribute("ejbEngineName") %></td></tr>
<tr><td>JMS engine</td><td><%= request.getAttribute("jmsEngineName") %></td></tr>
<tr><td>Web service engine</td><td><%= request.getAttribute("wsEngineName") %></td></tr>
<tr><td>Context group</td><td><%= request.getAttribute("contextGroupName") %></td></tr>
<tr><td>Context</td><td><%= request.getAttribute("contextName") %></td></tr>
<tr><td>EJB module</td><td><%= request.getAttribute("ejbModuleName") %></td></tr>
</table>
</body>
</html>
