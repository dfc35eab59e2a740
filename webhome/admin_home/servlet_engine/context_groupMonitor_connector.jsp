<%@ page contentType="text/html; charset=UTF-8" import="jeus.servlet.common.*" %>
<%-- WEBEngineControlServlet (target=servlet_listeners, title=Monitor): the listeners of the running engine's context
     groups (containerInfo), or of the one context group named. --%>
<%
	WebContainerInfo info = (WebContainerInfo) request.getAttribute("containerInfo");
	String group = request.getParameter("context_group");
	ContextGroupInfo[] groups = info.getContextGroupInfo();
%>
<html>
<head><title>JEUS WebAdmin - Listeners</title></head>
<body>
<h3>Listeners of <%= request.getParameter("servlet_engine") %></h3>
<table border="1">
<tr><th>Context group</th><th>Listener</th><th>Type</th><th>Port</th><th>Current threads</th><th>Free threads</th><th>Max threads</th><th>Waiting</th></tr>
<%	for (int g = 0; groups != null && g < groups.length; g++) {
		if (group != null && !group.equals(groups[g].getContextGroupName()))
			continue;
		ConnectorInfo[] connectors = groups[g].getConnectorInfo();
		for (int c = 0; connectors != null && c < connectors.length; c++) { %>
<tr><td><%= groups[g].getContextGroupName() %></td><td><%= connectors[c].getListenerId() %></td><td><%= connectors[c].getListenerType() %></td>
<td><%= connectors[c].getListenPort() %></td><td><%= connectors[c].getCurrentThreadNum() %></td><td><%= connectors[c].getFreeThreadNum() %></td>
<td><%= connectors[c].getMaxThreadNum() %></td><td><%= connectors[c].getWaitQueueCount() %></td></tr>
<%		}
	} %>
</table>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= request.getParameter("servlet_engine") %>&target=servlet_engine&title=Monitor">Servlet engine</a></p>
</body>
</html>
