<%@ page contentType="text/html; charset=UTF-8" %>
<%-- NodeControlServlet (target=node, title=Deploy, command=webDeploy): the kinds of module to deploy. --%>
<%
	String deploy = "/webadmin/servlets/NodeControlServlet?target=node&title=Deploy&node=" + request.getParameter("node") + "&subtitle=";
%>
<html>
<head><title>JEUS WebAdmin - Deploy</title></head>
<body>
<h3>Deploy</h3>
<ul>
<li><a href="<%= deploy %>servlet">Web module</a></li>
<li><a href="<%= deploy %>ejb">EJB module</a></li>
<li><a href="<%= deploy %>application">Application</a></li>
<li><a href="<%= deploy %>appclient">Application client</a></li>
<li><a href="<%= deploy %>rar">Resource adapter</a></li>
</ul>
</body>
</html>
