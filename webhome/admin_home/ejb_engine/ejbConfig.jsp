<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.ejb.EJBDescriptor" %>
<%-- EJBEngineControlServlet (target=ejb, title=Config): the bean ejb of the module ejb_module of the running engine (descriptor). --%>
<%
	EJBDescriptor bean = (EJBDescriptor) request.getAttribute("descriptor");
%>
<html>
<head><title>JEUS WebAdmin - EJB</title></head>
<body>
<h3>Bean <%= bean.getBeanName() %> (module <%= bean.getModuleName() %>)</h3>
<table border="1">
<tr><td>Bean class</td><td><%= bean.getEJBBeanClassName() %></td></tr>
<tr><td>Home</td><td><%= bean.getEJBHomeClassName() %></td></tr>
<tr><td>Remote</td><td><%= bean.getEJBObjectClassName() %></td></tr>
<tr><td>Local home</td><td><%= bean.getEJBLocalHomeClassName() %></td></tr>
<tr><td>Export name</td><td><%= bean.getExportName() %></td></tr>
<tr><td>Local export name</td><td><%= bean.getLocalExportName() %></td></tr>
<tr><td>Bean pool</td><td><%= bean.getEJBBeanPoolSize() %> (max <%= bean.getEJBBeanPoolMax() %>)</td></tr>
<tr><td>Thread pool</td><td><%= bean.getThreadPoolSize() %> (max <%= bean.getThreadPoolMax() %>)</td></tr>
</table>
</body>
</html>
