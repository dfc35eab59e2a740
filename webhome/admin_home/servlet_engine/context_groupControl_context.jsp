<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Control, subtitle=context): the contexts of a context group of
     the running engine (descriptor); the forms POST a context's auto reload (command=modify, subtitle=context). --%>
<%
	ContextGroupDescriptor descriptor = (ContextGroupDescriptor) request.getAttribute("descriptor");
	String group = request.getParameter("context_group"), engine = request.getParameter("servlet_engine");
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Contexts of context group <%= group %></h3>
<% if (descriptor == null) { %>
<p>The engine <%= engine %> runs no context group <%= group %>.</p>
<% } else { %>
<table border="1">
<tr><th>Context</th><th>Path</th><th>Auto reload</th></tr>
<%	for (Enumeration e = descriptor.getContextDescriptorsFromDefaultVHostDesc().elements(); e.hasMoreElements();) {
		ContextDescriptor context = (ContextDescriptor) e.nextElement(); %>
<tr><td><%= context.getContextName() %></td><td><%= context.getContextPath() %></td>
<td><form method="post" action="/webadmin/servlets/WEBEngineControlServlet">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>"><input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="servlet_engine" value="<%= engine %>"><input type="hidden" name="target" value="context_group"><input type="hidden" name="title" value="Control">
<input type="hidden" name="subtitle" value="context"><input type="hidden" name="command" value="modify">
<input type="hidden" name="context_group" value="<%= group %>"><input type="hidden" name="context" value="<%= context.getContextName() %>">
<input type="checkbox" name="autoReload" value="true"<%= context.isAutoReload() ? " checked" : "" %>> <input type="submit" value="Modify">
</form></td></tr>
<%	} %>
</table>
<% } %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=servlet_engine&title=Control">Servlet engine</a></p>
</body>
</html>
