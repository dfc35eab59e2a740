<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ActionControlServlet (multipart POST command=deploy) redirects here once the archive is uploaded: the deploy
     itself runs on ActionControlServlet?command=deploy&target=application. --%>
<html>
<head><title>JEUS WebAdmin - Deploy</title></head>
<body>
<h3>Deploy</h3>
<p>The archive is uploaded.</p>
<form method="get" action="/webadmin/servlets/ActionControlServlet">
<input type="hidden" name="command" value="<%= request.getParameter("command") %>">
<input type="hidden" name="target" value="<%= request.getParameter("target") %>">
<input type="submit" value="Deploy">
</form>
</body>
</html>
