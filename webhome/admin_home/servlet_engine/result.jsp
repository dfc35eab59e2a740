<%@ page contentType="text/html; charset=UTF-8" %>
<%-- WEBEngineControlServlet: the result of a change (result) of the engine's configuration (title=Control,
     target=context with command=modify) or of a command to the running engine (POST). --%>
<%
	String query = "node=" + request.getParameter("node") + "&engineContainer=" + request.getParameter("engineContainer")
			+ "&servlet_engine=" + request.getParameter("servlet_engine");
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<p><%= String.valueOf(request.getAttribute("result")).replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></p>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=servlet_engine&title=Config">Configuration</a> |
<a href="/webadmin/servlets/WEBEngineControlServlet?<%= query %>&target=servlet_engine&title=Control">Control</a></p>
</body>
</html>
