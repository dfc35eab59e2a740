<%@ page contentType="text/html; charset=UTF-8" import="javax.naming.InitialContext,javax.naming.NameClassPair,javax.naming.NamingEnumeration" %>
<%-- ContentInitServlet (title=jndiSystemTree): the names that the node's naming server binds at its root. --%>
<html>
<head><title>WebAdmin - JNDI</title></head>
<body>
<h3>JNDI</h3>
<ul>
<%	try {
		for (NamingEnumeration e = new InitialContext().list(""); e.hasMore();) {
			NameClassPair pair = (NameClassPair) e.next(); %>
<li><a href="/webadmin/servlets/ContentInitServlet?title=jndiTree&jndiName=<%= pair.getName() %>"><%= pair.getName() %></a> (<%= pair.getClassName() %>)</li>
<%		}
	} catch (Exception e) { %>
<li><%= e %></li>
<%	} %>
</ul>
</body>
</html>
