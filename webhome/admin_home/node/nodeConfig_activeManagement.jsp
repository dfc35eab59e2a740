<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.jeusserver.EmailDescriptor" %>
<%-- NodeControlServlet (target=node, title=Config, subtitle=activeManagement): the node's e-mail notice settings,
     and the form of title=Control, subtitle=activeManagement (command modify). --%>
<%
	EmailDescriptor email = (EmailDescriptor) request.getAttribute("emailConfig");
	String node = request.getParameter("node");
%>
<html>
<head><title>JEUS WebAdmin - Active management</title></head>
<body>
<h3>Active management of node <%= node %></h3>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="node"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="activeManagement">
<input type="hidden" name="node" value="<%= node %>"><input type="hidden" name="command" value="modify">
<table border="1">
<tr><td>Use e-mail</td><td><input type="checkbox" name="useEmail" value="true" <%= email != null ? "checked" : "" %>></td></tr>
<tr><td>SMTP host</td><td><input name="SMTPAddr" value="<%= email == null ? "" : email.getSMTPHostAddress() %>"></td></tr>
<tr><td>From</td><td><input name="FromAddr" value="<%= email == null ? "" : email.getFromEmailAddress() %>"></td></tr>
<tr><td>To</td><td><input name="ToAddr" value="<%= email == null ? "" : email.getToRecipients() %>"></td></tr>
<tr><td>Cc</td><td><input name="CCAddr" value="<%= email == null ? "" : email.getCcRecipients() %>"></td></tr>
<tr><td>Bcc</td><td><input name="BCCAddr" value="<%= email == null ? "" : email.getBccRecipients() %>"></td></tr>
</table>
<input type="submit" value="modify">
</form>
</body>
</html>
