<%@ page contentType="text/html; charset=UTF-8" import="jeus.servlet.deployment.descriptor.ContextGroupDescriptor" %>
<%-- WEBEngineControlServlet (target=context_group, title=Control, subtitle=context_group): a context group of the
     running engine (descriptor); the form POSTs its session timeout (command=modify, subtitle=context_group). --%>
<%
	ContextGroupDescriptor descriptor = (ContextGroupDescriptor) request.getAttribute("descriptor");
	String group = request.getParameter("context_group"), engine = request.getParameter("servlet_engine");
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Context group <%= group %></h3>
<% if (descriptor == null) { %>
<p>The engine <%= engine %> runs no context group <%= group %>.</p>
<% } else { %>
<form method="post" action="/webadmin/servlets/WEBEngineControlServlet">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>"><input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="servlet_engine" value="<%= engine %>"><input type="hidden" name="target" value="context_group"><input type="hidden" name="title" value="Control">
<input type="hidden" name="subtitle" value="context_group"><input type="hidden" name="command" value="modify">
<input type="hidden" name="context_group" value="<%= group %>">
<table border="1">
<tr><td>Session timeout (minutes)</td><td><input name="sessionTO" value="<%= descriptor.getSessionTimeout() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<% } %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=servlet_engine&title=Control">Servlet engine</a></p>
</body>
</html>
