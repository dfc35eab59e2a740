<%@ page contentType="text/html; charset=UTF-8" %>
<%-- WebtobEngineControlServlet (title=Control): the servlet puts no result; the command it was given. --%>
<html>
<head><title>JEUS WebAdmin - WebtoB engine</title></head>
<body>
<p>Command[<%= request.getParameter("command") %>] on WebtoB engine <%= request.getParameter("ws_engine") %></p>
</body>
</html>
