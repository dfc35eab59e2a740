<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,java.util.Hashtable" %>
<%-- WEBEngineControlServlet (target=connector, title=Monitor): the threads of a listener's pools in the running
     engine (threadInfo: thread pool id -> thread states). --%>
<%
	Hashtable threads = (Hashtable) request.getAttribute("threadInfo");
	String connector = request.getParameter("connector");
	Vector states = (Vector) threads.get(connector);
%>
<html>
<head><title>JEUS WebAdmin - Listener</title></head>
<body>
<h3>Listener <%= connector %></h3>
<% if (states == null) { %>
<p>The engine has no thread pool <%= connector %>.</p>
<% } else { %>
<table border="1">
<tr><th>Thread</th><th>State</th></tr>
<%	for (int i = 0; i < states.size(); i++) { %>
<tr><td><%= i %></td><td><%= states.get(i) %></td></tr>
<%	} %>
</table>
<% } %>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= request.getParameter("servlet_engine") %>&target=servlet_engine&title=Monitor">Servlet engine</a></p>
</body>
</html>
