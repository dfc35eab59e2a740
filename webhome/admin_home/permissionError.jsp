<%@ page contentType="text/html; charset=UTF-8" %>
<%-- NodeControlServlet (add or clone an engine container, append a node): the user may not do this. --%>
<html>
<head><title>JEUS WebAdmin - Permission</title></head>
<body>
<h3>Permission denied</h3>
<p>User <%= session.getAttribute("logingName") %> has no permission for this command.</p>
</body>
</html>
