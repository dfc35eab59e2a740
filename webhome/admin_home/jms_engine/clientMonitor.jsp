<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.jms.ClientDescriptor,jeus.descriptor.jms.DestinationDescriptor" %>
<%-- JMSEngineControlServlet (target=client, title=Monitor): the running engine's client at host:port client (descriptor). --%>
<%
	ClientDescriptor client = (ClientDescriptor) request.getAttribute("descriptor");
%>
<html>
<head><title>JEUS WebAdmin - JMS client</title></head>
<body>
<% if (client == null) { %>
<p>The engine <%= request.getParameter("jms_engine") %> has no client <%= request.getParameter("client") %>.</p>
<% } else { %>
<h3>Client <%= client.getHostAddress() %>:<%= client.getPort() %></h3>
<table border="1">
<tr><td>Client number</td><td><%= client.getClientNumber() %></td></tr>
<tr><td>Destinations</td><td><%	for (int i = 0; i < client.getDestinationSize(); i++) { %><%= client.getDestinationDescriptor(i).getName() %> <% } %></td></tr>
<tr><td>Durable subscribers</td><td><%= client.getDurableSubscriberSize() %></td></tr>
</table>
<% } %>
</body>
</html>
