<%@ page contentType="text/html; charset=UTF-8" import="jeus.jdbc.connectionpool.CPInfo" %>
<%-- EngineContainerControlServlet (target=cpj, title=Monitor; cpjsMonitor.jsp includes it for target=cpjs): the connection
     pools of the engine container (cpInfos, none while it does not run). --%>
<%
	String ec = request.getParameter("engineContainer");
	CPInfo[] cpInfos = (CPInfo[]) request.getAttribute("cpInfos");
%>
<html>
<head><title>WebAdmin - Connection pools</title></head>
<body>
<h3>Connection pools of <%= ec %></h3>
<table border="1">
<tr><th>Name</th><th>Min</th><th>Max</th><th>Step</th><th>Resizing period</th><th>Size</th><th>Idle</th><th>Waiting</th><th>Waiting time</th><th>Working</th></tr>
<%	for (int i = 0; cpInfos != null && i < cpInfos.length; i++) { %>
<tr><td><%= cpInfos[i].getName() %></td><td><%= cpInfos[i].getMin() %></td><td><%= cpInfos[i].getMax() %></td><td><%= cpInfos[i].getStep() %></td>
<td><%= cpInfos[i].getResizingPeriod() %></td><td><%= cpInfos[i].getSize() %></td><td><%= cpInfos[i].getIdle() %></td>
<td><%= cpInfos[i].isWaiting() %></td><td><%= cpInfos[i].getWaitingTime() %></td><td><%= cpInfos[i].isWorking() %></td></tr>
<%	} %>
</table>
</body>
</html>
