<%@ page contentType="text/html; charset=UTF-8" %>
<%-- JMSEngineControlServlet (title=Control): the command's result (result). --%>
<html>
<head><title>JEUS WebAdmin - JMS engine</title></head>
<body>
<p><%= request.getAttribute("result") %></p>
<p><a href="/webadmin/servlets/JMSEngineControlServlet?target=jms_engine&title=Config&node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&jms_engine=<%= request.getParameter("jms_engine") %><%= request.getParameter("subtitle") == null ? "" : "&subtitle=" + request.getParameter("subtitle") %>">JMS engine <%= request.getParameter("jms_engine") %></a></p>
</body>
</html>
