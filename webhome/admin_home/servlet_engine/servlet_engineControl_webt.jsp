<%@ page contentType="text/html; charset=UTF-8" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Control, subtitle=webt): the branch puts nothing of its own in
     the request; the page leads back to the engine. --%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= request.getParameter("servlet_engine") %>: WebtoB connection pools</h3>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= request.getParameter("servlet_engine") %>&target=servlet_engine&title=Control">Servlet engine</a></p>
</body>
</html>
