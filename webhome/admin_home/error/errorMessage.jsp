<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The servlets' error page: the message (error) and the page to go back to (errorLink; "login" is the login page). --%>
<%
	String error = String.valueOf(request.getAttribute("error")).replaceAll("&", "&amp;").replaceAll("<", "&lt;");
	String link = (String) request.getAttribute("errorLink");
	if ("login".equals(link))
		link = "/webadmin/login.jsp";
%>
<html>
<head><title>JEUS WebAdmin Error</title></head>
<body>
<h3>Error</h3>
<p><%= error %></p>
<% if (link != null) { %><p><a href="<%= link %>">Back</a></p><% } %>
</body>
</html>
