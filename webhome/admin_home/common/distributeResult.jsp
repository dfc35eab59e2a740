<%@ page contentType="text/html; charset=UTF-8" %>
<%-- WEBDistributeServlet and StatusThresholdServlet (POST): the result of the distribution (result). --%>
<html>
<head><title>JEUS WebAdmin - Distribute</title></head>
<body>
<h3>Distribute</h3>
<p><%= request.getAttribute("result") %></p>
</body>
</html>
