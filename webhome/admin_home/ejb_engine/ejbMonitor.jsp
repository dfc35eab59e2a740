<%@ page contentType="text/html; charset=UTF-8" import="jeus.ejb.ejbserver.containerinfo.ContainerInfo" %>
<%-- EJBEngineControlServlet (target=ejb, title=Monitor): the bean ejb of the module ejb_module (containerInfo). --%>
<%
	ContainerInfo info = (ContainerInfo) request.getAttribute("containerInfo");
%>
<html>
<head><title>JEUS WebAdmin - EJB monitor</title></head>
<body>
<% if (info == null) { %>
<p>The module <%= request.getParameter("ejb_module") %> has no bean <%= request.getParameter("ejb") %>.</p>
<% } else { %>
<h3>Bean <%= info.getContainerName() %></h3>
<table border="1">
<tr><td>Requests</td><td><%= info.getRequest() %></td></tr>
<tr><td>Active/pooled connections</td><td><%= info.getActiveConnect() %> / <%= info.getPooledConnect() %></td></tr>
<tr><td>Active/pooled threads</td><td><%= info.getActiveThread() %> / <%= info.getPooledThread() %></td></tr>
<tr><td>Active/pooled beans</td><td><%= info.getActiveEJBBean() %> / <%= info.getPooledEJBBean() %></td></tr>
</table>
<% } %>
</body>
</html>
