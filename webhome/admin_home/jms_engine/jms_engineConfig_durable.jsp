<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList,jeus.descriptor.jms.JMSDescriptor,jeus.descriptor.jms.DurableSubscriberDescriptor" %>
<%-- JMSEngineControlServlet (target=jms_engine, title=Config, subtitle=durable): the durable subscribers of descriptor,
     and the forms of title=Control, subtitle=durable, command=add/modify/delete. --%>
<%
	JMSDescriptor descriptor = (JMSDescriptor) request.getAttribute("descriptor");
	ArrayList durables = descriptor.getDurableSubscriber();
	String hidden = "<input type=\"hidden\" name=\"target\" value=\"jms_engine\"><input type=\"hidden\" name=\"title\" value=\"Control\">"
		+ "<input type=\"hidden\" name=\"subtitle\" value=\"durable\">"
		+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
		+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
		+ "<input type=\"hidden\" name=\"jms_engine\" value=\"" + request.getParameter("jms_engine") + "\">";
%>
<html>
<head><title>JEUS WebAdmin - JMS durable subscribers</title></head>
<body>
<h3>JMS engine <%= request.getParameter("jms_engine") %>: durable subscribers</h3>
<table border="1">
<tr><th>Name</th><th>Client ID</th><th>Message selector</th><th>Destination</th><th></th></tr>
<%	for (int i = 0; i <= durables.size(); i++) {
		DurableSubscriberDescriptor durable = i < durables.size() ? (DurableSubscriberDescriptor) durables.get(i) : new DurableSubscriberDescriptor(); %>
<tr><form method="get" action="/webadmin/servlets/JMSEngineControlServlet"><%= hidden %>
<%		if (i < durables.size()) { %><input type="hidden" name="row" value="<%= i %>"><input type="hidden" name="name" value="<%= durable.getName() %>"><td><%= durable.getName() %></td>
<%		} else { %><td><input name="name"></td><% } %>
<td><input name="clientID" value="<%= durable.getClientID() == null ? "" : durable.getClientID() %>"></td>
<td><input name="msgSelector" value="<%= durable.getSelector() == null ? "" : durable.getSelector() %>"></td>
<td><input name="destName" value="<%= durable.getDestinationName() == null ? "" : durable.getDestinationName() %>"></td>
<%		if (i < durables.size()) { %><td><button name="command" value="modify">Modify</button> <button name="command" value="delete">Delete</button></td>
<%		} else { %><td><button name="command" value="add">Add</button></td><% } %>
</form></tr>
<%	} %>
</table>
</body>
</html>
