<%@ page contentType="text/html; charset=UTF-8" %>
<%-- NodeControlServlet (target=node, title=Control, subtitle=boot): the form (POST, command boot) that boots a node
     that is not booted. --%>
<html>
<head><title>JEUS WebAdmin - Boot</title></head>
<body>
<h3>Boot node <%= request.getParameter("node") %></h3>
<form action="/webadmin/servlets/NodeControlServlet" method="post">
<input type="hidden" name="command" value="boot"><input type="hidden" name="node" value="<%= request.getParameter("node") %>">
Configuration <select name="configFileType"><option>xml</option><option>ser</option></select>
dynamic <input type="checkbox" name="bootMode" value="dynamic">
<input type="submit" value="boot">
</form>
</body>
</html>
