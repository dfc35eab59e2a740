<%@ page contentType="text/html; charset=UTF-8" %>
<%-- LoginServlet's page after a login: the session holds the user (logingName, isAdmin). --%>
<html>
<head><title>JEUS WebAdmin</title></head>
<body>
<h3>JEUS WebAdmin</h3>
<p>User: <%= session.getAttribute("logingName") %> (administrator: <%= session.getAttribute("isAdmin") %>)</p>
<p><a href="/webadmin/servlets/ContentInitServlet?title=Init">Node and engines</a></p>
</body>
</html>
