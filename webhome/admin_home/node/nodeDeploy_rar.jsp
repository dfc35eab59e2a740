<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,java.util.Enumeration" %>
<%-- NodeControlServlet (target=node, title=Deploy, subtitle=rar): the nodes a resource adapter can go to (allGroups). --%>
<%
	Hashtable allGroups = (Hashtable) request.getAttribute("allGroups");
%>
<html>
<head><title>JEUS WebAdmin - Resource adapters</title></head>
<body>
<h3>Nodes for resource adapters</h3>
<ul>
<%	if (allGroups != null) {
		for (Enumeration e = allGroups.keys(); e.hasMoreElements();) { %>
<li><%= e.nextElement() %></li>
<%		}
	} %>
</ul>
</body>
</html>
