<%@ page contentType="text/html; charset=UTF-8" %>
<%-- NodeControlServlet (title=Control of target node or system, and its POST commands boot, down, start, exit,
     bind and Node Append): the command succeeded; target names what it acted on where the command sets it. --%>
<%
	Object target = request.getAttribute("target");
	String node = request.getParameter("node");
	String subtitle = request.getParameter("subtitle");
%>
<html>
<head><title>JEUS WebAdmin - Result</title></head>
<body>
<h3>Result</h3>
<p><%= request.getParameter("command") != null ? "The command " + request.getParameter("command") : "The change" %><%= target != null ? " on " + target : "" %> succeeded.</p>
<% if ("system".equals(request.getParameter("target"))) { %>
<p><a href="/webadmin/servlets/NodeControlServlet?target=system&title=Config<%= subtitle != null ? "&subtitle=" + subtitle : "" %>">Back</a></p>
<% } else if (node != null) { %>
<p><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Config&node=<%= node %><%= subtitle != null && request.getParameter("title") != null ? "&subtitle=" + subtitle : "" %>">Back</a></p>
<% } %>
</body>
</html>
