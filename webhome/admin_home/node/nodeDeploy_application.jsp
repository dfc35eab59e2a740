<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,java.util.Enumeration,java.util.Vector,java.util.Collection,java.util.Iterator" %>
<%-- NodeControlServlet (target=node, title=Deploy, subtitle=application): the EARs in the EAR home (earList), the
     engine containers to deploy to (allEngContainers with appType=old, nodeECMap with detailAction=actualDeploy), and
     the upload form (POST, multipart) that deploys an EAR to the checked containers (<node>__<container>__check). --%>
<%
	Hashtable earList = (Hashtable) request.getAttribute("earList");
	Vector allEngContainers = (Vector) request.getAttribute("allEngContainers");
	Hashtable nodeECMap = (Hashtable) request.getAttribute("nodeECMap");
	String node = request.getParameter("node");
	String deploy = "/webadmin/servlets/NodeControlServlet?target=node&title=Deploy&subtitle=application&node=" + node;
%>
<html>
<head><title>JEUS WebAdmin - Deploy an application</title></head>
<body>
<h3>Deploy an application</h3>
<% if (earList != null) { %>
<table border="1">
<tr><th>EAR in the EAR home</th><th>Size</th></tr>
<%	for (Enumeration e = earList.keys(); e.hasMoreElements();) {
		String ear = (String) e.nextElement(); %>
<tr><td><%= ear %></td><td><%= earList.get(ear) %></td></tr>
<%	} %>
</table>
<% } %>
<p><a href="<%= deploy %>&detailAction=actualDeploy">Deploy to engine containers</a> <a href="<%= deploy %>&appType=old">Deploy to one engine container</a></p>
<% if (allEngContainers != null || nodeECMap != null) { %>
<form action="/webadmin/servlets/NodeControlServlet" method="post" enctype="multipart/form-data">
<input type="hidden" name="subtitle" value="application"><input type="hidden" name="node" value="<%= node %>">
<% if (allEngContainers != null) { %>
<input type="hidden" name="appType" value="old">
Engine container <select name="engineContainer">
<%	for (int i = 0; i < allEngContainers.size(); i++) { %><option><%= allEngContainers.get(i) %></option><% } %>
</select><br>
<% } else {
	for (Enumeration e = nodeECMap.keys(); e.hasMoreElements();) {
		String n = (String) e.nextElement();
		Object containers = nodeECMap.get(n);
		for (Iterator i = containers instanceof Collection ? ((Collection) containers).iterator() : java.util.Collections.singleton(containers).iterator(); i.hasNext();) {
			String container = String.valueOf(i.next()); %>
<input type="checkbox" name="<%= n %>__<%= container %>__check" value="on"> <%= n %> <%= container %><br>
<%		}
	}
   } %>
EAR <input type="file" name="jar_path"><br>
Context group <input name="context_group_name"><br>
Register <input type="checkbox" name="registration" value="true"> fast deploy <input type="checkbox" name="fast_deploy" value="true"><br>
<input type="submit" value="deploy">
</form>
<% } %>
</body>
</html>
