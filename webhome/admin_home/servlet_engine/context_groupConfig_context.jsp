<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Config, subtitle=context): the contexts of the default virtual host of a context group of the engine's WEBMain.xml (webContainer);
     the forms add, modify and delete one (title=cg_config_modify, subtitle=context). --%>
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
<h3>Context group <%= group %>: contexts</h3>
<% if (cg == null) { %>
<p>The engine <%= engine %> has no context group <%= group %>.</p>
<% } else { %>
<table border="1">
<tr><th>Context</th><th>Path</th><th></th></tr>
<%	for (Enumeration e = cg.getContextDescriptorsFromDefaultVHostDesc().elements(); e.hasMoreElements();) {
		ContextDescriptor c = (ContextDescriptor) e.nextElement(); %>
<tr><%= form %><input type="hidden" name="subtitle" value="context"><input type="hidden" name="context" value="<%= c.getContextName() %>">
<td><input name="contextName" value="<%= c.getContextName() %>"></td><td><input name="contextPath" value="<%= c.getContextPath() %>"></td>
<td><button name="command" value="modify">Modify</button> <button name="command" value="delete">Delete</button></td></form></tr>
<%	} %>
<tr><%= form %><input type="hidden" name="subtitle" value="context">
<td><input name="contextName"></td><td><input name="contextPath"></td><td><button name="command" value="add">Add</button></td></form></tr>
</table>
<% } %>
<p><a href="<%= base %>&target=context_group&title=Config">Context group</a></p>
</body>
</html>
