<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.tool.admin.config.MethodParameter" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Config, subtitle=startup): the engine's startup and
     shutdown classes (startupClass, shutdownClass); the forms go to title=Control (add/modify/delete Startup/Shutdown). --%>
<%
	String engine = request.getParameter("servlet_engine");
	String query = "node=" + request.getParameter("node") + "&engineContainer=" + request.getParameter("engineContainer")
			+ "&servlet_engine=" + engine;
	String[] kinds = { "Startup", "Shutdown" };
	Vector[] classes = { (Vector) request.getAttribute("startupClass"), (Vector) request.getAttribute("shutdownClass") };
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= engine %>: startup and shutdown classes</h3>
<%	for (int k = 0; k < kinds.length; k++) {
		String kind = kinds[k], name = kind.toLowerCase(); %>
<h4><%= kind %> classes</h4>
<table border="1">
<tr><th>Method</th><th>Parameter</th><th></th></tr>
<%		for (int i = 0; classes[k] != null && i < classes[k].size(); i++) {
			MethodParameter mp = (MethodParameter) classes[k].get(i); %>
<tr><form method="get" action="/webadmin/servlets/WEBEngineControlServlet">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>">
<input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="servlet_engine" value="<%= engine %>">
<input type="hidden" name="target" value="servlet_engine"><input type="hidden" name="title" value="Control">
<input type="hidden" name="row" value="<%= i %>">
<td><input name="<%= name %>Method" value="<%= mp.method %>"></td>
<td><input name="<%= name %>Parameter" value="<%= mp.parameter %>"></td>
<td><button name="command" value="modify<%= kind %>">Modify</button> <button name="command" value="delete<%= kind %>">Delete</button></td>
</form></tr>
<%		} %>
<tr><form method="get" action="/webadmin/servlets/WEBEngineControlServlet">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>">
<input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="servlet_engine" value="<%= engine %>">
<input type="hidden" name="target" value="servlet_engine"><input type="hidden" name="title" value="Control">
<td><input name="<%= name %>Method"></td>
<td><input name="<%= name %>Parameter"></td>
<td><button name="command" value="add<%= kind %>">Add</button></td>
</form></tr>
</table>
<%	} %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=servlet_engine&title=Config">Servlet engine</a></p>
</body>
</html>
