<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%-- EJBEngineControlServlet (target=ejb_engine, title=Control, no command): the running engine's modules (modulelist),
     each with the form of the servlet's POST (command Reload, Undeploy, Suspend or Resume; module; deleteFile). --%>
<%
	Vector modules = (Vector) request.getAttribute("modulelist");
%>
<html>
<head><title>JEUS WebAdmin - EJB engine control</title></head>
<body>
<h3>EJB engine <%= request.getParameter("ejb_engine") %>: control</h3>
<% if (modules == null) { %>
<p>The engine <%= request.getParameter("ejb_engine") %> is not running.</p>
<% } else { %>
<table border="1">
<tr><th>Module</th><th></th></tr>
<%	for (int i = 0; i < modules.size(); i++) { %>
<tr><td><%= modules.get(i) %></td><td><form method="post" action="/webadmin/servlets/EJBEngineControlServlet">
<input type="hidden" name="node" value="<%= request.getParameter("node") %>">
<input type="hidden" name="engineContainer" value="<%= request.getParameter("engineContainer") %>">
<input type="hidden" name="ejb_engine" value="<%= request.getParameter("ejb_engine") %>">
<input type="hidden" name="module" value="<%= modules.get(i) %>">
<select name="command"><option>Reload</option><option>Undeploy</option><option>Suspend</option><option>Resume</option></select>
delete files <input type="checkbox" name="deleteFile" value="true">
<input type="submit" value="Run">
</form></td></tr>
<%	} %>
</table>
<% } %>
</body>
</html>
