<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jeus.servlet.deployment.descriptor.*" %>
<%-- WEBEngineControlServlet (target=context_group, title=Config, subtitle=jspengine): the JSP engine settings of a context group of the engine's WEBMain.xml (webContainer); the form goes to
     title=cg_config_modify, subtitle=jspengine. --%>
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
<h3>Context group <%= group %>: JSP engine</h3>
<% if (cg == null) { %>
<p>The engine <%= engine %> has no context group <%= group %>.</p>
<% } else { %>
<%	Hashtable jsp = cg.getJspConfig();
	if (jsp == null)
		jsp = new Hashtable(); %>
<%= form %><input type="hidden" name="subtitle" value="jspengine"><input type="hidden" name="command" value="modify">
<table border="1">
<%= row("Keep generated (true, false)", "keepGenerated", jsp.get("KeepGenerated")) %>
<%= row("Compile encoding", "compileEncoding", jsp.get("CompileEncoding")) %>
<%= row("Java compiler", "javaCompiler", jsp.get("JavaCompiler")) %>
<%= row("JSP work directory", "jspWorkDir", jsp.get("JspWorkDir")) %>
<%= row("Compile output directory", "compileOutputDir", jsp.get("CompileOutputDir")) %>
<%= row("Compile option", "compileOption", jsp.get("CompileOption")) %>
<%= row("Check included JSP file (true, false)", "checkIncludedJSPFile", jsp.get("CheckIncludedJspFile")) %>
</table>
<input type="submit" value="Modify">
</form>
<% } %>
<p><a href="<%= base %>&target=context_group&title=Config">Context group</a></p>
</body>
</html>
