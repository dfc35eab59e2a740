<%@ page contentType="text/html; charset=UTF-8" import="jeus.jdbc.connectionpool.CPInfo" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Control, subtitle=cpjs): the container's connection pools
     (cpInfos) and the form of their commands (POST, subtitle=cpjs: cpName, cpCommand, and user and password for Update). --%>
<%
	String ec = request.getParameter("engineContainer");
	CPInfo[] cpInfos = (CPInfo[]) request.getAttribute("cpInfos");
%>
<html>
<head><title>WebAdmin - Connection pools</title></head>
<body>
<h3>Connection pools of <%= ec %></h3>
<table border="1">
<tr><th>Name</th><th>Min</th><th>Max</th><th>Step</th><th>Size</th><th>Idle</th><th>Waiting</th><th>Working</th></tr>
<%	for (int i = 0; cpInfos != null && i < cpInfos.length; i++) { %>
<tr><td><%= cpInfos[i].getName() %></td><td><%= cpInfos[i].getMin() %></td><td><%= cpInfos[i].getMax() %></td><td><%= cpInfos[i].getStep() %></td>
<td><%= cpInfos[i].getSize() %></td><td><%= cpInfos[i].getIdle() %></td><td><%= cpInfos[i].isWaiting() %></td><td><%= cpInfos[i].isWorking() %></td></tr>
<%	} %>
</table>
<form method="post" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="subtitle" value="cpjs"><input type="hidden" name="node" value="<%= request.getParameter("node") %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
Pool <input name="cpName">
<select name="cpCommand"><option>Enable</option><option>Disable</option><option>Shrink</option><option>Resync</option><option>Update</option></select>
User <input name="user"> Password <input type="password" name="password">
<input type="submit" value="Apply">
</form>
</body>
</html>
