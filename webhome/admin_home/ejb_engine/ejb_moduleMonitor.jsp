<%@ page contentType="text/html; charset=UTF-8" import="jeus.tool.admin.ui.EJBContainerTableModel" %>
<%-- EJBEngineControlServlet (target=ejb_module, title=Monitor): the beans of the module ejb_module (model). --%>
<%
	EJBContainerTableModel model = (EJBContainerTableModel) request.getAttribute("model");
%>
<html>
<head><title>JEUS WebAdmin - EJB module monitor</title></head>
<body>
<h3>EJB module <%= request.getParameter("ejb_module") %></h3>
<table border="1">
<tr><%	for (int c = 0; c < model.getColumnCount(); c++) { %><th><%= model.getColumnName(c) %></th><% } %></tr>
<%	for (int r = 0; r < model.getRowCount(); r++) { %>
<tr><%		for (int c = 0; c < model.getColumnCount(); c++) { %><td><%= model.getValueAt(r, c) %></td><% } %></tr>
<%	} %>
</table>
</body>
</html>
