<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Control, subtitle=connector): the listeners of a context group
     of the running engine (descriptor); the forms POST a listener's thread pool (command=modify, subtitle=connector). --%>
<%
	ContextGroupDescriptor descriptor = (ContextGroupDescriptor) request.getAttribute("descriptor");
	String group = request.getParameter("context_group"), engine = request.getParameter("servlet_engine");
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Listeners of context group <%= group %></h3>
<% if (descriptor == null) { %>
<p>The engine <%= engine %> runs no context group <%= group %>.</p>
<% } else {
	for (Enumeration e = descriptor.getConnectionDescriptor().elements(); e.hasMoreElements();) {
		ConnectionDescriptor connector = (ConnectionDescriptor) e.nextElement();
		ThreadPoolDescriptor pool = connector.getThreadPoolDescriptor(); %>
<h4><%= connector.getListenerId() %> (<%= connector.getListenerType() %>, port <%= connector.getPort() %>)</h4>
<form method="post" action="/webadmin/servlets/WEBEngineControlServlet">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>"><input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="servlet_engine" value="<%= engine %>"><input type="hidden" name="target" value="context_group"><input type="hidden" name="title" value="Control">
<input type="hidden" name="subtitle" value="connector"><input type="hidden" name="command" value="modify">
<input type="hidden" name="context_group" value="<%= group %>"><input type="hidden" name="connector" value="<%= connector.getListenerId() %>">
<table border="1">
<tr><td>Min threads</td><td><input name="minThreadNum" value="<%= pool.getMinThreadNum() %>"></td></tr>
<tr><td>Max threads</td><td><input name="maxThreadNum" value="<%= pool.getMaxThreadNum() %>"></td></tr>
<tr><td>Change rate</td><td><input name="changeRate" value="<%= pool.getChangingRate() %>"></td></tr>
<tr><td>Max idle time</td><td><input name="maxIdleTime" value="<%= pool.getMaxIdleTime() %>"></td></tr>
<tr><td>Max wait queue</td><td><input name="maxWaitQueue" value="<%= pool.getMaxWaitQueue() %>"></td></tr>
<tr><td>Max queue</td><td><input name="maxQueue" value="<%= pool.getMaxQueue() %>"></td></tr>
</table>
<input type="submit" value="Modify">
</form>
<%	}
} %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=servlet_engine&title=Control">Servlet engine</a></p>
</body>
</html>
