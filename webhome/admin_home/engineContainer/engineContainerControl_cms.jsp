<%@ page contentType="text/html; charset=UTF-8" import="jeus.connector.CMInfo" %>
<%-- EngineContainerControlServlet (target=engineContainer, title=Control, subtitle=cms): the container's connector pools
     (cmInfos) and the form of their commands (POST, subtitle=cms: cmName, cmCommand). --%>
<%
	String ec = request.getParameter("engineContainer");
	CMInfo[] cmInfos = (CMInfo[]) request.getAttribute("cmInfos");
%>
<html>
<head><title>WebAdmin - Connector pools</title></head>
<body>
<h3>Connector pools of <%= ec %></h3>
<table border="1">
<tr><th>Name</th><th>Max</th><th>Size</th><th>Idle</th><th>Waiting</th><th>Working</th></tr>
<%	for (int i = 0; cmInfos != null && i < cmInfos.length; i++) { %>
<tr><td><%= cmInfos[i].getName() %></td><td><%= cmInfos[i].getMax() %></td><td><%= cmInfos[i].getSize() %></td>
<td><%= cmInfos[i].getIdle() %></td><td><%= cmInfos[i].isWaiting() %></td><td><%= cmInfos[i].isWorking() %></td></tr>
<%	} %>
</table>
<form method="post" action="/webadmin/servlets/EngineContainerControlServlet">
<input type="hidden" name="subtitle" value="cms"><input type="hidden" name="node" value="<%= request.getParameter("node") %>"><input type="hidden" name="engineContainer" value="<%= ec %>">
Pool <input name="cmName">
<select name="cmCommand"><option>Enable</option><option>Disable</option><option>Shrink</option><option>Resync</option></select>
<input type="submit" value="Apply">
</form>
</body>
</html>
