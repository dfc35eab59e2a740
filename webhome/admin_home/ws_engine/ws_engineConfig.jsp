<%@ page contentType="text/html; charset=UTF-8" %>
<%-- WebtobEngineControlServlet (target=ws_engine, title=Config): the servlet puts nothing for it; the engine's name and its monitor. --%>
<html>
<head><title>JEUS WebAdmin - WebtoB engine</title></head>
<body>
<h3>WebtoB engine <%= request.getParameter("ws_engine") %></h3>
<p><a href="/webadmin/servlets/WebtobEngineControlServlet?target=ws_engine&title=Monitor&node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&ws_engine=<%= request.getParameter("ws_engine") %>">Monitor</a></p>
</body>
</html>
