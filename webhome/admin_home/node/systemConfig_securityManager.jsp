<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.admin.config.JeusSystemConfig,jeus.descriptor.security.JSMDescriptor,jeus.tool.admin.config.SecurityDBInfo" %>
<%-- NodeControlServlet (target=system, title=Config, subtitle=securityManager): the security manager's realm, and the
     form of title=Control, subtitle=securityManager (command modify, createDB or dropDB). --%>
<%
	JeusSystemConfig systemConfig = (JeusSystemConfig) request.getAttribute("systemConfig");
	JSMDescriptor jsm = systemConfig == null ? null : systemConfig.getJsmDesc();
	SecurityDBInfo db = jsm == null || jsm.getSecurityDBInfo() == null ? new SecurityDBInfo() : jsm.getSecurityDBInfo();
%>
<html>
<head><title>JEUS WebAdmin - Security manager</title></head>
<body>
<h3>Security manager</h3>
<p>Realm type: <%= jsm == null ? null : jsm.getRealmType() %></p>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="securityManager">
<table border="1">
<tr><td>Realm type</td><td><select name="realmType"><option>xml</option><option>db</option></select></td></tr>
<tr><td>Driver</td><td><input name="driver" value="<%= db.Driver == null ? "" : db.Driver %>"></td></tr>
<tr><td>URL</td><td><input name="url" value="<%= db.Url == null ? "" : db.Url %>"></td></tr>
<tr><td>User</td><td><input name="userName" value="<%= db.UserName == null ? "" : db.UserName %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="passWord"></td></tr>
</table>
<select name="command"><option>modify</option><option>createDB</option><option>dropDB</option></select>
<input type="submit" value="apply">
</form>
</body>
</html>
