<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Config, subtitle=cookie): the response header settings of a context group of the engine's WEBMain.xml (webContainer); the forms
     set the session cookie and add, modify and delete custom headers (title=cg_config_modify, subtitle=cookie). --%>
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
<h3>Context group <%= group %>: response header</h3>
<% if (cg == null) { %>
<p>The engine <%= engine %> has no context group <%= group %>.</p>
<% } else { %>
<%	ResponseHeaderDescriptor header = cg.getResponseHeaderDescriptor(); %>
<%= form %><input type="hidden" name="subtitle" value="cookie"><input type="hidden" name="command" value="modify">
<table border="1">
<%= row("Cookie version", "version", header == null ? null : String.valueOf(header.getCookieVersion())) %>
<%= row("Cookie domain", "domain", header == null ? null : header.getCookieDomain()) %>
<%= row("Cookie path", "path", header == null ? null : header.getCookiePath()) %>
<%= row("Cookie max age", "maxAge", header == null ? null : String.valueOf(header.getCookieMaxAge())) %>
<%= row("Cookie secure (true, false)", "isSecure", header == null ? null : String.valueOf(header.getCookieSecure())) %>
</table>
<input type="submit" value="Modify">
</form>
<h4>Custom headers</h4>
<%	Vector custom = header == null ? null : header.getCustomHeader();
	for (int i = 0; custom != null && i < custom.size(); i++) {
		String field = String.valueOf(custom.get(i)).trim();
		int colon = field.indexOf(':'); %>
<%= form %><input type="hidden" name="subtitle" value="cookie"><input type="hidden" name="resHeaderType" value="customHeader"><input type="hidden" name="row" value="<%= i %>">
<input name="fieldName" value="<%= colon < 0 ? field : field.substring(0, colon) %>"> <input name="fieldValue" value="<%= colon < 0 ? "" : field.substring(colon + 1).trim() %>">
<button name="command" value="modify">Modify</button> <button name="command" value="delete">Delete</button></form>
<%	} %>
<%= form %><input type="hidden" name="subtitle" value="cookie"><input type="hidden" name="resHeaderType" value="customHeader">
<input name="fieldName"> <input name="fieldValue"> <button name="command" value="add">Add</button></form>
<% } %>
<p><a href="<%= base %>&target=context_group&title=Config">Context group</a></p>
</body>
</html>
