<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ActionControlServlet (command=undeploy, target=application, confirmed) and EARModuleDisplayServlet (command=undeploy):
     the application (ear_name) undeployed from its targets (targetString). --%>
<html>
<head><title>JEUS WebAdmin - Undeploy</title></head>
<body>
<h3>Undeploy</h3>
<p>The application <%= request.getParameter("ear_name") %> is undeployed from <%= request.getAttribute("targetString") %>.</p>
<p><a href="/webadmin/servlets/NodeControlServlet?title=Deploy&subtitle=application&target=node">Deploy</a></p>
</body>
</html>
