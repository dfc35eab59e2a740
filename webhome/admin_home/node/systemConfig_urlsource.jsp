<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.descriptor.jeusserver.URLDescriptor" %>
<%-- NodeControlServlet (target=system, title=Config, subtitle=urlsource): the URL sources, and the form of
     title=Control, subtitle=urlsource (command add, modify, delete). --%>
<%
	Vector urlSources = (Vector) request.getAttribute("urlSources");
%>
<html>
<head><title>JEUS WebAdmin - URL sources</title></head>
<body>
<h3>URL sources</h3>
<table border="1">
<tr><th>Row</th><th>Export name</th><th>URL</th><th></th></tr>
<%	for (int i = 0; urlSources != null && i < urlSources.size(); i++) {
		URLDescriptor url = (URLDescriptor) urlSources.get(i); %>
<tr><td><%= i %></td><td><%= url.getExportName() %></td><td><%= url.getURL() %></td>
<td><a href="/webadmin/servlets/NodeControlServlet?target=system&title=Control&subtitle=urlsource&command=delete&row=<%= i %>">delete</a></td></tr>
<%	} %>
</table>
<form action="/webadmin/servlets/NodeControlServlet" method="get">
<input type="hidden" name="target" value="system"><input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="urlsource">
Row <input name="row"> URL source <input name="urlsource"> export name <input name="exportName"> URL <input name="urlName">
<select name="command"><option>add</option><option>modify</option></select>
<input type="submit" value="apply">
</form>
</body>
</html>
