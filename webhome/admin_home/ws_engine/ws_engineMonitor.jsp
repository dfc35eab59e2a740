<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.common.StatusMonitorValue,jeus.webserver.NodeDescriptor,jeus.webserver.SvrDescriptor" %>
<%-- WebtobEngineControlServlet (target=ws_engine, title=Monitor): the engine's status (status) and, while it runs, its
     WebtoB node (nodeInfo) and servers (SvrInfo). --%>
<%
	StatusMonitorValue status = (StatusMonitorValue) request.getAttribute("status");
	NodeDescriptor node = (NodeDescriptor) request.getAttribute("nodeInfo");
	SvrDescriptor[] svrs = (SvrDescriptor[]) request.getAttribute("SvrInfo");
%>
<html>
<head><title>JEUS WebAdmin - WebtoB engine monitor</title></head>
<body>
<h3>WebtoB engine <%= request.getParameter("ws_engine") %>: <%= status.getStatusString() %></h3>
<% if (node != null) { %>
<table border="1">
<tr><td>Node</td><td><%= node.getNodeName() %></td></tr>
<tr><td>Port</td><td><%= node.getPort() %></td></tr>
<tr><td>JSV port</td><td><%= node.getJsvPort() %></td></tr>
<tr><td>HTH count</td><td><%= node.getHthCount() %></td></tr>
<tr><td>SSL</td><td><%= node.getSslFlag() %></td></tr>
</table>
<% } %>
<% if (svrs != null) { %>
<table border="1">
<tr><th>Server</th><th>Status</th><th>Min proc</th><th>Max proc</th><th>Count</th><th>Average</th></tr>
<%	for (int i = 0; i < svrs.length; i++) { %>
<tr><td><%= svrs[i].getSvrName() %></td><td><%= svrs[i].getStatus() %></td><td><%= svrs[i].getMinProc() %></td><td><%= svrs[i].getMaxProc() %></td><td><%= svrs[i].getCount() %></td><td><%= svrs[i].getAvg() %></td></tr>
<%	} %>
</table>
<% } %>
</body>
</html>
