<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,java.util.Enumeration" %>
<%-- NodeControlServlet (target=node, title=Deploy, subtitle=appclient): the nodes (allGroups), and the upload form
     (POST, multipart) that deploys an application client to the checked nodes (<node>__appclient__check). --%>
<%
	Hashtable allGroups = (Hashtable) request.getAttribute("allGroups");
%>
<html>
<head><title>JEUS WebAdmin - Deploy an application client</title></head>
<body>
<h3>Deploy an application client</h3>
<form action="/webadmin/servlets/NodeControlServlet" method="post" enctype="multipart/form-data">
<input type="hidden" name="subtitle" value="appclient">
<%	if (allGroups != null) {
		for (Enumeration e = allGroups.keys(); e.hasMoreElements();) {
			String group = (String) e.nextElement(); %>
<input type="checkbox" name="<%= group %>__appclient__check" value="on"> <%= group %><br>
<%		}
	} %>
Client JAR <input type="file" name="jar_path"><br>
jeus-client-dd.xml <input type="file" name="jeus_dd_path"><br>
<input type="submit" value="deploy">
</form>
</body>
</html>
