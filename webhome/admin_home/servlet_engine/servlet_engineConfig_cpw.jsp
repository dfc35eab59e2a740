<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,java.util.Vector,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=servlet_engine, title=Config, subtitle=cpw, and subtitle=listenerId after its
     change): the engine's DB connection pools (webContainer); the pool forms go to title=Control, subtitle=cpw
     (add, modify, delete), the listener id forms to title=Config, subtitle=listenerId. --%>
<%!
	private static String row(String label, String name, Object value) {
		return "<tr><td>" + label + "</td><td><input name=\"" + name + "\" value=\"" + (value == null ? "" : value) + "\"></td></tr>\n";
	}

	private static String check(String label, String name, boolean value) {
		return "<tr><td>" + label + "</td><td><input type=\"checkbox\" name=\"" + name + "\" value=\"true\"" + (value ? " checked" : "") + "></td></tr>\n";
	}

	/** The fields of the pool that handleCPW reads; all empty for a new pool. */
	private static String fields(DBConnectionPoolDescriptor p) {
		boolean n = p == null;
		return row("Pool type (shared, non-shared)", "poolType", n ? "shared" : p.getPoolType())
				+ row("Connection URL", "connectionURL", n ? null : p.getConnectionUrl())
				+ row("Driver class", "driverClassName", n ? null : p.getDriverClassName())
				+ row("Connection arguments", "connectionArgs", n ? null : p.getConnectionArgumentsString())
				+ row("Init capacity", "initCapacity", n ? null : String.valueOf(p.getInitCapacity()))
				+ row("Max capacity", "maxCapacity", n ? null : String.valueOf(p.getMaxCapacity()))
				+ row("Increment rate", "incrementRate", n ? null : String.valueOf(p.getIncrementRate()))
				+ row("Max idle time", "maxIdleTime", n ? null : String.valueOf(p.getMaxIdleTime()))
				+ row("Pooling rule", "poolingRule", null)
				+ check("Dynamic increment", "dynamicIncrement", !n && p.isDynamicIncrement())
				+ row("Connection timeout", "connectionTimeOut", n ? null : String.valueOf(p.getConnectionTimeOut()))
				+ check("Close long active connection", "closeLongActiveConnection", !n && p.isCloseLongActiveConnection())
				+ row("Max active time", "maxActiveTime", n ? null : String.valueOf(p.getMaxActiveTime()))
				+ row("Login delay", "loginDelay", n ? null : String.valueOf(p.getLoginDelay()))
				+ row("Close delay", "closeDelay", n ? null : String.valueOf(p.getCloseDelay()))
				+ row("Max use count", "maxUseCount", n ? null : String.valueOf(p.getMaxUseCount()))
				+ check("Forced close", "forcedClose", !n && p.isForcedClose())
				+ row("DBA connection URL", "dbaConnectionURL", n ? null : p.getDBAConnectionUrl())
				+ row("DBA connection arguments", "dbaConnectionArgs", n ? null : p.getDBAConnectionArgumentsString());
	}
%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String engine = request.getParameter("servlet_engine");
	String hidden = "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node")
			+ "\"><input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer")
			+ "\"><input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\"><input type=\"hidden\" name=\"target\" value=\"servlet_engine\">";
%>
<html>
<head><title>JEUS WebAdmin - Servlet engine</title></head>
<body>
<h3>Servlet engine <%= engine %>: DB connection pools</h3>
<%	for (Enumeration e = webContainer.getDBConnectionPoolDescriptor().elements(); e.hasMoreElements();) {
		DBConnectionPoolDescriptor pool = (DBConnectionPoolDescriptor) e.nextElement();
		String id = pool.getConnectionPoolId(); %>
<h4>Pool <%= id %></h4>
<form method="get" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="cpw">
<input type="hidden" name="poolID" value="<%= id %>">
<table border="1">
<%= fields(pool) %></table>
<button name="command" value="modify">Modify</button> <button name="command" value="delete">Delete</button>
</form>
<p>Listener ids:</p>
<%		Vector ids = pool.getListenerIds();
		for (int i = 0; ids != null && i <= ids.size(); i++) { %>
<form method="get" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="title" value="Config"><input type="hidden" name="subtitle" value="listenerId">
<input type="hidden" name="poolID" value="<%= id %>"><input type="hidden" name="row" value="<%= i %>">
<%			if (i < ids.size()) { %>
<input name="listenerId" value="<%= ids.get(i) %>"> <button name="command" value="ListenerIdModify">Modify</button> <button name="command" value="ListenerIdDelete">Delete</button>
<%			} else { %>
<input name="listenerId"> <button name="command" value="ListenerIdAdd">Add</button>
<%			} %>
</form>
<%		}
	} %>
<h4>New pool</h4>
<form method="get" action="/webadmin/servlets/WEBEngineControlServlet"><%= hidden %>
<input type="hidden" name="title" value="Control"><input type="hidden" name="subtitle" value="cpw">
<input type="hidden" name="command" value="add">
<table border="1">
<tr><td>Pool id</td><td><input name="poolID"></td></tr>
<%= fields(null) %></table>
<input type="submit" value="Add">
</form>
<p><a href="/webadmin/servlets/WEBEngineControlServlet?node=<%= request.getParameter("node") %>&engineContainer=<%= request.getParameter("engineContainer") %>&servlet_engine=<%= engine %>&target=servlet_engine&title=Config">Servlet engine</a></p>
</body>
</html>
