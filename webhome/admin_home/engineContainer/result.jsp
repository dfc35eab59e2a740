<%@ page contentType="text/html; charset=UTF-8" %>
<%-- EngineContainerControlServlet (title=Control with a command, or a POST): the command succeeded; the result of a pool
     command (result) or the started or downed container (target), and the way back to the configuration. --%>
<%
	String subtitle = request.getParameter("subtitle");
	String back = "/webadmin/servlets/EngineContainerControlServlet?target=engineContainer&title=Config&node=" + request.getParameter("node")
			+ "&engineContainer=" + request.getParameter("engineContainer") + (subtitle == null ? "" : "&subtitle=" + subtitle);
%>
<html>
<head><title>WebAdmin - Result</title></head>
<body>
<h3>Command succeeded</h3>
<% if (request.getAttribute("target") != null) { %><p><%= request.getParameter("command") %> <%= request.getAttribute("target") %></p><% } %>
<% if (request.getAttribute("result") != null) { %><p><%= request.getAttribute("result") %></p><% } %>
<p><a href="<%= back %>">Back</a></p>
</body>
</html>
