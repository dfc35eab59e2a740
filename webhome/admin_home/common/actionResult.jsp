<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ActionControlServlet: the command done (node boot, down, downall; engineGroup, engineContainer or engine down;
     engineContainer clone, which sets name, the new container, and hasServletOrJms). --%>
<%
	String node = request.getParameter("node");
	Object name = request.getAttribute("name");
	if (name == null)
		name = request.getParameter("name");
%>
<html>
<head><title>JEUS WebAdmin - Result</title></head>
<body>
<h3>Result</h3>
<p>The command <%= request.getParameter("command") %> on <%= request.getParameter("target") %> <%= name != null ? name : node %> is done.</p>
<% if (request.getAttribute("hasServletOrJms") != null) { %>
<p><%= request.getAttribute("hasServletOrJms") %></p>
<% } %>
<% if (node != null) { %>
<p><a href="/webadmin/servlets/NodeControlServlet?target=node&title=Config&node=<%= node %>">Node <%= node %></a></p>
<% } %>
</body>
</html>
