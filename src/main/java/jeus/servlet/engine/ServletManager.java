/*
 * Keeps one web context's servlet mapping tables, builds them from deployment-descriptor data,
 * resolves request paths to the wrapper that serves them, and keeps the context's filter
 * definitions, filter maps and filter configs. The constructor records how many characters of the
 * context path to strip. init installs the resource servlet, the JSP servlets and the JSP engine.
 * initServlets or initServlet then create wrappers through the ContextLoader, queue
 * load-on-startup entries and add URL mappings. preloadServlets loads the queued wrappers in
 * ascending order, and lookupServlet tries the tables first, then servlet names, then a default
 * servlet. Filter definitions must be added before the maps that name them, and filterStart turns
 * the definitions into configs.
 */
package jeus.servlet.engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.jsp.JspFactory;

import jeus.management.j2ee.Servlet;
import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.filter2.FilterConfigImpl;
import jeus.servlet.filter2.FilterDef;
import jeus.servlet.filter2.FilterMap;
import jeus.servlet.filter2.util.URLPattern;
import jeus.servlet.jsp.JspConfig;
import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspPropertyMapper;
import jeus.servlet.jsp.JspServletWrapper;
import jeus.servlet.jsp.resource.JspResourceListener;
import org.apache.jasper.runtime.JspFactoryImpl;
import jeus.servlet.loader.ContextLoader;
import jeus.servlet.loader.JspResourceJspReloader;
import jeus.servlet.servlets.JspServlet;
import jeus.servlet.servlets.ResourceServlet;
import jeus.servlet.servlets.UserJspServlet;
import jeus.servlet.servlets.WebServiceServlet;
import jeus.servlet.servlets.WorkerServlet;
import jeus.servlet.util.SecurityCheckUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.util.message.JeusMessage_WebContainer5_4;
import jeus.xml.binding.j2ee.JspPropertyGroupType;
import jeus.xml.binding.j2ee.TrueFalseType;
import jeus.xml.binding.j2ee.UrlPatternType;

/**
 * the structures for keeping the information of what servlets are assigned
 * for what URLs.
 */

public class ServletManager implements JspResourceListener {
    /*
     * The extension information of JSP file.
     */
    public final static HashMap JSP_EXTENSION = new HashMap();
    
    /*
     * the logger for servlet engine
     */
    protected static final JeusLogger logger =
            (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");

    /**
     * Creates, finds, lists and removes servlet and JSP wrappers; every lookup by servlet name
     * here goes through it. It is set to null by destroy.
     */
    private ContextLoader contextLoader;
    /**
     * Created together with jspConfig in initJspConfig; null before that and after destroy.
     */
    private JspEngine jspEngine;
    private JspConfig jspConfig;

    /**
     * Set to null by destroy, so no method that reads it may be called after that.
     */
    private Context context;
    private String contextPath;
    /**
     * Number of leading characters cut from a request URI to get the path inside the context. For
     * "/shop" it is 5, so "/shop/cart.jsp" becomes "/cart.jsp". The root context "/" gives 0,
     * which keeps the leading slash.
     */
    private int ctxPathLength = 0;

    private Hashtable prefixMappedServlets = new Hashtable();
    /**
     * Keys are extension patterns such as "*.jsp".
     */
    private Hashtable extensionMappedServlets = new Hashtable();
    /**
     * Keys are exact paths; addMapping puts any pattern here that is not a prefix, an extension or
     * "/".
     */
    private Hashtable pathMappedServlets = new Hashtable();
    /**
     * Built-in ResourceServlet created in init; it is the fallback when no mapping or name
     * matches, and it is asked for welcome files.
     */
    private ExecutionWrapper resourceServlet = null;
    /**
     * Wrapper mapped to "/"; when set, getDefaultServlet returns it instead of resourceServlet.
     */
    private ExecutionWrapper userDefaultServlet = null;

    /**
     * Maps each load-on-startup number to a Vector of wrappers, kept in the order they were
     * registered. Wrappers that share a number share one Vector.
     */
    public Hashtable preloadServlets = new Hashtable();
    /**
     * Maps a servlet name to the MBean of a servlet that was terminated, so initServlet can
     * destroy that MBean when a servlet of the same name is added again.
     */
    private Hashtable destroyedServletMBeanTable = new Hashtable();

    /**
     * Resource paths, each with a leading slash, recorded by downloadIncludeFile; resourceModified
     * copies these to disk again when they change.
     */
    private Vector includeFiles = new Vector();

    /* -- filter properties */
    private HashMap filterConfigs = new HashMap();
    /**
     * Filter name to FilterDef; a later def with the same name replaces the earlier one.
     */
    private HashMap filterDefs = new HashMap();
    /**
     * Never changed in place: addFilterMap and removeFilterMap each build a new array and assign
     * it. The order of elements is the order in which the maps were added.
     */
    private FilterMap filterMaps[] = new FilterMap[0];
    /* -- filter properties */

    /**
     * Constructs a ServletManager with its Context.
     * A ServletManager must have a reference to the Context.
     */
    ServletManager(Context context, ContextLoader contextLoader) {
        this.context = context;
        contextPath = context.getContextPath();
        // A null context path leaves ctxPathLength at 0, so request URIs are used whole.
        if (contextPath != null) {
            ctxPathLength = contextPath.length();
            // A length of 1 can only be the root path "/", which is not stripped so that lookup
            // paths still start with "/".
            if (ctxPathLength == 1)
                ctxPathLength = 0;
        }
        this.contextLoader = contextLoader;
    }

    /**
     * Loads the default JspServlet for .jsp extension
     * and UserJspServlet for various jsp extensions.
     * When a file with .jsp extension exist, the JspServlet tries to compile
     * the file and then load the compiled JSP as servlets.
     * Also, if there exist files with user-defined extensions,
     * the UserJspServlet does the work for them.
     */
    public synchronized void init() {
        // Created first so that the fallback and welcome-file checks have a target. If init fails,
        // the stack trace is only printed and the instance stays assigned.
        resourceServlet = new ResourceServlet();
        try {
            ((ResourceServlet) resourceServlet).init(new ServletConfigImpl(context));
        } catch (ServletException se) {
            se.printStackTrace();
        }

        // One JspServlet instance serves "*.jsp" and, below, every other spelling of that
        // extension.
        JspServlet jspServlet = new JspServlet(context, this);
        addMapping("*.jsp", jspServlet);
        // JSP_EXTENSION is static, so these entries are shared by every ServletManager in the JVM;
        // key and value are always the same string.
        JSP_EXTENSION.put(".jsp", ".jsp");
        
        addUserJspServlet("*.jspx");
        JSP_EXTENSION.put(".jspx", ".jspx");

        // Each of the seven other upper- and lower-case spellings of "jsp" is added as a separate
        // key in extensionMappedServlets and JSP_EXTENSION, all pointing to the same JspServlet.
        if (JspServletWrapper.FILENAME_IGNORECASE) {
            addMapping("*.jsP", jspServlet);
            addMapping("*.jSp", jspServlet);
            addMapping("*.jSP", jspServlet);
            addMapping("*.Jsp", jspServlet);
            addMapping("*.JsP", jspServlet);
            addMapping("*.JSp", jspServlet);
            addMapping("*.JSP", jspServlet);
            JSP_EXTENSION.put(".jsP", ".jsP");
            JSP_EXTENSION.put(".jSp", ".jSp");
            JSP_EXTENSION.put(".jSP", ".jSP");
            JSP_EXTENSION.put(".Jsp", ".Jsp");
            JSP_EXTENSION.put(".JsP", ".JsP");
            JSP_EXTENSION.put(".JSp", ".JSp");
            JSP_EXTENSION.put(".JSP", ".JSP");
        }

        String webServiceURL = context.getWebServiceURL();
        // Length greater than 1 excludes both the empty string and "/" alone, so the web service
        // servlet is never installed as the "/" default through addMapping.
        if (webServiceURL != null && webServiceURL.length() > 1) {
            WebServiceServlet webServiceServlet = new WebServiceServlet(context);
            addMapping(webServiceURL, webServiceServlet);
        }

        // load a JspConfig of DD.
        initJspConfig();

        // property groups marked as XML are served by UserJspServlet
        JspPropertyMapper jpm = jspConfig.getJspPropertyMapper();
        // getPropertyGroups returns null when there are no groups; in that case no extra mappings
        // are added. initJspConfig must run before this, because it creates jspConfig.
        if (jpm.getPropertyGroups() != null) {
            List groups = jpm.getPropertyGroups();
            for (int i = 0; i < groups.size(); i++) {
                JspPropertyGroupType _jspProperty = (JspPropertyGroupType) groups.get(i);
                TrueFalseType v = _jspProperty.getIsXml();
                // Only groups whose is-xml value is present and true are handled; each of their
                // URL patterns gets its own new UserJspServlet.
                if (v != null && v.isValue()) {
                    List urls = _jspProperty.getUrlPattern();
                    for (int j = 0; j < urls.size(); j++) {
                        UrlPatternType _url = (UrlPatternType) urls.get(j);
                        addUserJspServlet(_url.getValue());
                    }
                }
            }
        }
    }

    /**
     * Initializes JspConfig for this servlet manager
     */
    synchronized void initJspConfig() {
        // The table from the context gains the loader's class path under the "classpath" key
        // before it becomes the init parameters of a fresh ServletConfigImpl.
        Hashtable jspConf = context.getJSPConfig();
        jspConf.put("classpath", contextLoader.getClassPath());
        ServletConfigImpl servletConfig = new ServletConfigImpl(context);
        servletConfig.setInitParams(jspConf);
        // JspConfig must exist before JspEngine, which is built from it and then initialized.
        jspConfig = new JspConfig(servletConfig, context);
        jspEngine = new JspEngine(context, jspConfig);
        jspEngine.init();
        // JspFactory.setDefaultFactory is static, so each call replaces the default JSP factory
        // for the whole JVM, not only for this context.
        JspFactory.setDefaultFactory(new JspFactoryImpl());
    }

    /**
     * Loads a servlet or jsp described by a ServletDescriptor.
     * If the ServletDescriptor specifies a servlet class, a ServletWrapper
     * is created with the class name specified by the ServletDescriptor and
     * maps servlets and url paths using the given Mappings.
     * If the ServletDescriptor specifies a jsp file instead, a JspServletWrapper
     * is made. A jsp file path without a leading "/" gets one prepended.
     */
    public synchronized void initServlet(ServletDescriptor servletDesc, Hashtable mappings, WebModule webModule) {
        // Stays null when the descriptor yields nothing; addMapping ignores a null wrapper, so
        // later steps then add no mappings.
        ServletWrapper servletWrapper = null;
        String servletName = servletDesc.getServletName();
        String servletClass = servletDesc.getServletClass();
        String jspFile = servletDesc.getJSPFile();
        Hashtable params = servletDesc.getInitParamValues();
        String _runAs = servletDesc.getRunAs();

        // When both a servlet class and a JSP file are given, the class wins.
        if (servletClass != null) { // the servlet is javaservlet
            servletWrapper = addServlet(servletName, servletClass, params, _runAs);
        } else if (jspFile == null) {
            return;
        } else { // the servlet is jsp
            // For example "pages/a.jsp" becomes "/pages/a.jsp" before addJsp is called.
            if (!jspFile.startsWith("/"))
                jspFile = "/" + jspFile;
            try {
                // A missing JSP file is only logged; servletWrapper stays null, so the steps below
                // skip it.
                servletWrapper = addJsp(servletName, jspFile, params);
            } catch (FileNotFoundException fnfe) {
                if (logger.isLoggable(JeusMessage_WebContainer2._3447_LEVEL)) {
                    logger.log(JeusMessage_WebContainer2._3447_LEVEL, JeusMessage_WebContainer2._3447,
                            servletName, fnfe);
                }
            }
        }

        if (servletWrapper != null) {
            // If an earlier servlet of the same name was terminated, its saved MBean is destroyed
            // before the new wrapper registers its own. The table entry itself is left in place.
            Servlet servletMBean = (Servlet) destroyedServletMBeanTable.get(servletWrapper.getServletName());
            if (servletMBean != null)
                servletMBean.destroyMBean();
            servletWrapper.registerMBean(webModule);
        }

        // load-on-startup value
        int loadOnStartup = servletDesc.getLoadOnStartUp();
        // Negative values mean the servlet is not preloaded; 0 and above are queued. Two servlets
        // declared with 1 end up in the same Vector, in call order.
        if (loadOnStartup >= 0 && servletWrapper != null) {
            Integer key = new Integer(loadOnStartup);
            Vector vec = null;
            if (preloadServlets.containsKey(key)) {
                vec = (Vector) preloadServlets.get(key);
            } else {
                vec = new Vector();
            }
            vec.addElement(servletWrapper);
            preloadServlets.put(key, vec);
        }
        if (mappings != null) {
            // mappings maps a servlet name to a Vector of URL pattern strings; a name with no
            // entry gets no URL mapping.
            Vector urlPatterns = (Vector) mappings.get(servletName);
            if (urlPatterns != null) {
                for (int i = 0; i < urlPatterns.size(); i++)
                    addMapping((String) urlPatterns.elementAt(i), servletWrapper);
            }
        }
    }

    /**

     * This method initializes every servlet or jsp described by
     * the tables of descriptors and mappings given.
     *
     * param commonDescs a table (a collection of pairs
     *                   [a servlet name, a servlet descriptor])
     * param commonMappings  a table from a servlet name
     *                       to a collection of URL patterns
     * param myDescs table (a collection of pairs
     *               [a servlet name, a servlet descriptor])
     * param myMappings  a table from a servlet name
     *                       to a collection of URL patterns
     */
    public synchronized void initServlets(Hashtable commonDescs, Hashtable commonMappings,
                                          Hashtable myDescs, Hashtable myMappings, WebModule webModule) {

        // With neither descriptor table there is nothing to load, and the mapping tables are
        // ignored.
        if (commonDescs == null && myDescs == null)
            return;

        // The "my" tables are copied after the "common" ones, so a servlet name present in both
        // takes the "my" descriptor. Its whole Vector of patterns is replaced the same way;
        // patterns from the two sources are not merged.
        Hashtable descs = new Hashtable();
        Hashtable mappings = new Hashtable();
        if (commonDescs != null) {
            descs.putAll(commonDescs);
        }
        if (myDescs != null) {
            descs.putAll(myDescs);
        }
        if (commonMappings != null) {
            mappings.putAll(commonMappings);
        }
        if (myMappings != null) {
            mappings.putAll(myMappings);
        }
        // for all servlets and jsp's, get and set a servlet descriptor
        // and load them.
        Enumeration enum1 = descs.keys();
        // Hashtable enumeration order is unspecified, so servlets are created in no fixed order.
        // Startup order comes only from doPreloadServlets.
        while (enum1.hasMoreElements()) {
            String servletName = (String) enum1.nextElement();
            ServletDescriptor servletDesc = (ServletDescriptor) descs.get(servletName);

            ServletWrapper servletWrapper = null;
            Hashtable params = servletDesc.getInitParamValues();
            String servletClass = servletDesc.getServletClass();
            String jspFile = servletDesc.getJSPFile();
            String _runAs = servletDesc.getRunAs();

            if (servletClass != null) { // the servlet is javaservlet
                // The name in the engine package is rewritten to the servlets-package name, both
                // in the descriptor and in the local variable, so the next check matches either
                // spelling.
                if (servletClass.equals("jeus.servlet.engine.WorkerServlet")) {
                    servletDesc.setServletClass("jeus.servlet.servlets.WorkerServlet");
                    servletClass = "jeus.servlet.servlets.WorkerServlet";
                }
                if (servletClass.equals("jeus.servlet.servlets.WorkerServlet")) {
                    // WorkerServlet is built by addWorkerServlet itself, not through the
                    // ContextLoader. It gets no MBean and no preload entry, and continue skips the
                    // remaining steps.
                    addWorkerServlet(servletName, servletClass, params, mappings);
                    continue;
                } else if (servletClass.equals("jeus.servlet.servlets.JspServlet") ||
                           servletClass.equals("jeus.servlet.servlets.UserJspServlet")) {
                    // A descriptor naming JspServlet or UserJspServlet gets no wrapper of its own;
                    // each of its patterns gets a new UserJspServlet, and nothing is preloaded for
                    // it.
                    if (mappings != null) {
                        Vector urlPatterns = (Vector) mappings.get(servletName);
                        if (urlPatterns != null) {
                            for (int i = 0; i < urlPatterns.size(); i++) {
                                addUserJspServlet((String) urlPatterns.elementAt(i));
                            }
                        }
                    }
                    continue;
                }
                servletWrapper = addServlet(servletName, servletClass, params, _runAs);
                // When the loader cannot create the servlet, the whole entry is skipped, including
                // its mappings.
                if (servletWrapper == null)
                    continue;
                servletWrapper.registerMBean(webModule);
            } else if (jspFile == null) {
                continue;
            } else { // the servlet is jsp
                try {
                    // Unlike initServlet, the JSP path is passed on as the descriptor gives it.
                    servletWrapper = addJsp(servletName, jspFile, params);
                    servletWrapper.registerMBean(webModule);
                } catch (FileNotFoundException fnfe) {
                    if (logger.isLoggable(JeusMessage_WebContainer2._3447_LEVEL)) {
                        logger.log(JeusMessage_WebContainer2._3447_LEVEL, JeusMessage_WebContainer2._3447,
                                servletName, fnfe);
                    }
                    // A missing JSP file means no preload entry and no mappings for that name.
                    continue;
                }
            }

            // load-on-startup value
            int loadOnStartup = servletDesc.getLoadOnStartUp();
            // servletWrapper is never null here, because every branch that leaves it null has
            // already continued.
            if (loadOnStartup >= 0) {
                Integer key = new Integer(loadOnStartup);
                Vector vec = null;
                if (preloadServlets.containsKey(key)) {
                    vec = (Vector) preloadServlets.get(key);
                } else {
                    vec = new Vector();
                }
                vec.addElement(servletWrapper);
                preloadServlets.put(key, vec);
            }

            // mappings was created above, so this test always passes here; a name without patterns
            // is simply skipped.
            if (mappings != null) {
                Vector urlPatterns = (Vector) mappings.get(servletName);
                if (urlPatterns != null) {
                    for (int i = 0; i < urlPatterns.size(); i++) {
                        addMapping((String) urlPatterns.elementAt(i), servletWrapper);
                    }
                }
            }
        } // while(enum1.hasMoreElements())
    }

    /**
     * Destroys all servlets and releases the filters for reloading.
     */
    public synchronized void destroyOnReload() {
        // Each wrapper the loader knows gets destroyOnReload. The filters are then released, but
        // their configs stay in filterConfigs, unlike filterStop, which also clears them.
        Enumeration servs = contextLoader.getServlets();
        while (servs.hasMoreElements()) {
            ServletWrapper wrapper = (ServletWrapper) servs.nextElement();
            wrapper.destroyOnReload();
        }

        filterStopOnReload();
    }

    /**
     * see if any servlets or jsps have load-on-startup values
     * and have to load them.
     */
    public synchronized void preloadServlets() {
        // Nothing is loaded when no servlet declared a non-negative load-on-startup.
        if (!preloadServlets.isEmpty())
            doPreloadServlets();
    }

    /**
     * Sorts the load-on-startup keys by insertion: each key goes before the first larger key
     * already placed. Keys arriving as 5, 0, 3 give [5], then [0, 5], then [0, 3, 5]. Keys are
     * unique Hashtable keys, so ties cannot occur.
     */
    private synchronized void doPreloadServlets() {
        // order them by number
        Vector orderedKeys = new Vector();
        Enumeration e = preloadServlets.keys();
        while (e.hasMoreElements()) {
            Integer key = (Integer) e.nextElement();
            int slot = -1;
            for (int i = 0; i < orderedKeys.size(); i++) {
                if (key.intValue()
                        < ((Integer) orderedKeys.elementAt(i)).intValue()) {
                    slot = i;
                    break;
                }
            }
            if (slot > -1) {
                orderedKeys.insertElementAt(key, slot);
            } else {
                orderedKeys.addElement(key);
            }
        }
        // Lower numbers load first; within one number, wrappers load in the order they were added
        // to the Vector.
        for (int i = 0; i < orderedKeys.size(); i++) {
            // after ordered
            Integer key = (Integer) orderedKeys.elementAt(i);
            // load servlets specified by each number
            e = ((Vector) preloadServlets.get(key)).elements();
            while (e.hasMoreElements()) {
                ServletWrapper servlet = (ServletWrapper) e.nextElement();
                // A failure is logged and loading goes on with the next wrapper.
                try {
                    servlet.loadOnStartup();
                } catch (ServletException se) {
                    if (logger.isLoggable(JeusMessage_WebContainer2._3705_LEVEL)) {
                        logger.log(JeusMessage_WebContainer2._3705_LEVEL, JeusMessage_WebContainer2._3705,
                                servlet == null ? "null" : servlet.getName(), se);
                    }
                }
            }
        }
    }

    /*-- servlet methods*/

    public void setWelcomeFiles(Vector files) {
        // Before init, resourceServlet is null, so welcome files set then are dropped.
        if (resourceServlet instanceof ResourceServlet) {
            ((ResourceServlet) resourceServlet).setWelcomeFiles(files);

        }
    }

    public Context getContext() {
        return context;
    }

    public JspConfig getJspConfig() {
        return jspConfig;
    }

    public JspEngine getJspEngine() {
        return jspEngine;
    }

    public ContextLoader getLoader() {
        return contextLoader;
    }

    /**
     * Returns a ServletWrapper of a servlet with the given name.
     * If no servlet is found with the name, null is returned.
     */
    public ServletWrapper getServletByName(String servletName) {
        // Delegates to the loader; null when no servlet has that name.
        return contextLoader.getServlet(servletName);
    }

    /**
     * return all of the Servlet information
     */
    public ServletInfo[] getAllServletInfo() {
        return contextLoader.getAllServletInfo();
    }

    /**
     * Returns a servlet(ExecutionWrapper object) which is the default servlet.
     */
    public ExecutionWrapper getDefaultServlet() {
        // A servlet mapped to "/" takes precedence over the built-in resource servlet.
        if (userDefaultServlet != null) {
            return userDefaultServlet;
        } else {
            return resourceServlet;
        }
    }

    /**
     * Load the servlet with a class name and init parameters of DD,
     * and then add the servlet wrapper of the servlet to the manager.
     *
     * return The servlet wrapper with the servlet name. If the servlet
     * can't be loaded, return null.
     */
    public synchronized ServletWrapper addServlet(String servletName, String servletClass, Hashtable params) {
        // Same as the four-argument form, with a null run-as value.
        return contextLoader.createServlet(servletName, servletClass, params, this, null);
    }

    /**
     * Passes the descriptor's run-as value through to the loader, which creates and registers the
     * wrapper.
     */
    public synchronized ServletWrapper addServlet(String servletName, String servletClass, Hashtable params, String _runAs) {
        return contextLoader.createServlet(servletName, servletClass, params, this, _runAs);
    }

    public void addWorkerServlet(String servletName, String servletClass,
                                 Hashtable params, Hashtable mappings) {
        // When the container manager's smv flag is set, no WorkerServlet is created and its
        // patterns stay unmapped.
        if (context.getVirtualHost().getContextGroup().getContainerManager().smv)
            return;
        try {
            // The servlet is built and initialized with a config that carries its name, class and
            // init parameters before any pattern points to it.
            WorkerServlet workerServlet = new WorkerServlet();
            ServletConfigImpl config = new ServletConfigImpl(context);
            config.setServletName(servletName);
            config.setServletClassName(servletClass);
            config.setInitParams(params);
            workerServlet.init(config);
            // Each pattern in the named Vector is routed straight to this WorkerServlet instance.
            if (mappings != null) {
                Vector urlPatterns = (Vector) mappings.get(servletName);
                if (urlPatterns != null) {
                    for (int i = 0; i < urlPatterns.size(); i++) {
                        addMapping((String) urlPatterns.elementAt(i), workerServlet);
                    }
                }
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_WebContainer2._3447_LEVEL)) {
                logger.log(JeusMessage_WebContainer2._3447_LEVEL, JeusMessage_WebContainer2._3447,
                        "WorkerServlet", t);
            }
        }
    }

    /**
     * Load the jsp with the given file name and init parameters,
     * then add the jsp wrapper of the jsp to servletwrappers.
     *
     * return The jsp wrapper with the file name.
     */
    public synchronized JspServletWrapper addJsp(String jspName, String jspUri, Hashtable params)
            throws FileNotFoundException {
        // Same as the four-argument form, with samename set to false.
        return contextLoader.createJsp(jspName, jspUri, params, this, false);
    }

    public synchronized JspServletWrapper addJsp(String jspName, String jspUri, Hashtable params, boolean samename)
            throws FileNotFoundException {
        // The samename flag is passed to the loader unchanged.
        return contextLoader.createJsp(jspName, jspUri, params, this, samename);
    }

    private void addUserJspServlet(String path) {
        if (path.startsWith("/") && path.endsWith("/*"))
            addMapping(path, new UserJspServlet(context, this, true));
        else
            addMapping(path, new UserJspServlet(context, this, false));
    }

    /**
     * Maps a URL pattern to a servlet.
     * param path    a URL pattern
     * param wrapper a servlet wrapper.
     */
    public void addMapping(String path, ExecutionWrapper wrapper) {
        // Patterns are trimmed, so " /a " and "/a" are the same key. An empty pattern or a null
        // wrapper is ignored.
        path = path.trim();
        if (wrapper != null && path.length() > 0) {
            if (path.startsWith("/") && path.endsWith("/*"))
                prefixMappedServlets.put(path, wrapper);
            else if (path.startsWith("*."))
                extensionMappedServlets.put(path, wrapper);
            else if (path.equals("/"))
                userDefaultServlet = wrapper;
            else if (!path.equals("/"))
                pathMappedServlets.put(path, wrapper);
        }
    }

    public ExecutionWrapper lookupServlet(HttpServletRequestImpl request) {
        // Returns the wrapper that serves the request and stores the servlet path and path info on
        // the request; returns null for rejected paths.
        String requestURI = request.getRequestURI();
        String lookupPath = null;

        // A URI shorter than the context path cannot lie inside it.
        if (requestURI.length() < ctxPathLength)
            return null;

        // With context "/shop", "/shop/cart" becomes "/cart"; for the root context the whole URI
        // is kept.
        lookupPath = requestURI.substring(ctxPathLength);

        // Paths rejected by SecurityCheckUtil return null before any lookup result is set on the
        // request.
        if (SecurityCheckUtil.isUriWithLastSpace(lookupPath))
            return null;

        if (SecurityCheckUtil.isUriWithWebInf(lookupPath, true))
            return null;

        // A new ServletMapper is made for each call and given the three shared tables, so mapping
        // changes are seen by the next lookup.
        ServletMapper servletMapper = new ServletMapper();
        servletMapper.setMapTables(pathMappedServlets,
                prefixMappedServlets, extensionMappedServlets);

        ExecutionWrapper wrapper = servletMapper.lookupServlet(lookupPath);
        // When no table matches, the path is tried as a servlet name: first as given, such as
        // "/hello", then without its leading slash, "hello".
        if (wrapper == null) {
            String servletName;
            String pathInfo = null;
            if (lookupPath.startsWith("/")) {
                servletName = lookupPath;
                wrapper = contextLoader.getServlet(servletName);
                if (wrapper == null) {
                    servletName = lookupPath.substring(1);
                    wrapper = contextLoader.getServlet(servletName);
                    // see if we are checking servlets named like jsp/sub/test.jsp
                    request.setLookupResult(wrapper, contextPath,
                                             lookupPath, "", lookupPath);
                }
            } else {
                servletName = lookupPath;
                wrapper = contextLoader.getServlet(servletName);
                // see if we are checking servlets named like jsp/sub/test.jsp
                request.setLookupResult(wrapper, contextPath, lookupPath, "", lookupPath);
            }
            // With no named servlet, the choice is made among the defaults. If a "/" servlet
            // exists but the resource servlet finds a welcome file, the resource servlet serves it
            // with an empty servlet path. Otherwise the "/" servlet gets the whole path as its
            // servlet path and an empty path info.
            if (wrapper == null) {
                if (userDefaultServlet != null) {
                    String welcomePath =
                            ((ResourceServlet) resourceServlet).checkWelcomeFile(lookupPath);
                    if (welcomePath != null) {
                        wrapper = resourceServlet;
                        request.setLookupResult(wrapper, contextPath,
                                                 lookupPath, "", lookupPath);
                    } else {
                        wrapper = userDefaultServlet;
                        request.setLookupResult(wrapper, contextPath,
                                                 lookupPath, lookupPath, "");
                    }
                } else {
                    // Without a user default, the resource servlet handles the path, with an empty
                    // servlet path and the path as path info.
                    wrapper = resourceServlet;
                    request.setLookupResult(wrapper, contextPath,
                                             lookupPath, "", lookupPath);
                }
            } else {
                // Found by name: the servlet path always gets a leading slash, so "hello" becomes
                // "/hello", and path info stays null. This replaces any result set earlier in this
                // branch.
                if (!servletName.startsWith("/"))
                    servletName = "/" + servletName;
                request.setLookupResult(wrapper, contextPath, lookupPath,
                                         servletName, pathInfo);

            }
            return wrapper;
        } else {
            // A table match takes its servlet path and path info from the mapper that made the
            // match.
            request.setLookupResult(wrapper, contextPath, lookupPath,
                                     servletMapper.getServletPath(),
                                     servletMapper.getPathInfo());
        }
        return wrapper;
    }

    /**
     * Looks up a servlet assigned for lookupPath
     */
    public ExecutionWrapper lookupPathMappedServlet(String lookupPath) {
        // Checks only the exact-path table, with the key used as given.
        return (ExecutionWrapper) pathMappedServlets.get(lookupPath);
    }

    /**
     * Looks up a servlet assigned for lookupPath
     */
    public ServletMapper lookupServlet(String lookupPath) {
        // Returns a ServletMapper, not a wrapper. It does not strip a context path or change a
        // request; callers read the outcome from the mapper. It returns null only for the
        // trailing-space case.
        ExecutionWrapper wrapper = null;
        if (SecurityCheckUtil.isUriWithLastSpace(lookupPath)) {
            return null;
        }

        ServletMapper servletMapper = new ServletMapper();

        servletMapper.setMapTables(pathMappedServlets,
                prefixMappedServlets, extensionMappedServlets);

        wrapper = servletMapper.lookupServlet(lookupPath);
        if (wrapper != null) {
            return servletMapper;
        }

        // Tries a servlet name as given, then with the leading slash removed, as the request-based
        // lookup does.
        wrapper = contextLoader.getServlet(lookupPath);
        if (wrapper == null && lookupPath.startsWith("/")) {
            String servletName = lookupPath.substring(1);        // withdraw "/"
            wrapper = contextLoader.getServlet(servletName);
        }
        if (wrapper != null) {
            // A match by name is set on the mapper with the lookup path and an empty string.
            servletMapper.setDefaultServlet(wrapper, lookupPath, "");
            return servletMapper;
        }

        // Same default choice as the request-based lookup: a welcome file goes to the resource
        // servlet, otherwise the "/" servlet if there is one, else the resource servlet.
        if (userDefaultServlet != null) {
            String welcomePath =
                    ((ResourceServlet) resourceServlet).checkWelcomeFile(lookupPath);
            if (welcomePath != null) {
                wrapper = resourceServlet;
            } else {
                wrapper = userDefaultServlet;
            }
        } else {
            wrapper = resourceServlet;
        }
        servletMapper.setDefaultServlet(wrapper, lookupPath, "");
        return servletMapper;
    }

    public void removeServlet(ServletWrapper sw) {
        // contains checks values, so a table is scanned only when sw is mapped in it; then every
        // pattern pointing to sw is removed, including all of its patterns when it has several.
        if (prefixMappedServlets.contains(sw)) {
            Enumeration enum1 = prefixMappedServlets.keys();
            while (enum1.hasMoreElements()) {
                String key = (String) enum1.nextElement();
                if (prefixMappedServlets.get(key).equals(sw))
                    prefixMappedServlets.remove(key);
            }
        }

        if (extensionMappedServlets.contains(sw)) {
            Enumeration enum1 = extensionMappedServlets.keys();
            while (enum1.hasMoreElements()) {
                String key = (String) enum1.nextElement();
                if (extensionMappedServlets.get(key).equals(sw))
                    extensionMappedServlets.remove(key);

            }
        }
        if (pathMappedServlets.contains(sw)) {
            Enumeration enum1 = pathMappedServlets.keys();
            while (enum1.hasMoreElements()) {
                String key = (String) enum1.nextElement();
                if (pathMappedServlets.get(key).equals(sw))
                    pathMappedServlets.remove(key);
            }
        }
        // After its mappings are gone, the wrapper is also removed from the loader by name.
        contextLoader.removeServlet(sw.getServletName());
    }

    /**
     * Terminates the servlet
     */
    public synchronized boolean terminateServlet(String servName) {
        // Returns false for an unknown name without changing anything.
        ServletWrapper wrapper = contextLoader.getServlet(servName);
        if (wrapper == null)
            return false;

        // The MBean is saved before the servlet is unmapped and destroyed, so a later initServlet
        // of the same name can destroy it.
        destroyedServletMBeanTable.put(servName, wrapper.getServletMBean());
        removeServlet(wrapper);
        wrapper.destroyMBean();

        return true;
    }

    /**
     * Uninitializes all servlets and its resources.
     */
    private boolean terminateServlets() {
        // Unmaps each servlet the loader lists and destroys its MBean, then discards the saved
        // MBeans; it always returns true.
        ServletWrapper wrapper = null;
        Enumeration servs = contextLoader.getServlets();
        while (servs.hasMoreElements()) {
            wrapper = (ServletWrapper) servs.nextElement();
            removeServlet(wrapper);
            wrapper.destroyMBean();
        }
        destroyedServletMBeanTable.clear();
        return true;
    }

    /**
     * debug
     */
    public void printMappingTables() {
        // Debugging aid: prints each table's patterns and servlet names to standard output.
        ServletWrapper wrapper = null;
        String path = null;
        Enumeration enum1 = pathMappedServlets.keys();
        while (enum1.hasMoreElements()) {
            path = (String) enum1.nextElement();
            wrapper = (ServletWrapper) pathMappedServlets.get(path);
            System.out.println("Path : path = " + path
                    + ", servlet = " + wrapper.getServletName());
        }
        enum1 = prefixMappedServlets.keys();
        while (enum1.hasMoreElements()) {
            path = (String) enum1.nextElement();
            wrapper = (ServletWrapper) prefixMappedServlets.get(path);
            System.out.println("Prefix : path = " + path
                    + ", servlet = " + wrapper.getServletName());
        }
        enum1 = extensionMappedServlets.keys();
        while (enum1.hasMoreElements()) {
            path = (String) enum1.nextElement();
            wrapper = (ServletWrapper) extensionMappedServlets.get(path);
            System.out.println("Extension : path = " + path
                    + ", servlet = " + wrapper.getServletName());
        }
    }

    /*-- resource modified */

    /**
     * called when any files are modified
     */
    public void resourceModified(String resource) {
        // Normalizes to a leading slash; a null resource is passed through as null.
        if (resource != null && !resource.startsWith("/")) {
            resource = "/" + resource;
        }
        // The resource path is used as a servlet name.
        ServletWrapper wrapper = getServletByName(resource);
        // A wrapper whose reloader is a JspResourceJspReloader is marked dirty, so the change is
        // handled by that reloader.
        if (wrapper != null && wrapper.reloader instanceof JspResourceJspReloader) {
            ((JspResourceJspReloader) wrapper.reloader).setDirty(true);
            if (logger.isLoggable(JeusMessage_WebContainer5_4._5689_LEVEL))
                logger.log(JeusMessage_WebContainer5_4._5689_LEVEL, JeusMessage_WebContainer5_4._5689, resource);
        } else if (includeFiles.contains(resource)) {
            String realPath = context.getRealPath(resource);
            File includeFile = new File(realPath);
            try {
                includeFile.getParentFile().mkdirs();
                FileUtils.copy(context.getJspResourceProvider().getResource(resource),
                               new FileOutputStream(includeFile));

                if (logger.isLoggable(JeusMessage_WebContainer5_4._5690_LEVEL))
                    logger.log(JeusMessage_WebContainer5_4._5690_LEVEL, JeusMessage_WebContainer5_4._5690,
                            new String[]{resource, realPath});
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_WebContainer5_4._5692_LEVEL))
                    logger.log(JeusMessage_WebContainer5_4._5692_LEVEL, JeusMessage_WebContainer5_4._5692,
                            resource, e);
            }
        } else if (!(resource.toLowerCase().endsWith(".jsp")) && !(resource.toLowerCase().endsWith(".jspx"))) {
            ((ResourceServlet) resourceServlet).resourceModified(resource);
            if (logger.isLoggable(JeusMessage_WebContainer5_4._5689_LEVEL))
                logger.log(JeusMessage_WebContainer5_4._5689_LEVEL, JeusMessage_WebContainer5_4._5689, resource);
        }
    }

    /**
     * called when any include files are downloaded
     */
    public void downloadIncludeFile(String resource) {
        // Normalizes to a leading slash, matching the form resourceModified checks against.
        if (resource != null && !resource.startsWith("/")) {
            resource = "/" + resource;
        }

        // Each path is recorded once; repeated downloads do not add duplicates.
        if (!includeFiles.contains(resource)) {
            includeFiles.addElement(resource);
        }
        String realPath = context.getRealPath(resource);
        File includeFile = new File(realPath);

        // Copies only when the file is missing on disk; later changes are copied by
        // resourceModified.
        if (!includeFile.exists()) {
            try {
                includeFile.getParentFile().mkdirs();
                FileUtils.copy(context.getJspResourceProvider().getResource(resource),
                               new FileOutputStream(includeFile));

                if (logger.isLoggable(JeusMessage_WebContainer5_4._5691_LEVEL))
                    logger.log(JeusMessage_WebContainer5_4._5691_LEVEL, JeusMessage_WebContainer5_4._5691,
                            new String[]{resource, realPath});
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_WebContainer5_4._5692_LEVEL))
                    logger.log(JeusMessage_WebContainer5_4._5692_LEVEL, JeusMessage_WebContainer5_4._5692,
                            resource, e);
            }
        }
    }

    /*-- filter methods */

    /**
     * Initializes filters.
     */
    public void initFilters(HashMap commonFilterDefs,
                            ArrayList commonFilterMaps,
                            HashMap myFilterDefs,
                            ArrayList myFilterMaps,
                            FilterDef loginFilterDef,
                            ArrayList loginFilterMaps) {
        // When all three definition sources are null, nothing is added, even if filter maps are
        // given.
        if (commonFilterDefs == null && myFilterDefs == null && loginFilterDef == null)
            return;
        // Definitions come first because addFilterMap rejects a map whose filter has no
        // definition. The "my" definitions are added after the common ones, so they win for the
        // same name. Maps end up in the order login, common, then "my".
        addFilterDef(loginFilterDef);
        addFilterDefs(commonFilterDefs);
        addFilterDefs(myFilterDefs);
        addFilterMaps(loginFilterMaps);
        addFilterMaps(commonFilterMaps);
        addFilterMaps(myFilterMaps);
    }

    public void destroyFilters() {
        int i = 0;

        // Works on snapshots: every map is removed, then every definition. filterConfigs is not
        // touched here.
        FilterMap[] filterMaps = findFilterMaps();
        for (i = 0; i < filterMaps.length; i++) {
            removeFilterMap(filterMaps[i]);
        }

        FilterDef[] filterDefs = findFilterDefs();
        for (i = 0; i < filterDefs.length; i++) {
            removeFilterDef(filterDefs[i]);
        }
    }

    /**
     * putAll replaces any definitions that already use the same filter names.
     */
    public void addFilterDefs(HashMap defs) {
        if (defs == null)
            return;
        synchronized (filterDefs) {
            filterDefs.putAll(defs);
        }
    }

    /**
     * Adds a filterDef.
     */
    public void addFilterDef(FilterDef filterDef) {
        if (filterDef == null)
            return;
        synchronized (filterDefs) {
            // Keyed by filter name, replacing any earlier definition of that name.
            filterDefs.put(filterDef.getFilterName(), filterDef);
        }
    }

    /**
     * Removes a filterDef.
     */
    public void removeFilterDef(FilterDef filterDef) {
        if (filterDef == null)
            return;
        synchronized (filterDefs) {
            // Removal is by name, so whatever definition holds that name is dropped.
            filterDefs.remove(filterDef.getFilterName());
        }
    }

    /**
     * Finds a FilterDef by the filter name
     */
    public FilterDef findFilterDef(String filterName) {
        synchronized (filterDefs) {
            // Null when no definition has that name.
            return ((FilterDef) filterDefs.get(filterName));
        }
    }

    /**
     * Returns all filter definitions
     */
    public FilterDef[] findFilterDefs() {
        synchronized (filterDefs) {
            // Returns a new array of the current definitions, in HashMap iteration order.
            FilterDef results[] = new FilterDef[filterDefs.size()];
            return ((FilterDef[]) filterDefs.values().toArray(results));
        }
    }

    /**
     * The first invalid map throws; maps added before it stay added.
     */
    public void addFilterMaps(ArrayList filterMaps) {
        if (filterMaps == null)
            return;
        for (int i = 0; i < filterMaps.size(); i++) {
            FilterMap filterMap = (FilterMap) filterMaps.get(i);
            addFilterMap(filterMap);
        }
    }

    /**
     * Adds a filtermap
     */
    public void addFilterMap(FilterMap filterMap) {
        // A null map is ignored. Every other map must name a defined filter, have exactly one of a
        // servlet name or a URL pattern, and use a valid pattern; each failure is logged and
        // thrown as an IllegalArgumentException.
        if (filterMap == null)
            return;
        // check if filterName is defined
        String filterName = filterMap.getFilterName();
        if (findFilterDef(filterName) == null) {
            IllegalArgumentException ex =
                    new IllegalArgumentException("failed to add a filter map");
            if (logger.isLoggable(JeusMessage_WebContainer2._3950_LEVEL))
                logger.log(JeusMessage_WebContainer2._3950_LEVEL, JeusMessage_WebContainer2._3950, filterName, ex);
            throw ex;
        }

        // check servlet or url mapping
        String servletName = filterMap.getServletName();
        String urlPattern = filterMap.getURLPattern();
        if (servletName == null && urlPattern == null) {
            IllegalArgumentException ex =
                    new IllegalArgumentException("failed to add a filter map");
            if (logger.isLoggable(JeusMessage_WebContainer2._3951_LEVEL))
                logger.log(JeusMessage_WebContainer2._3951_LEVEL, JeusMessage_WebContainer2._3951, ex);
            throw ex;
        } else if (servletName != null && urlPattern != null) {
            IllegalArgumentException ex =
                    new IllegalArgumentException("failed to add a filter map");
            if (logger.isLoggable(JeusMessage_WebContainer2._3951_LEVEL))
                logger.log(JeusMessage_WebContainer2._3951_LEVEL, JeusMessage_WebContainer2._3951, ex);
            throw ex;
        }

        // check filter urlpattern validity
        if (urlPattern != null && !URLPattern.isValid(urlPattern)) {
            IllegalArgumentException ex =
                    new IllegalArgumentException("failed to add a filter map");
            if (logger.isLoggable(JeusMessage_WebContainer2._3952_LEVEL))
                logger.log(JeusMessage_WebContainer2._3952_LEVEL, JeusMessage_WebContainer2._3952, urlPattern, ex);
            throw ex;
        }

        synchronized (filterMaps) {
            // Appends by copying into a new array one slot longer; with 2 maps, the new one lands
            // at index 2 of a 3-slot array.
            FilterMap results[] = new FilterMap[filterMaps.length + 1];
            System.arraycopy(filterMaps, 0, results, 0, filterMaps.length);
            results[filterMaps.length] = filterMap;
            filterMaps = results;
        }
    }

    /**
     * Removes a filtermap
     */
    public void removeFilterMap(FilterMap filterMap) {
        // Matches by identity, not equals, and removes only the first match; an absent map leaves
        // the array unchanged.
        if (filterMap == null)
            return;

        synchronized (filterMaps) {
            int n = -1;
            for (int i = 0; i < filterMaps.length; i++) {
                if (filterMaps[i] == filterMap) {
                    n = i;
                    break;
                }
            }
            if (n < 0) return;
            // With length 4 and n = 1, element 0 is copied, then elements 2 and 3 move to 1 and 2:
            // (4 - 1) - 1 = 2 elements.
            FilterMap results[] = new FilterMap[filterMaps.length - 1];
            System.arraycopy(filterMaps, 0, results, 0, n);
            System.arraycopy(filterMaps, n + 1, results, n,
                             (filterMaps.length - 1) - n);
            filterMaps = results;
        }
    }

    /**
     * Finds all filterMaps.
     */
    public FilterMap[] findFilterMaps() {
        // Returns the current array itself; because add and remove assign a new array, a reference
        // already held by a caller is not changed by them.
        return filterMaps;
    }

    /**
     * Creates a filter config for every filter definition.
     */
    public boolean filterStart() {
        // Rebuilds every config from the current definitions. Configs already in the map are
        // cleared without being released here.
        if (logger.isLoggable(JeusMessage_WebContainer2._3957_LEVEL))
            logger.log(JeusMessage_WebContainer2._3957_LEVEL, JeusMessage_WebContainer2._3957);

        boolean ok = true;
        synchronized (filterConfigs) {
            filterConfigs.clear();
            // initialize all filterDefs
            Iterator names = filterDefs.keySet().iterator();
            while (names.hasNext()) {
                String name = (String) names.next();
                if (logger.isLoggable(JeusMessage_WebContainer2._3953_LEVEL))
                    logger.log(JeusMessage_WebContainer2._3953_LEVEL, JeusMessage_WebContainer2._3953, name);
                FilterConfigImpl filterConfig = null;
                // A definition whose FilterConfigImpl cannot be built is logged and left out; the
                // others still start, and the method returns false.
                try {
                    filterConfig = new FilterConfigImpl(context, (FilterDef) filterDefs.get(name));
                    filterConfigs.put(name, filterConfig);
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_WebContainer2._3954_LEVEL))
                        logger.log(JeusMessage_WebContainer2._3954_LEVEL, JeusMessage_WebContainer2._3954, name, t);
                    ok = false;
                }
            }
        }
        return (ok);
    }

    /**
     * to stop all filters(releases them and clears the configs)
     */
    public boolean filterStop() {
        // Releases every config, then empties the map; it always returns true.
        if (logger.isLoggable(JeusMessage_WebContainer2._3955_LEVEL))
            logger.log(JeusMessage_WebContainer2._3955_LEVEL, JeusMessage_WebContainer2._3955);
        filterStopOnReload();
        synchronized (filterConfigs) {
            filterConfigs.clear();
        }
        return true;
    }

    /**
     * to stop all filters for reloading
     */
    public void filterStopOnReload() {
        // Releases each config but keeps the entries, so findFilterConfig still returns them.
        synchronized (filterConfigs) {
            // release the filters
            Iterator names = filterConfigs.keySet().iterator();
            while (names.hasNext()) {
                String name = (String) names.next();
                if (logger.isLoggable(JeusMessage_WebContainer2._3956_LEVEL))
                    logger.log(JeusMessage_WebContainer2._3956_LEVEL, JeusMessage_WebContainer2._3956, name);
                FilterConfigImpl filterConfig = (FilterConfigImpl)
                        filterConfigs.get(name);
                filterConfig.release();
            }
        }
    }

    /**
     * To return the named filterConifgImpl
     */
    public FilterConfig findFilterConfig(String name) {
        // Null for an unknown filter or one whose config failed in filterStart.
        return ((FilterConfig) filterConfigs.get(name));
    }

    /*-- cleaning */

    public synchronized void destroy() {
        // destroy servlets
        terminateServlets();

        // destroy filters
        destroyFilters();

        // Servlets and filters are torn down before the JSP engine and config, then references are
        // dropped. After this the manager cannot be reused, since context, contextLoader and the
        // tables become null.
        if (jspEngine != null) {
            jspEngine.clean();
            jspEngine = null;
        }
        if (jspConfig != null) {
            jspConfig.clean();
            jspConfig = null;
        }

        contextLoader = null;
        context = null;
        // Each mapping table that holds entries is cleared and then set to null.
        if (prefixMappedServlets != null && !prefixMappedServlets.isEmpty()) {
            prefixMappedServlets.clear();
            prefixMappedServlets = null;
        }
        if (extensionMappedServlets != null && !extensionMappedServlets.isEmpty()) {
            extensionMappedServlets.clear();
            extensionMappedServlets = null;
        }
        if (pathMappedServlets != null && !pathMappedServlets.isEmpty()) {
            pathMappedServlets.clear();
            pathMappedServlets = null;
        }

        resourceServlet = null;
        userDefaultServlet = null;

        // Each Vector of queued wrappers is emptied before the table itself is cleared and set to
        // null.
        if (preloadServlets != null) {
            // for load-on-startup
            Collection values = preloadServlets.values();
            Iterator iter = values.iterator();
            while (iter.hasNext())
                ((Vector) iter.next()).clear();
            preloadServlets.clear();
            preloadServlets = null;
        }
    }
}
