<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.ejb.EJBModDescriptor" %>
<%-- EJBEngineControlServlet (target=ejb_module, title=Config): the module ejb_module of the running engine (modDescriptor). --%>
<%
	EJBModDescriptor module = (EJBModDescriptor) request.getAttribute("modDescriptor");
%>
<html>
<head><title>JEUS WebAdmin - EJB module</title></head>
<body>
<% if (module == null) { %>
<p>The engine <%= request.getParameter("ejb_engine") %> has no module <%= request.getParameter("ejb_module") %>.</p>
<% } else { %>
<h3>EJB module <%= module.getModuleName() %></h3>
<table border="1">
<tr><td>Application</td><td><%= module.getApplicationName() %></td></tr>
<tr><td>Client jar</td><td><%= module.getClientJarName() %></td></tr>
<tr><td>Beans</td><td><%= module.getBeanList() %></td></tr>
<tr><td>Roles</td><td><%= module.getRoles() %></td></tr>
</table>
<% } %>
</body>
</html>
