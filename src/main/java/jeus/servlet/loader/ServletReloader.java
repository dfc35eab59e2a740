package jeus.servlet.loader;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;

import jeus.management.j2ee.servlet.ServletInfo;
import jeus.servlet.engine.DummyInstancePool;
import jeus.servlet.engine.InstancePool;
import jeus.servlet.engine.SmartInstancePool;
import jeus.util.message.JeusMessage_WebContainer1;

/**
 * All servlets are stored in this class to manage them in the web container.
 */
public class ServletReloader extends PrivateReloader {

    /**
     * The servlet configuration object to be set up for this servlet instance
     */
    protected ServletConfig servletConfig;
    
    /**
     * Flag that indicates whether the target servlet implements SingleThreadModel 
     */
    protected boolean isSTM;
    
    /**
     * The instance pool for this servlet (STM only)
     */
    protected InstancePool instancePool;
    
    /**
     * Flag that indicates the target servlet is under suspension or not
     */
    protected boolean suspended;
    
    /**
     * Flag that indicates the target servlet is already destroyed or not.
     * If true, the servlet instance is destroyed.
     */
    protected boolean destroyed;
    
    /**
     * If not null, JAX-RPC implementation class name for this servlet.
     */
    protected String jaxRpcImplClassName;
    
    /**
     * Constructs a ServletReloader.
     */
    ServletReloader(ContextLoader parent, String className, ServletConfig config) {
        super(parent, className);
        this.servletConfig = config;
        // This constructor creates the loader eagerly; the two-argument one leaves classLoader
        // null for the subclass or doReload() to set.
        this.classLoader = new PrivateClassLoader(parent, this, className);
        this.isSTM = false;
    }
    
    /**
     * Constructs a ServletReloader without a servlet configuration.
     */
    protected ServletReloader(ContextLoader parent, String className) {
        super(parent, className);
        this.isSTM = false;
    }
    
    /**
     * Returns a servlet instance
     */
    public Servlet getServlet() throws ServletException {
        // Unavailable takes precedence over suspended; both return placeholder servlets instead of
        // the real one.
        if(unavailable) { // checks if this instance is already unavailable
            return contextLoader.getUnavailableServlet();
        }
        
        if(suspended) { // checks if this instance is under suspension
            return contextLoader.getSuspendServlet();
        }
        
        Servlet servlet = (Servlet)getInstance();
        // getInstance() still runs for STM servlets to reload and initialize; each caller then
        // gets a pooled instance.
        if(isSTM) { // a SingleThreadModel servlet
            return instancePool.getFreeInstance();
        } else {
            return servlet;
        }
    }
    
    /**
     * Puts a servlet instance back into the InstancePool.
     */
    public void putServlet(Servlet servlet) {
        // Non-STM servlets are shared, so there is nothing to return.
        if(isSTM)
            instancePool.putActiveInstance(servlet);
    }
    
    /**
     * Initializes a loaded servlet instance.
     */
    protected void doInitInstance(Object obj) throws ServletException {
        Servlet servlet = (Servlet)obj;
        servlet.init(servletConfig);
        // A pool size of 0 or more gives a SmartInstancePool seeded with this instance; a negative
        // size gives a DummyInstancePool.
        if(obj instanceof SingleThreadModel) {
            isSTM = true;
            int poolSize = contextLoader.getContext().getMaxInstancePoolSize();
            if(poolSize >= 0)
                instancePool = new SmartInstancePool(poolSize, obj.getClass(), servletConfig, (Servlet)obj);
            else
                instancePool = new DummyInstancePool(obj.getClass(), servletConfig);
        }
    }
    
    /**
     * Destroys loaded servlet instance
     */
    protected final void doDestroyInstance() {
    	try {
        	Servlet servlet = (Servlet)instance;
			// Marked unavailable while destroy runs so concurrent getServlet() calls get the
			// unavailable servlet. If destroy throws, the flag stays true and the error is only
			// logged.
			unavailable = true;
        	if(servlet != null) {
				// A SingleThreadModel pool is released with its instances; a SmartInstancePool
				// holds this instance too and destroys it with the others.
				if(isSTM)
					instancePool.release();
				if(!(instancePool instanceof SmartInstancePool))
					servlet.destroy();
				destroyed = true;
                
                if (logger.isLoggable(JeusMessage_WebContainer1._2207_LEVEL)) {
                    logger.log(JeusMessage_WebContainer1._2207_LEVEL, JeusMessage_WebContainer1._2207, className);
                }
            }
			
			instance = null;
     		unavailable = false;
		} catch(Throwable t) {
            if (logger.isLoggable(JeusMessage_WebContainer1._2206_LEVEL)) {
                logger.log(JeusMessage_WebContainer1._2206_LEVEL, JeusMessage_WebContainer1._2206, className, t);
            }
		}
    }

    /**
     * Destroys the servlet.
     */
    public final void destroyServlet() {
        // Servlet destroying feature is realized by destroying a PrivateReloader object.
        destroy(); // destroy instance, class loader, ....
    }

    /**
     * Suspends this instance of servlet.
     */
    public final boolean suspend() {
        this.suspended = true;
        return this.suspended;
    }
    
    /**
     * Resumes this instance of servlet.
     */
    public final boolean resume() {
        this.suspended = false;
        return true;
    }
    
    /**
     * Returns the servlet information on JMX.
     */
    public ServletInfo getServletInfo(String servletName, long count) {
        // Later checks override earlier ones, so destroyed outranks suspended, which outranks
        // instantiated.
        int state = 0; // not instantiated yet
        if(instance != null)
            state = 1; // normal state
        if(suspended)
            state = 2; //suspended state
        if(destroyed)
            state = 3; //destroyed state
        
        // Web service servlets report the JAX-RPC implementation class and are flagged as such.
        if(jaxRpcImplClassName == null)
            return new ServletInfo(servletName, className, null, state, count);
        ServletInfo info = new ServletInfo(servletName, jaxRpcImplClassName, null, state, count);
        info.setWebserviceServlet(true);
        return info;
    }
    
    /**
     * Sets JAX-RPC implementation class name for this servlet.
     */
    public void setJaxRpcImplClassName(String jaxRpcImplClassName) {
        this.jaxRpcImplClassName = jaxRpcImplClassName;
    }
    
}
