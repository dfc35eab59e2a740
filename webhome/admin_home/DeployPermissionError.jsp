<%@ page contentType="text/html; charset=UTF-8" %>
<%-- NodeControlServlet (title=Deploy): the user may deploy to no engine or engine container. --%>
<html>
<head><title>JEUS WebAdmin - Permission</title></head>
<body>
<h3>Permission denied</h3>
<p>User <%= session.getAttribute("logingName") %> may deploy to no engine or engine container.</p>
</body>
</html>
