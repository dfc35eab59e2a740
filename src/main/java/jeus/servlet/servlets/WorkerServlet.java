package jeus.servlet.servlets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletManager;
import jeus.servlet.filter2.FilterChainImpl;
import jeus.servlet.filter2.FilterFactory;
import jeus.servlet.util.URLResolver;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer8;

/**
 * Webapp-level invoker servlet.
 * It selects the servlet for a request by the class name given in the path info,
 * looks for its class file under the servlet roots and runs it.
 * 
 * <blockquote><pre>
 * &lt;init-param&gt;
 *    &lt;param-name&gt;ServletRoot&lt;/param-name&gt;
 *    &lt;param-value&gt;&lt;servlet-root&gt;&lt;/param-value&gt;
 * &lt;/init-param&gt;
 * </pre></blockquote>
 * has a init parameter 'ServletRoot' to indicate the root directory where user's servlets(actually, its class files) will be resided.
 */

public class WorkerServlet extends HttpServlet 
    implements ExecutionWrapper {

    /**
     * default package separator
     */ 
    private static final char DEFAULT_PKG_SEP = '/';

    /**
     * servlet root directory
     * it is a semicolon-separated directory list.
     * WorkerServlet use servlet root to load servlet to serve request.
     */ 
    private String servletRoots[];
    
    /**
     * the number of servlet root directory
     */ 
    private int numServletRoot;

    /**
     * servlet manager of the context.
     * 
     * @see ServletManager
     */ 
    private ServletManager servletManager;

    /**
     * default Servlet wrapper for invalid resource request.
     */ 
    private ExecutionWrapper defaultServlet;

    /**
     * package separator for servlets in 'ServletRoot' directory.
     * if servlet's class name are pesudo-path including '/' separator,
     * for example, "mypackage/mypackage/servletname",
     * 'pkgSep' value can be '/'.
     * otherwise typical fully qualified form is like 
     * "mypackage.mypackage.servletname". if so, 'pkgSep' value can be '.' .
     */

    private char pkgSep = DEFAULT_PKG_SEP;  

    /**
     * The servlet can use the 'ServletRoot' init parameter to change target servlet directory for your servlets.
     * <blockquote><pre>
     * <servlet>
     *		<servlet-name>WorkerServlet</servlet-name>
     *		<servlet-class>jeus.servlet.servlets.WorkerServlet</servlet-class>
     *		<init-param>
     *			<param-name>ServletRoot</param-name>
     *			<param-value>d:\servlet-root</param-value>
     *		</init-param>
     * </servlet>
     * </pre></blockquote>
     * Informed of WorkerServlet initialization, the server initialize servlet root.
     * The servlet root information is used to find target servlet for request.
     * User can specify multiple servlet root.
     */
    public void init() throws ServletException {

	// Cast to the engine's own Context; the document base, servlet manager and class loader used
	// below all come from it.
	Context context = (Context) getServletContext();

	// read 'ServletRoot' init parameter
	servletRoots = getServletRoot();

	boolean defaultRoot = false;

	// With no 'ServletRoot' parameter the only root is WEB-INF/classes, and defaultRoot keeps it
	// from being added to the class path at the end of the loop.
	if (servletRoots == null) {
	    servletRoots = new String[1];
	    
	    // default servlet-root directory is 'WEB-INF/classes'
	    servletRoots[0] = context.getDocBase() + File.separator
		+ "WEB-INF" + File.separator + "classes";
	    defaultRoot = true;
	}

	// Only the first character of 'PackageSeparator' is used; an empty value makes charAt(0) throw
	// StringIndexOutOfBoundsException.
	String packageSeparator = getInitParameter("PackageSeparator");
	if (packageSeparator != null)
	    pkgSep = packageSeparator.charAt(0);
	else 
	    pkgSep = DEFAULT_PKG_SEP;	    

	servletManager = context.getServletManager();

	defaultServlet = servletManager.getDefaultServlet();

	numServletRoot = servletRoots.length;

	// A trailing separator is stripped first so that lastIndexOf finds the parent, e.g.
	// "/srv/app/roots/" gives baseDir "/srv/app" and realDir "roots".
	for (int i=0; i<numServletRoot; i++) {
	    // checking end-trailing path separator of servlet root.
	    if (servletRoots[i].endsWith(File.separator))
		servletRoots[i] = servletRoots[i].substring(0,servletRoots[i].length()-1);

	    URL servletRootURL = null;
	    try {
		int pos = servletRoots[i].lastIndexOf(File.separator);
		// A root with no separator is skipped: it gets no URL, is not added to the class path and
		// keeps no trailing separator.
		if(pos < 0)
		    continue;
		
		String baseDir = servletRoots[i].substring(0, pos);
		String realDir = servletRoots[i].substring(pos+1);
		URL baseURL = URLResolver.resolve(baseDir);
		String protocol = baseURL.getProtocol();		    
		int port = baseURL.getPort();
		String host = baseURL.getHost();
		// The class path URL must end in "/" to name a directory rather than a file.
		String classPath = baseURL.getFile() + "/" + realDir + "/";
		servletRootURL = new URL(protocol,host,port,classPath);
	    } catch (MalformedURLException mue) {
		// One malformed root fails the whole init.
		throw new ServletException(ErrorMsgManager.getLocalizedString(
				JeusMessage_WebContainer8._8410), mue);
	    }
	    // add File separator to end of servlet root.
	    
	    servletRoots[i] = servletRoots[i] + File.separator; 
	    // Explicit roots only; the default WEB-INF/classes root is never added here.
	    if(!defaultRoot)
		context.getContextLoader().addClassPath(servletRootURL);
	}
    }

    /**
     * get servlet-root from the init parameter; 
     * @return servlet-root
     */ 

    private String[] getServletRoot() {
	String root;

	root = getInitParameter("ServletRoot");

	if (root == null)
	    return null;
	    
	// Roots are ';'-separated and trimmed, e.g. "a; b" gives {"a", "b"}; a value with no tokens
	// returns null, so the default root applies.
	StringTokenizer tokenizer = new StringTokenizer(root, ";");

	int count = tokenizer.countTokens();
	
	if (count <= 0)
	    return null;

	String tempRoot[] = new String[count];

	count = 0;
	while (tokenizer.hasMoreTokens()) {	    
	    tempRoot[count] = tokenizer.nextToken();
	    tempRoot[count] = tempRoot[count].trim();
	    ++count;
	}

	return tempRoot;
    }

    /**
     * Empty body: a call through the HttpServlet service path writes nothing; requests are run
     * through execute and executeServlet.
     */
    public void service(HttpServletRequest req,
		 HttpServletResponse res) throws ServletException, IOException {
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws 
	ServletException, IOException {
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws 
	ServletException, IOException {
    }

    /**
     * find proper wrapper according to servlet path of request.
     */
    private ExecutionWrapper findWrapper(HttpServletRequest req,
					 HttpServletResponse res) 
	throws ServletException, IOException {
	
	String servletPath = null;
	String pathInfo = null;

	// Without the dispatcher attribute the request is treated as a normal one; only the value 4
	// marks an include.
	int dispatchType = 8;

	Integer disInt = (Integer) req.getAttribute("jeus.web.DISPATCHER_TYPE");
	if (disInt != null)
	    dispatchType = disInt.intValue();

	boolean isIncluded = (dispatchType == FilterFactory.INCLUDE);

	// For an include, getServletPath and getPathInfo describe the outer request, so the include
	// attributes give the target paths.
	if (isIncluded) {  // for RequestDispatcher

	    servletPath = (String)req.getAttribute("javax.servlet.include.servlet_path");
	    pathInfo = (String)req.getAttribute("javax.servlet.include.path_info");		
	} else {        // general request
	
	    servletPath = req.getServletPath();
	    pathInfo = req.getPathInfo();
	}
	
	ExecutionWrapper wrapper = null;
	    
	// No path info means no class name to look up, so the default servlet serves it.
	if (pathInfo == null) {
	    wrapper = defaultServlet;
	} else {
	    char fsc = File.separatorChar; // pathname seperator
	    // substring(1) drops the leading '/'. With pkgSep '.' and path info "/a.b.C", className is
	    // "a.b.C", packagePath is a/b/C with the file separator, and mapPath is servletPath +
	    // "/a/b/C".
	    String packagePath = pathInfo.substring(1).replace(pkgSep, fsc);
	    String className = pathInfo.substring(1).replace(pkgSep, '.');
		
	    String mapPath = null;

	    if (pkgSep != '/')
		mapPath = servletPath + "/" + 
		    pathInfo.substring(1).replace(pkgSep, '/');
	    else mapPath = servletPath + pathInfo;

	    // A class already registered under mapPath is reused, so the roots are searched only on
	    // the first request for it.
	    wrapper = servletManager.getServletByName(mapPath); 

	    String classFilePath = null;

	    if (wrapper == null) { // by class name

		boolean found = false;

		// Roots are tried in order; the first one holding the class file wins.
		for (int i = 0; i<numServletRoot; i++) {
		    // servlet-root = d:/server/webapp1/WEB-INF/classes/
		    String servletRoot = servletRoots[i];
		    classFilePath = servletRoot + 
			packagePath + ".class";
		    
		    File f = new File(classFilePath);
		    // The class file's canonical path must lie under the root, so a name that resolves
		    // outside it through ".." is skipped like a missing file.
		    if (!isInsideRoot(servletRoot, f) || !f.exists())
			continue;

		    // register servlet by class name
		    wrapper = servletManager.addServlet(mapPath,
							className, null);

		    // register servlet mapping
		    
		    servletManager.addMapping(mapPath, wrapper);
		    
		    HttpServletRequestImpl orgreq = getOriginalRequest(req);
		    orgreq.setExecutionWrapper(wrapper);

		    // For an include the outer request keeps its servlet path; the include attributes
		    // below are updated instead.
		    if (!isIncluded) {
			orgreq.setServletPath(mapPath);
		    }
		    
		    // The whole path info is now part of the mapped servlet path.
		    orgreq.setPathInfo(null);

		    // For RequestDispatcher

		    if(isIncluded) {
			orgreq.setAttribute("javax.servlet.include.servlet_path", mapPath);
			orgreq.setAttribute("javax.servlet.include.path_info", null);		
		    }

		    found = true;
		    break;
		}

		// No root holds the class, so the request URI is reported as not found.
		if (!found) {
		    // invalid resource request 
		    throw new FileNotFoundException(req.getRequestURI());
		}
	    }
	}

	return wrapper;
    }

    /**
     * checks that the given file lies below the given servlet root.
     */
    private static boolean isInsideRoot(String root, File file) throws IOException {
	// The separator is appended so that a root "/x/classes" does not match "/x/classesOld/A.class"
	// by prefix.
	String base = new File(root).getCanonicalPath();
	if (!base.endsWith(File.separator))
	    base = base + File.separator;
	return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Unwraps request wrappers down to the engine's request. Returns null when the request is
     * neither, and throws when the wrapper chain ends in a foreign request.
     */
    private HttpServletRequestImpl getOriginalRequest(HttpServletRequest request) throws ServletException {
	if (request instanceof HttpServletRequestImpl) {
	    return (HttpServletRequestImpl)request;
	}
	if (! (request instanceof ServletRequestWrapper)) {
	    return null;
	}

	ServletRequest tmp = ((ServletRequestWrapper)request).getRequest();
	
	while (tmp != null) {
	    if (tmp instanceof HttpServletRequestImpl) {
		return (HttpServletRequestImpl)tmp;
	    } 
	   
	    if (! (tmp instanceof ServletRequestWrapper)) {
		throw new ServletException(ErrorMsgManager.getLocalizedString(
				JeusMessage_WebContainer8._8408));

	    }

	    tmp = ((ServletRequestWrapper)tmp).getRequest();
	}
	return null;
    }

    public String getName() {
	return "jeus.servlet.servlets.WorkerServlet";
    }

    public String getClassName() {
	return getName();
    }

    public boolean isResourceServlet() {
	return false;
    }
    
    /**
     * Runs the request through the filter chain, or directly through
     * the found servlet wrapper when there is no chain.
     */
    public void execute(HttpServletRequestImpl request, HttpServletResponseImpl response) 
	throws ServletException, IOException {

	// Set before the filter chain is built, because createFilterChain receives this request.
	request.setAttribute("jeus.web.DISPATCHER_TYPE", FilterFactory.REQUEST_INTEGER);
	request.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH", request.getLookupPath());

	FilterFactory factory = FilterFactory.getInstance();
	FilterChainImpl filterChain = factory.createFilterChain(request, this);
	
	try {

	    if (filterChain != null) {
		filterChain.doFilter(request, response);
	    } else {

		ExecutionWrapper wrapper = findWrapper(request, response);		
		if (wrapper != null)
		    wrapper.executeServlet(request,response);
	    }	
	} finally {
	    // The chain is released in finally, so it is released even when a filter or servlet
	    // throws.
	    if(filterChain != null)
		filterChain.release();	    
	}
    }

    public void executeServlet(ServletRequest req,
			       ServletResponse res) throws ServletException, IOException {

	HttpServletRequest request = null;
	HttpServletResponse response = null;
	try {
	    // A non-HTTP request or response is reported as a ServletException instead of a
	    // ClassCastException.
	    request = (HttpServletRequest)req;
	    response = (HttpServletResponse)res;
	} catch (ClassCastException e) {
	    throw new ServletException(ErrorMsgManager.getLocalizedString(
			    JeusMessage_WebContainer8._8403));
	}
	ExecutionWrapper wrapper = null;
	wrapper = findWrapper(request, response);
	
	// A null wrapper returns without writing a response.
	if (wrapper == null)
	    return;

	try {
	    wrapper.executeServlet(request, response);
	} catch (ServletException se) {
	    throw se;
	} catch (IOException ioe) {
	    throw ioe;
	} catch (Throwable t) {
	    throw new ServletException(ErrorMsgManager.getLocalizedString(
			    JeusMessage_WebContainer8._8411,
			    request.getRequestURI()), t);
	}
    }    

    public ServletManager getServletManager() {
	return servletManager;
    }
}
