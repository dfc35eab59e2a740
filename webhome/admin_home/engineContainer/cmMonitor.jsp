<%@ page contentType="text/html; charset=UTF-8" import="jeus.connector.CMInfo" %>
<%-- EngineContainerControlServlet (target=cm, title=Monitor; cmsMonitor.jsp includes it for target=cms): the connector
     pools of the engine container (cmInfos, none while it does not run). --%>
<%
	String ec = request.getParameter("engineContainer");
	CMInfo[] cmInfos = (CMInfo[]) request.getAttribute("cmInfos");
%>
<html>
<head><title>WebAdmin - Connector pools</title></head>
<body>
<h3>Connector pools of <%= ec %></h3>
<table border="1">
<tr><th>Name</th><th>Max</th><th>Resizing period</th><th>Size</th><th>Idle</th><th>Waiting</th><th>Waiting time</th><th>Working</th></tr>
<%	for (int i = 0; cmInfos != null && i < cmInfos.length; i++) { %>
<tr><td><%= cmInfos[i].getName() %></td><td><%= cmInfos[i].getMax() %></td><td><%= cmInfos[i].getResizingPeriod() %></td><td><%= cmInfos[i].getSize() %></td>
<td><%= cmInfos[i].getIdle() %></td><td><%= cmInfos[i].isWaiting() %></td><td><%= cmInfos[i].getWaitingTime() %></td><td><%= cmInfos[i].isWorking() %></td></tr>
<%	} %>
</table>
</body>
</html>
