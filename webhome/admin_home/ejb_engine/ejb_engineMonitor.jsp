<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.admin.ui.EJBContainerTableModel,jeus.tool.common.StatusMonitorValue" %>
<%-- EJBEngineControlServlet (target=ejb_engine, title=Monitor): the engine's status (status), memory (totalMem,
     freeMem) and its beans (model). --%>
<%
	StatusMonitorValue status = (StatusMonitorValue) request.getAttribute("status");
	EJBContainerTableModel model = (EJBContainerTableModel) request.getAttribute("model");
%>
<html>
<head><title>JEUS WebAdmin - EJB engine monitor</title></head>
<body>
<h3>EJB engine <%= request.getParameter("ejb_engine") %>: <%= status.getStatusString() %></h3>
<p>Memory: <%= request.getAttribute("freeMem") %> free of <%= request.getAttribute("totalMem") %></p>
<table border="1">
<tr><%	for (int c = 0; c < model.getColumnCount(); c++) { %><th><%= model.getColumnName(c) %></th><% } %></tr>
<%	for (int r = 0; r < model.getRowCount(); r++) { %>
<tr><%		for (int c = 0; c < model.getColumnCount(); c++) { %><td><%= model.getValueAt(r, c) %></td><% } %></tr>
<%	} %>
</table>
</body>
</html>
