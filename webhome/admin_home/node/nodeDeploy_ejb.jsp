<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,java.util.Enumeration,java.util.Collection,java.util.Iterator,java.util.Vector" %>
<%-- NodeControlServlet (target=node, title=Deploy, subtitle=ejb): the EJB engines of each node (allEngList)
     and those running (allRunningEngList), and the upload form (POST, multipart) that deploys an EJB module to the checked
     engines (<node>__<engine>__check). --%>
<%
	Hashtable allEngList = (Hashtable) request.getAttribute("allEngList");
	Vector running = (Vector) request.getAttribute("allRunningEngList");
%>
<html>
<head><title>JEUS WebAdmin - Deploy an EJB module</title></head>
<body>
<h3>Deploy an EJB module</h3>
<form action="/webadmin/servlets/NodeControlServlet" method="post" enctype="multipart/form-data">
<input type="hidden" name="subtitle" value="ejb"><input type="hidden" name="node" value="<%= request.getParameter("node") %>">
<table border="1">
<tr><th>Node</th><th>EJB engines</th></tr>
<%	if (allEngList != null) {
		for (Enumeration e = allEngList.keys(); e.hasMoreElements();) {
			String node = (String) e.nextElement(); %>
<tr><td><%= node %></td><td>
<%			for (Iterator i = ((Collection) allEngList.get(node)).iterator(); i.hasNext();) {
				String engine = (String) i.next(); %>
<input type="checkbox" name="<%= node %>__<%= engine %>__check" value="on"> <%= engine %><%= running != null && running.contains(engine) ? " (running)" : "" %><br>
<%			} %>
</td></tr>
<%		}
	} %>
</table>
<table>
<tr><td>EJB JAR</td><td><input type="file" name="jar_path"></td></tr>
<tr><td>jeus-ejb-dd.xml (else the JAR's)</td><td><input type="file" name="jeus_dd_path"></td></tr>
<tr><td>Deploy at once (else only transfer)</td><td><input type="checkbox" name="deployMode" value="run_deploy" checked></td></tr>
<tr><td>Register the module</td><td><input type="checkbox" name="registration" value="true"></td></tr>
</table>
<input type="submit" value="deploy">
</form>
</body>
</html>
