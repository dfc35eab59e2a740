<%@ page contentType="text/html; charset=UTF-8" import="jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context, title=Config): a context of a context group as the running engine holds it
     (descriptor); the form changes its path in WEBMain.xml (command=modify). --%>
<%
	WebContainerDescriptor descriptor = (WebContainerDescriptor) request.getAttribute("descriptor");
	String group = request.getParameter("context_group"), context = request.getParameter("context");
	String engine = request.getParameter("servlet_engine");
	ContextGroupDescriptor cg = descriptor == null ? null : descriptor.getContextGroupDescriptor(group);
	ContextDescriptor c = cg == null ? null : cg.getContextDescriptorByName(context);
%>
<html>
<head><title>JEUS WebAdmin - Context</title></head>
<body>
<h3>Context <%= context %> (context group <%= group %>)</h3>
<% if (c == null) { %>
<p>The engine <%= engine %> runs no context <%= context %> in the context group <%= group %>.</p>
<% } else { %>
<form method="get" action="/webadmin/servlets/WEBEngineControlServlet">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>"><input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="servlet_engine" value="<%= engine %>"><input type="hidden" name="target" value="context"><input type="hidden" name="title" value="Config">
<input type="hidden" name="command" value="modify"><input type="hidden" name="context_group" value="<%= group %>"><input type="hidden" name="context" value="<%= context %>">
<table border="1">
<tr><td>Doc base</td><td><%= c.getDocBase() %></td></tr>
<tr><td>Auto reload</td><td><%= c.isAutoReload() %></td></tr>
<tr><td>Path</td><td><input name="contextPath" value="<%= c.getContextPath() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<% } %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=context_group&title=Config&subtitle=context&context_group=<%= group %>">Contexts</a></p>
</body>
</html>
