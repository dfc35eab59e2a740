<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.jms.ConnectionFactoryDescriptor" %>
<%-- JMSEngineControlServlet (target=conn_fac, title=Monitor): the running engine's connection factory conn_fac (descriptor). --%>
<%
	ConnectionFactoryDescriptor factory = (ConnectionFactoryDescriptor) request.getAttribute("descriptor");
%>
<html>
<head><title>JEUS WebAdmin - JMS connection factory</title></head>
<body>
<% if (factory == null) { %>
<p>The engine <%= request.getParameter("jms_engine") %> has no connection factory <%= request.getParameter("conn_fac") %>.</p>
<% } else { %>
<h3>Connection factory <%= factory.getName() %></h3>
<table border="1">
<tr><td>Type</td><td><%= jeus.jms.server.config.ConnectionFactoryUtil.getTypeString(factory.getType()) %></td></tr>
<tr><td>JNDI name</td><td><%= factory.getJNDIName() %></td></tr>
<tr><td>Client ID</td><td><%= factory.getClientID() %></td></tr>
<tr><td>Connections</td><td><%= factory.getConnectionNumber() %></td></tr>
</table>
<% } %>
</body>
</html>
