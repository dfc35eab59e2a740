<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.admin.config.JeusSystemConfig,jeus.descriptor.jeusserver.JNDIServerDescriptor" %>
<%-- NodeControlServlet (target=system, title=Config, subtitle=naming): the naming server's settings, and the form
     of title=Control, subtitle=naming that modifies them. --%>
<%
	JeusSystemConfig systemConfig = (JeusSystemConfig) request.getAttribute("systemConfig");
	JNDIServerDescriptor ns = systemConfig == null ? null : systemConfig.getNsDesc();
%>
<html>
<head><title>JEUS WebAdmin - Naming server</title></head>
<body>
<h3>Naming server</h3>
<% if (ns == null) { %>
<p>The configuration has no naming server settings.</p>
<% } else { %>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="naming">
<table border="1">
<tr><td>Export CosNaming</td><td><input type="checkbox" name="exportCosNaming" value="true" <%= ns.getExportCosNaming() ? "checked" : "" %>></td></tr>
<tr><td>Server resolution</td><td><input name="serverResolution" value="<%= ns.getServerResolution() %>"></td></tr>
<tr><td>Server buffer size</td><td><input name="serverBufferSize" value="<%= ns.getServerBufferSize() %>"></td></tr>
<tr><td>Server backlog size</td><td><input name="serverBackLogSize" value="<%= ns.getServerBackLogSize() %>"></td></tr>
<tr><td>Server pool min</td><td><input name="serverPoolMin" value="<%= ns.getServerPoolMin() %>"></td></tr>
<tr><td>Server pool max</td><td><input name="serverPoolMax" value="<%= ns.getServerPoolMax() %>"></td></tr>
<tr><td>Server pool step</td><td><input name="serverPoolStep" value="<%= ns.getServerPoolStep() %>"></td></tr>
<tr><td>Server pool period</td><td><input name="serverPoolPeriod" value="<%= ns.getServerPoolPeriod() %>"></td></tr>
<tr><td>Local resolution</td><td><input name="localResolution" value="<%= ns.getLocalResolution() %>"></td></tr>
<tr><td>Local buffer size</td><td><input name="localBufferSize" value="<%= ns.getLocalBufferSize() %>"></td></tr>
<tr><td>Local pool min</td><td><input name="localPoolMin" value="<%= ns.getLocalPoolMin() %>"></td></tr>
<tr><td>Local pool max</td><td><input name="localPoolMax" value="<%= ns.getLocalPoolMax() %>"></td></tr>
<tr><td>Local pool step</td><td><input name="localPoolStep" value="<%= ns.getLocalPoolStep() %>"></td></tr>
<tr><td>Local pool period</td><td><input name="localPoolPeriod" value="<%= ns.getLocalPoolPeriod() %>"></td></tr>
</table>
<input type="submit" value="modify">
</form>
<% } %>
</body>
</html>
