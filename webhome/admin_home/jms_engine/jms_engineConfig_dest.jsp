<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList,jeus.descriptor.jms.JMSDescriptor,jeus.descriptor.jms.DestinationDescriptor" %>
<%-- JMSEngineControlServlet (title=Config, target=jms_engine and subtitle=dest, or target=destinations): the destinations
     of descriptor, and the forms of title=Control, subtitle=dest, command=add/modify/delete. --%>
<%
	JMSDescriptor descriptor = (JMSDescriptor) request.getAttribute("descriptor");
	ArrayList dests = descriptor.getDestinations();
	String hidden = "<input type=\"hidden\" name=\"target\" value=\"jms_engine\"><input type=\"hidden\" name=\"title\" value=\"Control\">"
		+ "<input type=\"hidden\" name=\"subtitle\" value=\"dest\">"
		+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
		+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
		+ "<input type=\"hidden\" name=\"jms_engine\" value=\"" + request.getParameter("jms_engine") + "\">";
%>
<html>
<head><title>JEUS WebAdmin - JMS destinations</title></head>
<body>
<h3>JMS engine <%= request.getParameter("jms_engine") %>: destinations</h3>
<table border="1">
<tr><th>Name</th><th>Type</th><th>JNDI name</th><th></th></tr>
<%	for (int i = 0; i < dests.size(); i++) {
		DestinationDescriptor dest = (DestinationDescriptor) dests.get(i); %>
<tr><form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %><input type="hidden" name="row" value="<%= i %>"><input type="hidden" name="name" value="<%= dest.getName() %>">
<td><%= dest.getName() %></td>
<td><select name="type"><option<%= dest.getType() == 2 ? "" : " selected" %>>Queue</option><option<%= dest.getType() == 2 ? " selected" : "" %>>Topic</option></select></td>
<td><input name="jndiName" value="<%= dest.getJNDIName() == null ? "" : dest.getJNDIName() %>"></td>
<td><button name="command" value="modify">Modify</button> <button name="command" value="delete">Delete</button></td></form></tr>
<%	} %>
<tr><form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %>
<td><input name="name"></td><td><select name="type"><option>Queue</option><option>Topic</option></select></td>
<td><input name="jndiName"></td><td><button name="command" value="add">Add</button></td></form></tr>
</table>
</body>
</html>
