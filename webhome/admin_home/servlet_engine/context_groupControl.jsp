<%@ page contentType="text/html; charset=UTF-8" import="jeus.servlet.common.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Control): the contexts of a context group of the running
     engine (contextGroupInfo) and the servlets of the context named (servletInfos); the forms POST a command
     (Suspend, Resume, Reload) for a servlet. --%>
<%
	ContextGroupInfo info = (ContextGroupInfo) request.getAttribute("contextGroupInfo");
	ServletInfo[] servlets = (ServletInfo[]) request.getAttribute("servletInfos");
	String group = request.getParameter("context_group"), context = request.getParameter("context");
	String engine = request.getParameter("servlet_engine");
	String query = "node=" + request.getParameter("node") + "&engineContainer=" + request.getParameter("engineContainer")
			+ "&servlet_engine=" + engine;
	String[] contexts = info == null ? null : info.getContextNames();
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Context group <%= group %></h3>
<% if (info == null) { %>
<p>The engine <%= engine %> runs no context group <%= group %>.</p>
<% } else { %>
<ul>
<%	for (int i = 0; contexts != null && i < contexts.length; i++) { %>
<li><a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=context_group&title=Control&context_group=<%= group %>&context=<%= contexts[i] %>"><%= contexts[i] %></a></li>
<%	} %>
</ul>
<%	if (servlets != null) { %>
<h4>Servlets of <%= context %></h4>
<table border="1">
<tr><th>Servlet</th><th>Class</th><th>State</th><th>Requests</th><th></th></tr>
<%		for (int i = 0; i < servlets.length; i++) { %>
<tr><td><%= servlets[i].getServletName() %></td><td><%= servlets[i].getServletClass() %></td><td><%= servlets[i].getState() %></td><td><%= servlets[i].getTotalRequests() %></td>
<td><form method="post" action="/webadmin/servlets/WEBEngineControlServlet">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>"><input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="servlet_engine" value="<%= engine %>"><input type="hidden" name="target" value="context_group"><input type="hidden" name="title" value="Control">
<input type="hidden" name="context_group" value="<%= group %>"><input type="hidden" name="context" value="<%= context %>"><input type="hidden" name="servlet" value="<%= servlets[i].getServletName() %>">
<button name="command" value="Suspend">Suspend</button> <button name="command" value="Resume">Resume</button> <button name="command" value="Reload">Reload</button>
</form></td></tr>
<%		} %>
</table>
<%	}
} %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=servlet_engine&title=Control">Servlet engine</a></p>
</body>
</html>
