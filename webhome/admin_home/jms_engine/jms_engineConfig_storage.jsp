<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList,jeus.descriptor.jms.JMSDescriptor,jeus.descriptor.jms.FileStorageDescriptor" %>
<%-- JMSEngineControlServlet (target=jms_engine, title=Config, subtitle=storage): the storage of descriptor (a data source,
     a file storage path and its file units), and the forms of title=Control, subtitle=storage (type=dataSourceName,
     notUsed or fileStorage; command=add/modify/delete). --%>
<%
	JMSDescriptor descriptor = (JMSDescriptor) request.getAttribute("descriptor");
	ArrayList units = descriptor.getFileStorageDescriptor();
	String[] fileTypes = { "", "Message", "Consumer", "Deliver" };
	String hidden = "<input type=\"hidden\" name=\"target\" value=\"jms_engine\"><input type=\"hidden\" name=\"title\" value=\"Control\">"
		+ "<input type=\"hidden\" name=\"subtitle\" value=\"storage\">"
		+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
		+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
		+ "<input type=\"hidden\" name=\"jms_engine\" value=\"" + request.getParameter("jms_engine") + "\">";
%>
<html>
<head><title>JEUS WebAdmin - JMS storage</title></head>
<body>
<h3>JMS engine <%= request.getParameter("jms_engine") %>: storage</h3>
<form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %>
<input type="hidden" name="type" value="dataSourceName"><input type="hidden" name="command" value="modify">
Data source <input name="dataSourceName" value="<%= descriptor.getDBExportName() == null ? "" : descriptor.getDBExportName() %>">
<input type="submit" value="Modify">
</form>
<form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %>
<input type="hidden" name="type" value="fileStorage"><input type="hidden" name="command" value="modify">
File storage path <input name="filePath" value="<%= descriptor.getStoragePath() == null ? "" : descriptor.getStoragePath() %>">
<input type="submit" value="Modify">
</form>
<form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %>
<input type="hidden" name="type" value="notUsed"><input type="hidden" name="command" value="modify">
<input type="submit" value="No storage">
</form>
<h4>File units</h4>
<table border="1">
<tr><th>File type</th><th>Files</th><th>Initial capacity</th><th>Min hole number</th><th>Packing rate</th><th></th></tr>
<%	for (int i = 0; i < units.size(); i++) {
		FileStorageDescriptor unit = (FileStorageDescriptor) units.get(i); %>
<tr><td><%= unit.getType() > 0 && unit.getType() < fileTypes.length ? fileTypes[unit.getType()] : String.valueOf(unit.getType()) %></td><td><%= unit.getFilesCount() %></td>
<td><%= unit.getFilesInitCap() %></td><td><%= unit.getFilesMinHoleNumber() %></td><td><%= unit.getFilesPackingRate() %></td>
<td><form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %><input type="hidden" name="type" value="fileStorage"><input type="hidden" name="row" value="<%= i %>"><button name="command" value="delete">Delete</button></form></td></tr>
<%	} %>
<tr><form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %><input type="hidden" name="type" value="fileStorage"><input type="hidden" name="path" value="">
<td><select name="fileType"><option>Message</option><option>Consumer</option><option>Deliver</option></select></td>
<td><input name="fileCount"></td><td><input name="initCapacity"></td><td><input name="minHoleNum"></td><td><input name="packingRate"></td>
<td><button name="command" value="add">Add</button></td></form></tr>
</table>
</body>
</html>
