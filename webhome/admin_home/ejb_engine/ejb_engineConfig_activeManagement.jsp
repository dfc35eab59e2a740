<%@ page contentType="text/html; charset=UTF-8" import="jeus.descriptor.ejb.EJBMainDescriptor,jeus.descriptor.jeusserver.EmailDescriptor" %>
<%-- EJBEngineControlServlet (target=ejb_engine, title=Config, subtitle=activeManagement): the blocked-thread control
     and e-mail notice of ejbMain and their form (title=Control, command=modify, subtitle=activeManagement). --%>
<%
	EJBMainDescriptor ejbMain = (EJBMainDescriptor) request.getAttribute("ejbMain");
	EmailDescriptor email = ejbMain.getEmailDescriptor();
	if (email == null)
		email = new EmailDescriptor();
%>
<html>
<head><title>JEUS WebAdmin - EJB engine active management</title></head>
<body>
<h3>EJB engine <%= request.getParameter("ejb_engine") %>: active management</h3>
<form method="get" action="/webadmin/servlets/EJBEngineControlServlet">
<input type="hidden" name="target" value="ejb_engine">
<input type="hidden" name="title" value="Control">
<input type="hidden" name="subtitle" value="activeManagement">
<input type="hidden" name="command" value="modify">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>">
<input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="ejb_engine" value="<%= request.getParameter("ejb_engine") %>">
<table border="1">
<tr><td>Thread control</td><td><input type="checkbox" name="useThreadControl" value="true"<%= ejbMain.getMaxBlockedThread() >= 0 ? " checked" : "" %>></td></tr>
<tr><td>Max blocked thread</td><td><input name="maxBlockedThread" value="<%= ejbMain.getMaxBlockedThread() %>"></td></tr>
<tr><td>Max idle time</td><td><input name="maxIdleTime" value="<%= ejbMain.getMaxIdleTime() %>"></td></tr>
<tr><td>E-mail notification</td><td><input type="checkbox" name="useEmailNotify" value="true"<%= ejbMain.getEmailDescriptor() != null ? " checked" : "" %>></td></tr>
<tr><td>SMTP host</td><td><input name="SMTPAddr" value="<%= email.getSMTPHostAddress() == null ? "" : email.getSMTPHostAddress() %>"></td></tr>
<tr><td>From</td><td><input name="FromAddr" value="<%= email.getFromEmailAddress() == null ? "" : email.getFromEmailAddress() %>"></td></tr>
<tr><td>To</td><td><input name="ToAddr" value="<%= email.getToRecipients() == null ? "" : email.getToRecipients() %>"></td></tr>
<tr><td>Cc</td><td><input name="CCAddr" value="<%= email.getCcRecipients() == null ? "" : email.getCcRecipients() %>"></td></tr>
<tr><td>Bcc</td><td><input name="BCCAddr" value="<%= email.getBccRecipients() == null ? "" : email.getBccRecipients() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
</body>
</html>
