<%@ page contentType="text/html; charset=UTF-8" %>
<%-- NodeControlServlet (target=node, title=Deploy, command=deploy_display): where the POST deploy (DeployHandler)
     has deployed the module (subtitle, node, engine, engineContainer of its redirect). --%>
<%
	String subtitle = request.getParameter("subtitle");
%>
<html>
<head><title>JEUS WebAdmin - Deployed</title></head>
<body>
<h3>Deployed</h3>
<table border="1">
<tr><td>Module kind</td><td><%= subtitle %></td></tr>
<tr><td>Node</td><td><%= request.getParameter("node") %></td></tr>
<tr><td>Engines</td><td><%= request.getParameter("engine") %></td></tr>
<tr><td>Engine containers</td><td><%= request.getParameter("engineContainer") %></td></tr>
</table>
<p><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Deploy&subtitle=<%= subtitle %>&node=<%= request.getParameter("node") %>">Deploy another</a></p>
</body>
</html>
