<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Config, subtitle=manage): the e-mail notification of a context group of the engine's WEBMain.xml (webContainer); the form goes to
     title=cg_config_modify, subtitle=manage (recipients separated by ';'). --%>
<%!
	private static String row(String label, String name, Object value) {
		return "<tr><td>" + label + "</td><td><input name=\"" + name + "\" value=\"" + (value == null ? "" : value) + "\"></td></tr>\n";
	}
%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String group = request.getParameter("context_group"), engine = request.getParameter("servlet_engine");
	String form = "<form method=\"get\" action=\"/webadmin/servlets/WEBEngineControlServlet\">"
			+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
			+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
			+ "<input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\"><input type=\"hidden\" name=\"target\" value=\"context_group\">"
			+ "<input type=\"hidden\" name=\"context_group\" value=\"" + group + "\"><input type=\"hidden\" name=\"title\" value=\"cg_config_modify\">\n";
	String base = "/webadmin/servlets/WEBEngineControlServlet?node=" + request.getParameter("node") + "&engineContainer="
			+ request.getParameter("engineContainer") + "&servlet_engine=" + engine + "&context_group=" + group;
	ContextGroupDescriptor cg = webContainer.getContextGroupDescriptor(group);
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Context group <%= group %>: e-mail notification</h3>
<% if (cg == null) { %>
<p>The engine <%= engine %> has no context group <%= group %>.</p>
<% } else { %>
<%	EmailNotifyDescriptor mail = cg.getEmailNotifyDescriptor();
	boolean n = mail == null; %>
<%= form %><input type="hidden" name="subtitle" value="manage"><input type="hidden" name="command" value="modify">
<table border="1">
<%= row("Notifier id", "notifierID", n ? null : mail.getNotifierId()) %>
<%= row("Notify level", "notifyLevel", n ? null : String.valueOf(mail.getNotifyLogLevel())) %>
<%= row("SMTP host address", "smtpHostAddress", n ? null : mail.getSMTPHostAddress()) %>
<%= row("From address", "fromEmailAddress", n ? null : mail.getFromEmailAddress()) %>
<%= row("To (adds)", "sendToRecipient", null) %>
<%= row("Cc (adds)", "ccRecipientString", null) %>
<%= row("Bcc (adds)", "bccRecipientString", null) %>
</table>
<input type="submit" value="Modify">
</form>
<p>To: <%= n ? "" : String.valueOf(mail.getToRecipients()) %>, Cc: <%= n ? "" : String.valueOf(mail.getCcRecipients()) %>, Bcc: <%= n ? "" : String.valueOf(mail.getBccRecipients()) %></p>
<% } %>
<p><a href="<%= base %>&target=context_group&title=Config">Context group</a></p>
</body>
</html>
