<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ContentInitServlet (title=Init): the node of the configuration and its first engine container and engines. --%>
<%
	String node = (String) request.getAttribute("node");
	String container = (String) request.getAttribute("engineContainerName");
	String query = "?title=Config&node=" + node + "&engineContainer=" + container;
	String[][] engines = {
		{"Servlet engine", "WEBEngineControlServlet", "servlet_engine", (String) request.getAttribute("webEngineName")},
		{"EJB engine", "EJBEngineControlServlet", "ejb_engine", (String) request.getAttribute("ejbEngineName")},
		{"JMS engine", "JMSEngineControlServlet", "jms_engine", (String) request.getAttribute("jmsEngineName")},
		{"Web service engine", "WebtobEngineControlServlet", "ws_engine", (String) request.getAttribute("wsEngineName")}};
%>
<html>
<head><title>JEUS WebAdmin</title></head>
<body>
<h3>Node <%= node %></h3>
<p><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Config&node=<%= node %>">Node configuration</a>
 | <a href="/webadmin/servlets/SecurityControlServlet?node=<%= node %>&target=users&title=Monitor">Security</a></p>
<p>Engine container: <a href="/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&title=Config&node=<%= node %>&engineContainer=<%= container %>"><%= container %></a></p>
<table border="1">
<%	for (int i = 0; i < engines.length; i++) {
		String name = engines[i][3]; %>
<tr><td><%= engines[i][0] %></td><td><% if (name != null && name.length() > 0) { %><a href="/webadmin/servlets/<%= engines[i][1] %><%= query %>&target=<%= engines[i][2] %>&<%= engines[i][2] %>=<%= name %>"><%= name %></a><% } %></td></tr>
<%	} %>
<tr><td>Context group</td><td><%= request.getAttribute("contextGroupName") %></td></tr>
<tr><td>Context</td><td><%= request.getAttribute("contextName") %></td></tr>
<tr><td>EJB module</td><td><%= request.getAttribute("ejbModuleName") %></td></tr>
</table>
</body>
</html>
