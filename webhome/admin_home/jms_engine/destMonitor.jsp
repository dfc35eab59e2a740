<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.jms.DestinationDescriptor,jeus.tool.common.StatusMonitorValue" %>
<%-- JMSEngineControlServlet (target=dest, title=Monitor): the running engine's destination dest (descriptor). --%>
<%
	DestinationDescriptor dest = (DestinationDescriptor) request.getAttribute("descriptor");
%>
<html>
<head><title>JEUS WebAdmin - JMS destination</title></head>
<body>
<% if (dest == null) { %>
<p>The engine <%= request.getParameter("jms_engine") %> has no destination <%= request.getParameter("dest") %>.</p>
<% } else { %>
<h3>Destination <%= dest.getName() %></h3>
<table border="1">
<tr><td>Type</td><td><%= dest.getType() == 2 ? "Topic" : "Queue" %></td></tr>
<tr><td>JNDI name</td><td><%= dest.getJNDIName() %></td></tr>
<tr><td>Messages</td><td><%= dest.getMessageNumber() %></td></tr>
<tr><td>Receivers</td><td><%= dest.getReceiverAddresses() %></td></tr>
<tr><td>Durable subscribers</td><td><%= dest.getDurableSubscriberSize() %></td></tr>
</table>
<% } %>
</body>
</html>
