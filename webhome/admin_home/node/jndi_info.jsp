<%@ page contentType="text/html; charset=UTF-8" import="javax.naming.Context,javax.naming.InitialContext,javax.naming.NameClassPair,javax.naming.NamingEnumeration" %>
<%-- ContentInitServlet (title=jndiTree): what the node's naming server binds under jndiName, and the names below it. --%>
<%
	String jndiName = (String) request.getAttribute("jndiName");
	Object bound = null;
	String error = null;
	try {
		bound = new InitialContext().lookup(jndiName == null ? "" : jndiName);
	} catch (Exception e) {
		error = e.toString();
	}
%>
<html>
<head><title>WebAdmin - JNDI</title></head>
<body>
<h3>JNDI name <%= jndiName %></h3>
<% if (error != null) { %>
<p><%= error %></p>
<% } else { %>
<table border="1">
<tr><td>Class</td><td><%= bound == null ? null : bound.getClass().getName() %></td></tr>
<tr><td>Value</td><td><%= bound %></td></tr>
</table>
<%	if (bound instanceof Context) { %>
<ul>
<%		for (NamingEnumeration e = ((Context) bound).list(""); e.hasMore();) {
			NameClassPair pair = (NameClassPair) e.next(); %>
<li><a href="/webadmin/servlets/ContentInitServlet?title=jndiTree&jndiName=<%= jndiName == null || jndiName.length() == 0 ? pair.getName() : jndiName + "/" + pair.getName() %>"><%= pair.getName() %></a> (<%= pair.getClassName() %>)</li>
<%		} %>
</ul>
<%	}
   } %>
</body>
</html>
