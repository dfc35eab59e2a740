<%@ page contentType="text/html; charset=UTF-8" %>
<%-- WEBEngineControlServlet (target=context_group, title=cg_config_modify): the result (result) of a change of a
     context group in the engine's WEBMain.xml. --%>
<%
	String subtitle = request.getParameter("subtitle");
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<p><%= String.valueOf(request.getAttribute("result")).replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></p>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= request.getParameter("servlet_engine") %>&target=context_group&title=Config&context_group=<%= request.getParameter("context_group") %><%= "allowedServer".equals(subtitle) || "backupServer".equals(subtitle) ? "&subtitle=connector" : subtitle == null ? "" : "&subtitle=" + subtitle %>">Context group <%= request.getParameter("context_group") %></a></p>
</body>
</html>
