<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.jms.JMSDescriptor" %>
<%-- JMSEngineControlServlet (target=jms_engine, title=Config): the engine's JMSMain.xml (descriptor). --%>
<%
	JMSDescriptor descriptor = (JMSDescriptor) request.getAttribute("descriptor");
	String query = "target=jms_engine&title=Config&node=" + request.getParameter("node") + "&engineContainer=" + request.getParameter("engineContainer") + "&jms_engine=" + request.getParameter("jms_engine");
%>
<html>
<head><title>JEUS WebAdmin - JMS engine</title></head>
<body>
<h3>JMS engine <%= request.getParameter("jms_engine") %></h3>
<table border="1">
<tr><td>Port</td><td><%= descriptor.getPort() %></td></tr>
<tr><td>Host address</td><td><%= descriptor.getHostAddress() %></td></tr>
<tr><td>Server number</td><td><%= descriptor.getServerNumber() %></td></tr>
<tr><td>Total server number</td><td><%= descriptor.getTotalServerNumber() %></td></tr>
<tr><td>Max thread</td><td><%= descriptor.getMaxThread() %></td></tr>
<tr><td>Storage path</td><td><%= descriptor.getStoragePath() %></td></tr>
<tr><td>Storage data source</td><td><%= descriptor.getDBExportName() %></td></tr>
<tr><td>Connection factories</td><td><%= descriptor.getConnectionFactory().size() %></td></tr>
<tr><td>Destinations</td><td><%= descriptor.getDestinations().size() %></td></tr>
<tr><td>Durable subscribers</td><td><%= descriptor.getDurableSubscriber().size() %></td></tr>
</table>
<ul>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?<%= query %>&subtitle=general">General</a></li>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?<%= query %>&subtitle=conn_fac">Connection factories</a></li>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?<%= query %>&subtitle=dest">Destinations</a></li>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?<%= query %>&subtitle=durable">Durable subscribers</a></li>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?<%= query %>&subtitle=storage">Storage</a></li>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?target=jms_engine&title=Monitor&node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&jms_engine=<%= request.getParameter("jms_engine") %>">Monitor</a></li>
</ul>
</body>
</html>
