package jeus.servlet.loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.Servlet;

import jeus.management.j2ee.servlet.ServletInfo;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ServletConfigImpl;
import jeus.servlet.engine.ServletManager;
import jeus.servlet.engine.ServletWrapper;
import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspServletWrapper;
import jeus.servlet.property.WebProperties;
import jeus.servlet.servlets.SuspendServlet;
import jeus.servlet.servlets.UnavailableServlet;
import jeus.util.logging.JeusLogger;

/**
 * The class loader of one web application. Classes and resources come from WEB-INF/classes and
 * the jars of WEB-INF/lib through the CommonReloader, which can throw its loader away and start a
 * new one when classes change. The servlets, JSPs and listeners of the context are created here,
 * each with a PrivateReloader of its own.
 *
 * The property jeus.servlet.classloader.type chooses the reloading: "modern" (the default)
 * reloads the whole context when a class changes, "classic" reloads a servlet when a class it
 * refers to changes, "classic2" reloads every servlet when any class changes.
 */
public class ContextLoader extends URLClassLoader {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.loader");

	private final ClassLoadManager manager;
	private final URL base;
	private final ClassLoader parent;
	private Context context;
	private CommonReloader commonReloader;
	private final Vector urls = new Vector();

	private final Hashtable servlets = new Hashtable();
	private Servlet suspendServlet;
	private Servlet unavailableServlet;

	private final String classLoaderType;
	private final boolean autoReload;
	private final boolean checkOnDemand;
	private final boolean webinfFirst;

	ContextLoader(ClassLoadManager manager, URL[] classURLs, URL base, ClassLoader parent, Context context) {
		super(new URL[0], parent);
		this.manager = manager;
		this.base = base;
		this.parent = parent;
		this.context = context;

		WebProperties props = context.getContextProperties();
		String type = props == null ? null : props.CLASSLOADER_TYPE.value;
		classLoaderType = type == null ? "modern" : type.trim().toLowerCase();
		ContextDescriptor desc = context.getContextDescriptor();
		autoReload = desc != null && desc.isAutoReload();
		checkOnDemand = desc != null && desc.isCheckOnDemand();
		webinfFirst = desc != null && desc.isWebinfFirst();

		commonReloader = new CommonReloader(this, parent);
		for (int i = 0; i < classURLs.length; i++)
			addClassPath(classURLs[i]);
		addLibraries();
	}

	/** Adds every jar and zip of WEB-INF/lib. */
	private void addLibraries() {
		File lib = new File(new File(base.getFile()), "WEB-INF" + File.separator + "lib");
		File[] files = lib.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			if (files[i].isFile() && (name.endsWith(".jar") || name.endsWith(".zip"))) {
				try {
					addClassPath(files[i].toURI().toURL());
				} catch (MalformedURLException e) {
				}
			}
		}
	}

	/** Adds a jar or directory given by its file path. */
	public void addClassPath(String path) {
		if (path == null)
			return;
		try {
			addClassPath(new File(path).toURI().toURL());
		} catch (MalformedURLException e) {
		}
	}

	public void addClassPath(URL url) {
		if (url == null || urls.contains(url))
			return;
		urls.addElement(url);
		commonReloader.addURL(url);
	}

	// ------------------------------------------------------------ class loading

	/** The class path of the application, as the CommonReloader loads it. */
	public URL[] getURLs() {
		return commonReloader.getURLs();
	}

	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		return commonReloader.loadClass(name, resolve);
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		return commonReloader.findClass(name);
	}

	public URL getResource(String name) {
		return commonReloader.getResource(name);
	}

	public URL findResource(String name) {
		return commonReloader.findResource(name);
	}

	public Enumeration findResources(String name) throws IOException {
		return commonReloader.findResources(name);
	}

	public ClassLoader getParentClassLoader() {
		return parent;
	}

	public CommonReloader getCommonReloader() {
		return commonReloader;
	}

	public Context getContext() {
		return context;
	}

	public ClassLoadManager getClassLoadManager() {
		return manager;
	}

	/**
	 * The class path a JSP is compiled with: the application's classes and jars, then the class
	 * path of the JVM.
	 */
	public String getClassPath() {
		StringBuffer sb = new StringBuffer();
		URL[] all = commonReloader.getURLs();
		for (int i = 0; i < all.length; i++) {
			if (!"file".equalsIgnoreCase(all[i].getProtocol()))
				continue;
			if (sb.length() > 0)
				sb.append(File.pathSeparatorChar);
			sb.append(new File(jeus.servlet.util.FileUtil.patch(all[i].getFile())).getPath());
		}
		for (ClassLoader cl = parent; cl != null; cl = cl.getParent()) {
			if (cl instanceof URLClassLoader) {
				URL[] parentUrls = ((URLClassLoader) cl).getURLs();
				for (int i = 0; i < parentUrls.length; i++) {
					if ("file".equalsIgnoreCase(parentUrls[i].getProtocol())) {
						if (sb.length() > 0)
							sb.append(File.pathSeparatorChar);
						sb.append(new File(jeus.servlet.util.FileUtil.patch(parentUrls[i].getFile())).getPath());
					}
				}
			}
		}
		String jvmPath = System.getProperty("java.class.path");
		if (jvmPath != null && jvmPath.length() > 0) {
			if (sb.length() > 0)
				sb.append(File.pathSeparatorChar);
			sb.append(jvmPath);
		}
		return sb.toString();
	}

	// ------------------------------------------------------------ reloading

	public boolean isUseModernClassLoader() {
		return "modern".equals(classLoaderType);
	}

	public boolean isUseClassicClassLoader() {
		return "classic".equals(classLoaderType);
	}

	public boolean isAutoReload() {
		return autoReload;
	}

	public boolean isCheckOnDemand() {
		return checkOnDemand;
	}

	/** Classes are checked for changes on each request (check-on-demand), not by the monitor. */
	public boolean allowRequestTimeCheck() {
		return autoReload && checkOnDemand;
	}

	public boolean loadWebinfFirst() {
		return webinfFirst;
	}

	/** True when a class loaded from the application changed on disk. */
	public boolean modified(int mode) {
		return commonReloader.modified();
	}

	/** Mode 2 reloads at once, mode 3 reloads when a loaded class changed. */
	public boolean checkReload(int mode) {
		try {
			return commonReloader.checkReload(mode);
		} catch (Exception e) {
			return false;
		}
	}

	// ------------------------------------------------------------ servlets

	public synchronized ServletWrapper createServlet(String servletName, String className, Hashtable params,
			ServletManager servletManager, String runAs) {
		ServletConfigImpl config = new ServletConfigImpl(context);
		config.setServletName(servletName);
		config.setServletClassName(className);
		config.setInitParams(params == null ? new Hashtable() : params);
		ServletReloader reloader = new ServletReloader(this, className, config);
		ServletWrapper wrapper = new ServletWrapper(servletName, servletManager, reloader, runAs);
		servlets.put(servletName, wrapper);
		return wrapper;
	}

	public synchronized JspServletWrapper createJsp(String jspName, String jspUri, Hashtable params,
			ServletManager servletManager, boolean samename) throws FileNotFoundException {
		String className = JspReloader.generateClassName(context, jspUri, samename);
		ServletConfigImpl config = new ServletConfigImpl(context);
		config.setServletName(jspName);
		config.setServletClassName(className);
		config.setInitParams(params == null ? new Hashtable() : params);
		JspEngine jspEngine = servletManager.getJspEngine();
		JspReloader reloader;
		if (context.getJspResourceProvider() != null)
			reloader = new JspResourceJspReloader(this, className, jspUri, jspName, config, jspEngine.getJspConfig(),
					jspEngine);
		else
			reloader = new JspReloader(this, className, jspUri, jspName, config, jspEngine.getJspConfig(), jspEngine);
		JspServletWrapper wrapper = new JspServletWrapper(jspName, servletManager, reloader);
		servlets.put(jspName, wrapper);
		return wrapper;
	}

	public FilterReloader createFilterReloader(String className, javax.servlet.FilterConfig config) {
		return new FilterReloader(this, className, config);
	}

	public ListenerReloader createListenerReloader(String className) {
		return new ListenerReloader(this, className);
	}

	public ServletWrapper getServlet(String name) {
		if (name == null)
			return null;
		return (ServletWrapper) servlets.get(name);
	}

	public Enumeration getServlets() {
		return servlets.elements();
	}

	public synchronized void removeServlet(String name) {
		if (name != null)
			servlets.remove(name);
	}

	public ServletInfo[] getAllServletInfo() {
		Vector infos = new Vector();
		for (Enumeration e = servlets.elements(); e.hasMoreElements();)
			infos.addElement(((ServletWrapper) e.nextElement()).getServletInfo());
		ServletInfo[] result = new ServletInfo[infos.size()];
		infos.copyInto(result);
		return result;
	}

	public boolean suspendServlets() {
		boolean ok = true;
		for (Enumeration e = servlets.elements(); e.hasMoreElements();)
			ok &= ((ServletWrapper) e.nextElement()).execSuspend();
		return ok;
	}

	public boolean resumeServlets() {
		boolean ok = true;
		for (Enumeration e = servlets.elements(); e.hasMoreElements();)
			ok &= ((ServletWrapper) e.nextElement()).execResume();
		return ok;
	}

	/** Answers the requests of a suspended servlet. */
	public synchronized Servlet getSuspendServlet() {
		if (suspendServlet == null)
			suspendServlet = new SuspendServlet();
		return suspendServlet;
	}

	/** Answers the requests of a servlet that is being destroyed or failed. */
	public synchronized Servlet getUnavailableServlet() {
		if (unavailableServlet == null)
			unavailableServlet = new UnavailableServlet();
		return unavailableServlet;
	}

	/** Destroys the servlets and the class loaders of the application. */
	public synchronized void destroy() {
		for (Enumeration e = servlets.elements(); e.hasMoreElements();) {
			try {
				((ServletWrapper) e.nextElement()).destroyServlet();
			} catch (Throwable t) {
			}
		}
		servlets.clear();
		if (commonReloader != null) {
			commonReloader.destroy();
			commonReloader = null;
		}
		context = null;
	}

	public String toString() {
		return "ContextLoader[" + base + "]";
	}
}
