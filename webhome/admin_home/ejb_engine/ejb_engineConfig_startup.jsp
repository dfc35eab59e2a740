<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,jeus.tool.admin.config.MethodParameter" %>
<%-- EJBEngineControlServlet (target=ejb_engine, title=Config, subtitle=startup): the class path (userClass) and the
     startup and shutdown classes (startupClass, shutdownClass), and the forms of title=Control: command=modify
     (userClass), addStartup/modifyStartup/deleteStartup and addShutdown/modifyShutdown/deleteShutdown. --%>
<%
	Vector startupClass = (Vector) request.getAttribute("startupClass");
	Vector shutdownClass = (Vector) request.getAttribute("shutdownClass");
	String userClass = (String) request.getAttribute("userClass");
	String hidden = "<input type=\"hidden\" name=\"target\" value=\"ejb_engine\"><input type=\"hidden\" name=\"title\" value=\"Control\">"
		+ "<input type=\"hidden\" name=\"subtitle\" value=\"startup\">"
		+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
		+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
		+ "<input type=\"hidden\" name=\"ejb_engine\" value=\"" + request.getParameter("ejb_engine") + "\">";
	String[] kinds = { "Startup", "Shutdown" };
	Vector[] lists = { startupClass, shutdownClass };
%>
<html>
<head><title>JEUS WebAdmin - EJB engine classes</title></head>
<body>
<h3>EJB engine <%= request.getParameter("ejb_engine") %>: class path, startup and shutdown classes</h3>
<form method="get" action="/webadmin/servlets/EJBEngineControlServlet"><%= hidden %>
<input type="hidden" name="command" value="modify">
Class path <input name="userClass" value="<%= userClass == null ? "" : userClass %>">
<input type="submit" value="Modify">
</form>
<%	for (int k = 0; k < kinds.length; k++) {
		String kind = kinds[k];
		String param = kind.toLowerCase(); %>
<h4><%= kind %> classes</h4>
<table border="1">
<tr><th>Method</th><th>Parameter</th><th></th></tr>
<%		for (int i = 0; lists[k] != null && i < lists[k].size(); i++) {
			MethodParameter mp = (MethodParameter) lists[k].get(i); %>
<tr><form method="get" action="/webadmin/servlets/EJBEngineControlServlet"><%= hidden %><input type="hidden" name="row" value="<%= i %>">
<td><input name="<%= param %>Method" value="<%= mp.method %>"></td>
<td><input name="<%= param %>Parameter" value="<%= mp.parameter == null ? "" : mp.parameter %>"></td>
<td><button name="command" value="modify<%= kind %>">Modify</button> <button name="command" value="delete<%= kind %>">Delete</button></td></form></tr>
<%		} %>
<tr><form method="get" action="/webadmin/servlets/EJBEngineControlServlet"><%= hidden %>
<td><input name="<%= param %>Method"></td><td><input name="<%= param %>Parameter"></td>
<td><button name="command" value="add<%= kind %>">Add</button></td></form></tr>
</table>
<%	} %>
</body>
</html>
