<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,java.util.Hashtable,java.util.Enumeration,jeus.descriptor.jeusserver.MailSessionDescriptor" %>
<%-- NodeControlServlet (target=system, title=Config, subtitle=mailsource): the mail sources, the properties of the
     selected one (mailsource), and the form of title=Control, subtitle=mailsource (command add, modify, delete; with
     subItem=property on the selected source's properties). --%>
<%
	Vector mailSources = (Vector) request.getAttribute("mailSources");
	Hashtable mailProperties = (Hashtable) request.getAttribute("mailProperties");
	String mailsource = request.getParameter("mailsource");
	String servlet = "/webadmin/servlets/NodeControlServlet?target=system&title=";
%>
<html>
<head><title>JEUS WebAdmin - Mail sources</title></head>
<body>
<h3>Mail sources</h3>
<table border="1">
<tr><th>Row</th><th>Export name</th><th></th></tr>
<%	for (int i = 0; mailSources != null && i < mailSources.size(); i++) {
		MailSessionDescriptor mail = (MailSessionDescriptor) mailSources.get(i); %>
<tr><td><%= i %></td><td><a href="<%= servlet %>Config&subtitle=mailsource&mailsource=<%= mail.getExportName() %>"><%= mail.getExportName() %></a></td>
<td><a href="<%= servlet %>Control&subtitle=mailsource&command=delete&row=<%= i %>">delete</a></td></tr>
<%	} %>
</table>
<% if (mailProperties != null) { %>
<h4>Properties of <%= mailsource %></h4>
<table border="1">
<%	for (Enumeration e = mailProperties.keys(); e.hasMoreElements();) {
		String name = (String) e.nextElement(); %>
<tr><td><%= name %></td><td><%= mailProperties.get(name) %></td>
<td><a href="<%= servlet %>Control&subtitle=mailsource&command=delete&subItem=property&mailsource=<%= mailsource %>&mailproperty=<%= name %>">delete</a></td></tr>
<%	} %>
</table>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="mailsource">
<input type="hidden" name="subItem" value="property"><input type="hidden" name="mailsource" value="<%= mailsource %>">
Property <input name="mailproperty"> name <input name="propertyName"> value <input name="propertyValue">
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
<% } %>
<h4>Add a mail source, or rename the one at a row</h4>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="mailsource">
<input type="hidden" name="mailsource" value="<%= mailsource == null ? "" : mailsource %>">
Row <input name="row"> export name <input name="exportName"> property <input name="propertyName"> value <input name="propertyValue">
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
</body>
</html>
