<%@ page contentType="text/html; charset=UTF-8" %>
<%-- EJBEngineControlServlet (target=ejb_engine, title=Control, subtitle=deploy, no command): the servlet puts nothing
     for it and its POST with subtitle=deploy does nothing; the engine's control page. --%>
<html>
<head><title>JEUS WebAdmin - EJB engine deploy</title></head>
<body>
<h3>EJB engine <%= request.getParameter("ejb_engine") %>: deploy</h3>
<p><a href="/webadmin/servlets/EJBEngineControlServlet?target=ejb_engine&title=Control&node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&ejb_engine=<%= request.getParameter("ejb_engine") %>">Control</a></p>
</body>
</html>
