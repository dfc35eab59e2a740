<%@ page contentType="text/html; charset=UTF-8" import="javax.servlet.http.Cookie,jeus.tool.manager.Version,jeus.tool.manager.WIOParameters,jeus.tool.configui.XMLOptionParameter" %>
<%-- ContentInitServlet (title=toolversion: subtitle "version"; title=toolsetting: subtitle "setting"; title=Control,
     subtitle=setting: the stored language and interval): the tool's version, or its settings in the form of title=Control,
     subtitle=setting (language, interval, configBackup, showDefault). --%>
<%
	String subtitle = request.getAttribute("subtitle") != null ? (String) request.getAttribute("subtitle") : request.getParameter("subtitle");
	String language = (String) request.getAttribute("language");
	String interval = (String) request.getAttribute("interval");
	Cookie[] cookies = request.getCookies();
	for (int i = 0; cookies != null && i < cookies.length; i++) {
		if (language == null && "language".equals(cookies[i].getName()))
			language = cookies[i].getValue();
		if (interval == null && "interval".equals(cookies[i].getName()))
			interval = cookies[i].getValue();
	}
%>
<html>
<head><title>WebAdmin - Tool</title></head>
<body>
<% if ("version".equals(subtitle)) { %>
<h3>Tool version</h3>
<table border="1">
<tr><td>Version</td><td><%= Version.getVersion() %></td></tr>
<tr><td>Date</td><td><%= Version.getVersionDate() %></td></tr>
<tr><td>Language</td><td><%= language %></td></tr>
</table>
<% } else { %>
<h3>Tool settings</h3>
<form method="get" action="/webadmin/servlets/ContentInitServlet">
<input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="setting">
<table border="1">
<tr><td>Language</td><td><input name="language" value="<%= language == null ? "" : language %>"></td></tr>
<tr><td>Refresh interval</td><td><input name="interval" value="<%= interval == null ? "" : interval %>"></td></tr>
<tr><td>Backup on save</td><td><input name="configBackup" value="<%= WIOParameters.GENERATE_SAVE_BACKUP %>"></td></tr>
<tr><td>Show defaults</td><td><input name="showDefault" value="<%= XMLOptionParameter.SHOW_DEFAULT_XML %>"></td></tr>
</table>
<input type="submit" value="Save">
</form>
<% } %>
</body>
</html>
