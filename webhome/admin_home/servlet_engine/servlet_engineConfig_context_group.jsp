<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Config, subtitle=context_group): the engine's context
     groups (webContainer); the forms add and delete one through title=Control, subtitle=context_group. --%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String engine = request.getParameter("servlet_engine");
	String query = "node=" + request.getParameter("node") + "&engineContainer=" + request.getParameter("engineContainer")
			+ "&servlet_engine=" + engine;
	String hidden = "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node")
			+ "\"><input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer")
			+ "\"><input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\">"
			+ "<input type=\"hidden\" name=\"target\" value=\"servlet_engine\"><input type=\"hidden\" name=\"title\" value=\"Control\">"
			+ "<input type=\"hidden\" name=\"subtitle\" value=\"context_group\">";
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= engine %>: context groups</h3>
<table border="1">
<tr><th>Group</th><th>Doc base</th><th>Session timeout</th><th></th></tr>
<%	for (Enumeration e = webContainer.getContextGroupNames().elements(); e.hasMoreElements();) {
		ContextGroupDescriptor group = webContainer.getContextGroupDescriptor((String) e.nextElement()); %>
<tr><td><a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=context_group&title=Config&context_group=<%= group.getGroupName() %>"><%= group.getGroupName() %></a></td>
<td><%= group.getGroupDocBase() %></td><td><%= group.getSessionTimeout() %></td>
<td><form method="get" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="context_group" value="<%= group.getGroupName() %>"><button name="command" value="delete">Delete</button></form></td></tr>
<%	} %>
</table>
<h4>New context group</h4>
<form method="get" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="command" value="add">
<table border="1">
<tr><td>Group name</td><td><input name="groupName"></td></tr>
<tr><td>Group doc base</td><td><input name="groupDocBase"></td></tr>
<tr><td>Servlet home</td><td><input name="servletHome"></td></tr>
<tr><td>Default request encoding</td><td><input name="defaultReqEncoding"></td></tr>
<tr><td>Default response encoding</td><td><input name="defaultResEncoding"></td></tr>
<tr><td>Forced request encoding</td><td><input name="forcedReqEncoding"></td></tr>
<tr><td>Forced response encoding</td><td><input name="forcedResEncoding"></td></tr>
<tr><td>Session timeout (minutes)</td><td><input name="sessionTO"></td></tr>
<tr><td>Shared session</td><td><input type="checkbox" name="sharedSession" value="true"></td></tr>
<tr><td>Persistent session</td><td><input type="checkbox" name="persistentSession" value="true"></td></tr>
<tr><td>Error to browser</td><td><input type="checkbox" name="errToBrowser" value="true"></td></tr>
</table>
<input type="submit" value="Add">
</form>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=servlet_engine&title=Config">Servlet engine</a></p>
</body>
</html>
