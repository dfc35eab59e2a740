<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.jms.ServerDescriptor,jeus.tool.common.StatusMonitorValue" %>
<%-- JMSEngineControlServlet (target=jms_engine, title=Monitor): the engine's status (status) and, while it runs, its
     server descriptor (descriptor): clients, threads, memory, connection factories, destinations, durable subscribers. --%>
<%
	StatusMonitorValue status = (StatusMonitorValue) request.getAttribute("status");
	ServerDescriptor descriptor = (ServerDescriptor) request.getAttribute("descriptor");
	String query = "title=Monitor&node=" + request.getParameter("node") + "&engineContainer=" + request.getParameter("engineContainer") + "&jms_engine=" + request.getParameter("jms_engine");
%>
<html>
<head><title>JEUS WebAdmin - JMS engine monitor</title></head>
<body>
<h3>JMS engine <%= request.getParameter("jms_engine") %>: <%= status.getStatusString() %></h3>
<% if (descriptor != null) { %>
<table border="1">
<tr><td>Clients</td><td><%= descriptor.getClients() %> (max <%= descriptor.getMaxClients() %>)</td></tr>
<tr><td>Threads</td><td><%= descriptor.getRunningThreads() %> running of <%= descriptor.getAllThreads() %></td></tr>
<tr><td>Memory</td><td><%= descriptor.getFreeMemory() %> free of <%= descriptor.getTotalMemory() %></td></tr>
</table>
<h4>Clients</h4>
<ul>
<%	for (int i = 0; i < descriptor.getClientAddressSize(); i++) {
		String client = descriptor.getClientAddress(i).getHostAddress() + ":" + descriptor.getClientAddress(i).getPort(); %>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?target=client&client=<%= client %>&<%= query %>"><%= client %></a></li>
<%	} %>
</ul>
<h4>Connection factories</h4>
<ul>
<%	for (int i = 0; i < descriptor.getConnectionFactoryNameSize(); i++) { %>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?target=conn_fac&conn_fac=<%= descriptor.getConnectionFactoryName(i) %>&<%= query %>"><%= descriptor.getConnectionFactoryName(i) %></a></li>
<%	} %>
</ul>
<h4>Destinations</h4>
<ul>
<%	for (int i = 0; i < descriptor.getDestinationNameSize(); i++) { %>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?target=dest&dest=<%= descriptor.getDestinationName(i) %>&<%= query %>"><%= descriptor.getDestinationName(i) %></a></li>
<%	} %>
</ul>
<h4>Durable subscribers</h4>
<ul>
<%	for (int i = 0; i < descriptor.getDurableSubscriberDescriptorSize(); i++) {
		String durable = descriptor.getDurableSubscriberDescriptor(i).getClientID() + ":" + descriptor.getDurableSubscriberDescriptor(i).getName(); %>
<li><a href="/webadmin/servlets/JMSEngineControlServlet?target=durable&durable=<%= durable %>&<%= query %>"><%= durable %></a></li>
<%	} %>
</ul>
<% } %>
</body>
</html>
