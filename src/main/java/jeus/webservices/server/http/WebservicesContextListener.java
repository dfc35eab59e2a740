package jeus.webservices.server.http;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jeus.servlet.engine.Context;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.service.ServiceGenContext;
import jeus.webservices.ext.configuration.ServerWsddDeploymentGenerator;
import jeus.webservices.server.WebEndpointRegistry;
import jeus.webservices.server.WebEndpointTie;
import jeus.xml.binding.j2ee.ServletMappingType;
import jeus.xml.binding.j2ee.WebApp;

/**
 * Starts and stops the JAX-RPC endpoints of a web module with the module. At start, each port
 * component that ServiceGenerator found gets its Tie, created with the servlet context and the
 * port component name and initialised with its url (context path and the url-pattern of its
 * servlet), and is registered in the WebEndpointRegistry, where WebservicesServlet finds it. The
 * servlet context gets the "jeus.ws.map" attribute (servlet name to url-pattern).
 */
public class WebservicesContextListener implements ServletContextListener {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

	private List urls = new ArrayList();

	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		Context context = (Context) servletContext;
		ServiceGenContext genContext = context.getServiceGenContext();
		if (genContext == null) {
			return;
		}
		// the endpoint classes (the Tie, and the implementation that Axis loads) are the context's,
		// whose loader Context.start does not make the thread's
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(context.getContextLoader());
		try {
			startEndpoints(servletContext, context.getContextPath(), genContext,
					context.getServiceEndpointInterfaceMap());
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
	}

	/**
	 * @param implClassMap servlet name to the JAX-RPC implementation class
	 */
	void startEndpoints(ServletContext servletContext, String contextPath, ServiceGenContext genContext,
			Map implClassMap) {
		Map servletUrlMap = getServletUrlMap(genContext.getWebStdDD());
		servletContext.setAttribute("jeus.ws.map", servletUrlMap);
		servletContext.setAttribute(ServerWsddDeploymentGenerator.ATTR_WEBSERVICES_PAIR, genContext.getWebservicesPair());
		servletContext.setAttribute(ServerWsddDeploymentGenerator.ATTR_IMPL_CLASS_MAP, implClassMap);

		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		for (Iterator i = genContext.getEndpoints().iterator(); i.hasNext();) {
			ServiceGenContext.Endpoint endpoint = (ServiceGenContext.Endpoint) i.next();
			String urlPattern = (String) servletUrlMap.get(endpoint.getServletLink());
			if (urlPattern == null) {
				throw new IllegalStateException("no <servlet-mapping> for the servlet "
						+ endpoint.getServletLink() + " of the port component " + endpoint.getPortComponentName());
			}
			String url = contextPath + urlPattern;
			try {
				Class tieClass = Class.forName(endpoint.getTieClassName(), true, loader);
				Constructor constructor = tieClass.getConstructor(new Class[] {ServletContext.class, String.class});
				WebEndpointTie tie = (WebEndpointTie) constructor.newInstance(
						new Object[] {servletContext, endpoint.getPortComponentName()});
				tie.init(url);
				WebEndpointRegistry.getRegistry().register(url, tie);
				urls.add(url);
				logger.fine("web service endpoint " + endpoint.getPortComponentName() + " at " + url);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException("cannot start the web service endpoint "
						+ endpoint.getPortComponentName(), e);
			}
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		for (Iterator i = urls.iterator(); i.hasNext();) {
			String url = (String) i.next();
			WebEndpointTie tie = WebEndpointRegistry.getRegistry().getWebEndpointTie(url);
			WebEndpointRegistry.getRegistry().unregister(url);
			if (tie != null) {
				tie.destroy();
			}
		}
		urls.clear();
	}

	/**
	 * Servlet name to its (first) url-pattern in web.xml.
	 */
	static Map getServletUrlMap(WebApp webApp) {
		Map map = new HashMap();
		if (webApp == null) {
			return map;
		}
		for (Iterator i = webApp.getDescriptionAndDisplayNameAndIcon().iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof ServletMappingType) {
				ServletMappingType mapping = (ServletMappingType) o;
				String name = mapping.getServletName().getValue();
				if (!map.containsKey(name)) {
					map.put(name, mapping.getUrlPattern().getValue());
				}
			}
		}
		return map;
	}
}
