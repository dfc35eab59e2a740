<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Config, subtitle=virtualhost): the virtual hosts of a context group of the engine's WEBMain.xml (webContainer), their host names and
     contexts; the forms add and delete them (title=cg_config_modify, subtitle=virtualhost, subItem). --%>
<%!
	private static String row(String label, String name, Object value) {
		return "<tr><td>" + label + "</td><td><input name=\"" + name + "\" value=\"" + (value == null ? "" : value) + "\"></td></tr>\n";
	}
%>
<%
	WebContainerDescriptor webContainer = (WebContainerDescriptor) request.getAttribute("webContainer");
	String group = request.getParameter("context_group"), engine = request.getParameter("servlet_engine");
	String form = "<form method=\"get\" action=\"/webadmin/servlets/WEBEngineControlServlet\">"
			+ "<input type=\"hidden\" name=\"node\" value=\"" + request.getParameter("node") + "\">"
			+ "<input type=\"hidden\" name=\"engineContainer\" value=\"" + request.getParameter("engineContainer") + "\">"
			+ "<input type=\"hidden\" name=\"servlet_engine\" value=\"" + engine + "\"><input type=\"hidden\" name=\"target\" value=\"context_group\">"
			+ "<input type=\"hidden\" name=\"context_group\" value=\"" + group + "\"><input type=\"hidden\" name=\"title\" value=\"cg_config_modify\">\n";
	String base = "/webadmin/servlets/WEBEngineControlServlet?node=" + request.getParameter("node") + "&engineContainer="
			+ request.getParameter("engineContainer") + "&servlet_engine=" + engine + "&context_group=" + group;
	ContextGroupDescriptor cg = webContainer.getContextGroupDescriptor(group);
%>
<html>
<head><title>JEUS WebAdmin - Context group</title></head>
<body>
<h3>Context group <%= group %>: virtual hosts</h3>
<% if (cg == null) { %>
<p>The engine <%= engine %> has no context group <%= group %>.</p>
<% } else { %>
<%	Hashtable hosts = cg.getVirtualHostDescriptors();
	for (Enumeration e = hosts == null ? null : hosts.elements(); e != null && e.hasMoreElements();) {
		VirtualHostDescriptor vh = (VirtualHostDescriptor) e.nextElement();
		String hidden = form + "<input type=\"hidden\" name=\"subtitle\" value=\"virtualhost\"><input type=\"hidden\" name=\"virtualhost\" value=\"" + vh.getVirtualHostName() + "\">"; %>
<h4><%= vh.getVirtualHostName() %></h4>
<%= hidden %><button name="command" value="delete">Delete</button></form>
<p>Host names:</p>
<%		for (int i = 0; vh.getHostNames() != null && i < vh.getHostNames().size(); i++) { %>
<%= hidden %><input type="hidden" name="subItem" value="hostName"><input type="hidden" name="hostName" value="<%= vh.getHostNames().get(i) %>">
<%= vh.getHostNames().get(i) %> <button name="command" value="delete">Delete</button></form>
<%		} %>
<%= hidden %><input type="hidden" name="subItem" value="hostName"><input name="hostName"> <button name="command" value="add">Add</button></form>
<p>Contexts:</p>
<%		for (Enumeration c = vh.getContextDescriptors().elements(); c.hasMoreElements();) {
			ContextDescriptor ctx = (ContextDescriptor) c.nextElement(); %>
<%= hidden %><input type="hidden" name="subItem" value="context"><input type="hidden" name="context" value="<%= ctx.getContextName() %>">
<%= ctx.getContextName() %> <input name="contextPath" value="<%= ctx.getContextPath() %>"> <button name="command" value="modify">Modify</button> <button name="command" value="delete">Delete</button></form>
<%		} %>
<%= hidden %><input type="hidden" name="subItem" value="context"><input name="context"> <input name="contextPath"> <button name="command" value="add">Add</button></form>
<%	} %>
<h4>New virtual host</h4>
<%= form %><input type="hidden" name="subtitle" value="virtualhost"><input type="hidden" name="command" value="add">
<table border="1">
<%= row("Virtual host", "virtualhost", null) %>
<%= row("Host name", "hostName", null) %>
</table>
<input type="submit" value="Add">
</form>
<% } %>
<p><a href="<%= base %>&target=context_group&title=Config">Context group</a></p>
</body>
</html>
