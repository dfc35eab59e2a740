/*
 * Two static tables describe the web admin servlets, filled once by the static initializer when
 * the class loads. servlets maps each servlet name to a ServletDescriptor built from that name, a
 * class in jeus.tool.webadmin.servlets and a third string argument. servletMaps maps the same
 * eighteen names to URL patterns under /servlets/. Because the keys match across both tables, a
 * caller can fetch a servlet's descriptor and its mapping with one name.
 */
package jeus.tool.webadmin.init;

import java.util.Hashtable;

import jeus.servlet.deployment.descriptor.ServletDescriptor;

/**
 * This class is about List of WebAdmin Servlets.
 * 
 */
public class WebAdminServlets
{
	
	/**
	 * The key is the servlet name and the value its descriptor. Each descriptor repeats its key as
	 * its name, and its class name is the package prefix plus that key.
	 */
	public static Hashtable servlets = new Hashtable();
	/**
	 * The key is the servlet name and the value its URL pattern. The key set equals the one in
	 * servlets.
	 */
	public static Hashtable servletMaps = new Hashtable();
	static {
		// The third argument is "1" for LoginServlet and SystemTreeViewServlet and "3" for every
		// other entry.
		servlets.put("LoginServlet", new ServletDescriptor("LoginServlet", "jeus.tool.webadmin.servlets.LoginServlet","1"));
		servlets.put("JMSEngineControlServlet", new ServletDescriptor("JMSEngineControlServlet", "jeus.tool.webadmin.servlets.JMSEngineControlServlet","3"));
		servlets.put("SystemTreeViewServlet",new ServletDescriptor("SystemTreeViewServlet", "jeus.tool.webadmin.servlets.SystemTreeViewServlet","1"));
		servlets.put("NodeControlServlet",new ServletDescriptor("NodeControlServlet", "jeus.tool.webadmin.servlets.NodeControlServlet","3"));
		servlets.put("EngineContainerControlServlet",new ServletDescriptor("EngineContainerControlServlet", "jeus.tool.webadmin.servlets.EngineContainerControlServlet","3"));
		servlets.put("EJBEngineControlServlet",new ServletDescriptor("EJBEngineControlServlet", "jeus.tool.webadmin.servlets.EJBEngineControlServlet","3"));
		servlets.put("WebtobEngineControlServlet",new ServletDescriptor("WebtobEngineControlServlet", "jeus.tool.webadmin.servlets.WebtobEngineControlServlet","3"));
		servlets.put("SecurityControlServlet",new ServletDescriptor("SecurityControlServlet", "jeus.tool.webadmin.servlets.SecurityControlServlet","3"));
		servlets.put("WEBEngineControlServlet",new ServletDescriptor("WEBEngineControlServlet", "jeus.tool.webadmin.servlets.WEBEngineControlServlet","3"));
		servlets.put("ContentInitServlet",new ServletDescriptor("ContentInitServlet", "jeus.tool.webadmin.servlets.ContentInitServlet","3"));
		servlets.put("ServletInfoMonitorServlet",new ServletDescriptor("ServletInfoMonitorServlet", "jeus.tool.webadmin.servlets.ServletInfoMonitorServlet","3"));
		servlets.put("HelpPageControlServlet",new ServletDescriptor("HelpPageControlServlet", "jeus.tool.webadmin.servlets.HelpPageControlServlet","3"));
		servlets.put("DtdHelpPageControlServlet",new ServletDescriptor("DtdHelpPageControlServlet", "jeus.tool.webadmin.servlets.DtdHelpPageControlServlet","3"));
		servlets.put("WEBDistributeServlet",new ServletDescriptor("WEBDistributeServlet", "jeus.tool.webadmin.servlets.WEBDistributeServlet","3"));
		servlets.put("StatusThresholdServlet",new ServletDescriptor("StatusThresholdServlet", "jeus.tool.webadmin.servlets.StatusThresholdServlet","3"));
		servlets.put("EARModuleDisplayServlet",new ServletDescriptor("EARModuleDisplayServlet", "jeus.tool.webadmin.servlets.EARModuleDisplayServlet","3"));
		servlets.put("GraphMonitorServlet",new ServletDescriptor("GraphMonitorServlet", "jeus.tool.webadmin.servlets.GraphMonitorServlet","3"));
		servlets.put("ActionControlServlet",new ServletDescriptor("ActionControlServlet", "jeus.tool.webadmin.servlets.ActionControlServlet","3"));
		
		// Every pattern is "/servlets/" plus the key, so each contains "Servlet", the substring
		// that SecurityCheckFilter tests for. The LoginServlet pattern ends with "/LoginServlet",
		// which that filter lets through unchecked.
		servletMaps.put("LoginServlet", "/servlets/LoginServlet");
		servletMaps.put("JMSEngineControlServlet", "/servlets/JMSEngineControlServlet");
		servletMaps.put("SystemTreeViewServlet", "/servlets/SystemTreeViewServlet");
		servletMaps.put("NodeControlServlet", "/servlets/NodeControlServlet");
		servletMaps.put("EngineContainerControlServlet", "/servlets/EngineContainerControlServlet");
		servletMaps.put("EJBEngineControlServlet", "/servlets/EJBEngineControlServlet");
		servletMaps.put("WebtobEngineControlServlet", "/servlets/WebtobEngineControlServlet");
		servletMaps.put("SecurityControlServlet", "/servlets/SecurityControlServlet");
		servletMaps.put("WEBEngineControlServlet", "/servlets/WEBEngineControlServlet");
		servletMaps.put("ContentInitServlet", "/servlets/ContentInitServlet");
		servletMaps.put("ServletInfoMonitorServlet", "/servlets/ServletInfoMonitorServlet");
		servletMaps.put("HelpPageControlServlet", "/servlets/HelpPageControlServlet");
		servletMaps.put("DtdHelpPageControlServlet", "/servlets/DtdHelpPageControlServlet");
		servletMaps.put("WEBDistributeServlet", "/servlets/WEBDistributeServlet");
		servletMaps.put("StatusThresholdServlet", "/servlets/StatusThresholdServlet");
		servletMaps.put("EARModuleDisplayServlet", "/servlets/EARModuleDisplayServlet");
		servletMaps.put("GraphMonitorServlet", "/servlets/GraphMonitorServlet");
		// A new servlet needs an entry in both tables under the same key, or a lookup by name will
		// find only one half.
		servletMaps.put("ActionControlServlet", "/servlets/ActionControlServlet");
	}
	
}
