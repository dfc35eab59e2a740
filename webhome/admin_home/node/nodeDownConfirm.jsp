<%@ page contentType="text/html; charset=UTF-8" %>
<%-- NodeControlServlet (POST command down with targetType node, or title=Control, subtitle=down, downStage=second):
     asks again before the node goes down, with the form (POST, command down, downStage second). --%>
<%
	String node = request.getParameter("node");
%>
<html>
<head><title>JEUS WebAdmin - Down the node</title></head>
<body>
<h3>Down node <%= node %>?</h3>
<form action="/webadmin/servlets/NodeControlServlet" method="post">
<input type="hidden" name="command" value="down"><input type="hidden" name="node" value="<%= node %>">
<input type="hidden" name="targetType" value="node"><input type="hidden" name="targetObject" value="<%= node %>">
<input type="hidden" name="downStage" value="second">
<input type="hidden" name="downAll" value="<%= request.getParameter("downAll") == null ? "false" : request.getParameter("downAll") %>">
<input type="submit" value="down">
</form>
</body>
</html>
