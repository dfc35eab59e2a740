<%@ page contentType="text/html; charset=UTF-8" import="jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Config, subtitle=general or none): a context group of the
     engine's WEBMain.xml (webContainer); the form goes to title=cg_config_modify, subtitle=general. --%>
<%!
	private static String row(String label, String name, Object value) {
		return "<tr><td>" + label + "</td><td><input name=\"" + name + "\" value=\"" + (value == null ? "" : value) + "\"></td></tr>\n";
	}

	private static String check(String label, String name, boolean value) {
		return "<tr><td>" + label + "</td><td><input type=\"checkbox\" name=\"" + name + "\" value=\"true\"" + (value ? " checked" : "") + "></td></tr>\n";
	}
%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String group = request.getParameter("context_group"), engine = request.getParameter("servlet_engine");
	String base = "/webadmin/servlets/WEBEngineControlServlet?node=" + request.getParameter("node") + "&engineContainer="
			+ request.getParameter("engineContainer") + "&servlet_engine=" + engine + "&target=context_group&context_group=" + group;
	ContextGroupDescriptor cg = webContainer.getContextGroupDescriptor(group);
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Context group <%= group %></h3>
<% if (cg == null) { %>
<p>The engine <%= engine %> has no context group <%= group %>.</p>
<% } else { %>
<form method="get" action="/webadmin/servlets/WEBEngineControlServlet">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>"><input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="servlet_engine" value="<%= engine %>"><input type="hidden" name="target" value="context_group"><input type="hidden" name="title" value="cg_config_modify">
<input type="hidden" name="subtitle" value="general"><input type="hidden" name="context_group" value="<%= group %>">
<table border="1">
<%= row("Group doc base", "groupDocBase", cg.getGroupDocBase()) %>
<%= row("Servlet home", "servletHome", cg.getServletHome()) %>
<%= row("Session timeout (minutes)", "sessionTO", String.valueOf(cg.getSessionTimeout())) %>
<%= check("Shared session", "sharedSession", cg.isSharedSession()) %>
<%= check("Persistent session", "persistentSession", cg.isPersistentSession()) %>
<%= check("Allow not serializable session", "allowNotSerializable", cg.isNotSerializableSession()) %>
<%= check("Error to browser", "errToBrowser", cg.isPrintErrorToBrowser()) %>
<%= row("Default request encoding", "defaultReqEncoding", cg.getDefaultRequestEncoding()) %>
<%= row("Default response encoding", "defaultResEncoding", cg.getDefaultResponseEncoding()) %>
<%= row("Default postdata encoding", "defaultPostdataEncoding", cg.getDefaultPostdataEncoding()) %>
<%= row("Forced request encoding", "forcedReqEncoding", cg.getForcedRequestEncoding()) %>
<%= row("Forced response encoding", "forcedResEncoding", cg.getForcedResponseEncoding()) %>
<%= row("Forced postdata encoding", "forcedPostdataEncoding", cg.getForcedPostdataEncoding()) %>
<%= check("Strict postdata encoding", "strictPostDataEncoding", cg.getStrictPostDataEncoding()) %>
</table>
<input type="submit" value="Modify">
</form>
<p><a href="<%= base %>&title=Config&subtitle=connector">Listeners</a> | <a href="<%= base %>&title=Config&subtitle=context">Contexts</a> |
<a href="<%= base %>&title=Config&subtitle=virtualhost">Virtual hosts</a> | <a href="<%= base %>&title=Config&subtitle=cookie">Response header</a> |
<a href="<%= base %>&title=Config&subtitle=jspengine">JSP engine</a> | <a href="<%= base %>&title=Config&subtitle=logging">Logging</a> |
<a href="<%= base %>&title=Config&subtitle=manage">E-mail notification</a></p>
<% } %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=servlet_engine&title=Config">Servlet engine</a></p>
</body>
</html>
