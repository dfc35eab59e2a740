<%@ page contentType="text/html; charset=UTF-8" %>
<%-- EJBEngineControlServlet (title=Control with a command, and its POST): the command's result (result). --%>
<html>
<head><title>JEUS WebAdmin - EJB engine</title></head>
<body>
<p><%= request.getAttribute("result") %></p>
<p><a href="/webadmin/servlets/EJBEngineControlServlet?target=ejb_engine&title=Config&node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&ejb_engine=<%= request.getParameter("ejb_engine") %>">EJB engine <%= request.getParameter("ejb_engine") %></a></p>
</body>
</html>
