/*
 * Runs one named servlet for a request. execute switches into the web application's context, tags
 * the request as a REQUEST dispatch and sends it through a filter chain; when no chain is built,
 * execute calls executeServlet itself. executeServlet borrows a servlet instance from the reloader
 * and runs its service method, optionally under a run-as identity or through the security layer,
 * and always hands the instance back. It counts completed requests and, once registerMBean has
 * bound a statistic, records service times. Lifecycle work such as loading, suspending and
 * destroying is delegated to the reloader.
 */
package jeus.servlet.engine;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jeus.management.j2ee.Servlet;
import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.security.container.web.ServletSecurity;
import jeus.servlet.filter2.FilterChainImpl;
import jeus.servlet.filter2.FilterFactory;
import jeus.servlet.loader.ServletReloader;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;

public class ServletWrapper
implements ExecutionWrapper {
    protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.engine");
    protected String servletName;
    protected Context context;
    protected ServletManager servletManager;
    protected ServletReloader reloader;
    protected long numTotalRequests;
    /**
     * Guards increments of numTotalRequests made by concurrent requests.
     */
    protected final Object requestCountLock = new Object();
    /**
     * Resolved once at class load for the security layer's reflective call, and left null if the
     * lookup fails.
     */
    public static Method SERVLET_SERVICE_METHOD;
    private String userPrincial; 
    
    /**
     * Stays null until registerMBean succeeds, and while null no timing is done.
     */
    protected TimeStatisticImpl serviceTimeStat;
    protected Servlet servletMBean;
    
    static {
    	try {
			SERVLET_SERVICE_METHOD = javax.servlet.Servlet.class.getMethod("service", new Class[] { ServletRequest.class, ServletResponse.class });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
    }
    
    public ServletWrapper(String name, ServletManager servletManager, ServletReloader reloader, String _userPrincial) {
        this.servletName = name;
        this.reloader = reloader;
        this.servletManager = servletManager;
        this.context = servletManager.getContext();
        this.userPrincial = _userPrincial;
    }

    public ServletManager getServletManager() {
        return this.servletManager;
    }

    void loadOnStartup() throws ServletException {
        this.reloader.getServlet();
    }

    void destroyOnReload() {
        this.reloader.destroyOnReload();
    }

    public ServletReloader getReloader() {
        return this.reloader;
    }

    public String getServletName() {
        return this.servletName;
    }

    public ServletInfo getServletInfo() {
        return this.reloader.getServletInfo(this.servletName, this.numTotalRequests);
    }

    public boolean clearRequestCount() {
        this.numTotalRequests = 0L;
        return true;
    }

    public synchronized boolean execSuspend() {
        return this.reloader.suspend();
    }

    public synchronized boolean execResume() {
        return this.reloader.resume();
    }

    public void destroyServlet() {
        this.reloader.destroy();
    }

    public String getName() {
        return this.servletName;
    }

    public String getClassName() {
        return this.reloader.getClassName();
    }

    public boolean isResourceServlet() {
        return false;
    }
    
    public Servlet getServletMBean() {
    	return servletMBean;
    }
    
    public void execute(HttpServletRequestImpl request, HttpServletResponseImpl response) throws ServletException, IOException {
        // Paired with postContextSwitch in the outer finally, so the context is restored even when
        // the chain or servlet throws.
        WebAppContextSwitch.preContextSwitch(this.reloader);
        try {
        	request.setAttribute("jeus.web.DISPATCHER_TYPE", FilterFactory.REQUEST_INTEGER);
        	request.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH", request.getLookupPath());
        	FilterFactory factory = FilterFactory.getInstance();
        	// A null chain means no filters apply, and the servlet is then run directly.
        	FilterChainImpl filterChain = factory.createFilterChain(request, this);
        	try {
            	if (filterChain != null)
            		filterChain.doFilter(request, response);
            	else {
            		executeServlet(request, response);
            	}
        	} finally {
        		// The chain is released whether or not filtering succeeded.
        		if (filterChain != null) {
    	    		filterChain.release();
        		}
        	}
        } finally {
            WebAppContextSwitch.postContextSwitch();
        }
    }
    
    public void executeServlet(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        javax.servlet.Servlet copy = null;
        try {
            // Borrowed from the reloader and returned in the finally below; a null result skips
            // the return.
            copy = this.reloader.getServlet();
            
            // set initial time stamp
    	    long serviceStartTime = 0;
    	    if (serviceTimeStat != null) {
    	    	serviceStartTime = System.currentTimeMillis();
    	    }
    	    
    		try {
    	        // The run-as identity is set only for this call and cleared in the inner finally.
    	        if (userPrincial != null) {
    	            String domainName = null;
    	            if (context != null) {
    	                domainName = context.getDomainName();
    	            }
    	            ServletSecurity.setServletRunAsIdentity(domainName, userPrincial);
    	        }  
    	        
    	        // Any non-null value of the security attribute routes the call through the
    	        // security layer with the reflective service method.
    	        if(isSecurityOn(request))
    	        	ServletSecurity.runServletBusinessCode(copy, SERVLET_SERVICE_METHOD, new Object[] { request, response });
    	        else
                    copy.service(request, response);
    		} finally {
    	        if (userPrincial != null) {
    	            ServletSecurity.clearServletRunAsIdentity();
    	        }
    		}
            
    	    // Times are recorded only for calls that return normally.
    	    if (serviceTimeStat != null) {
    	    	serviceTimeStat.addData(System.currentTimeMillis() - serviceStartTime);
    	    }
        } catch (ServletException se) {
            if (logger.isLoggable(JeusMessage_WebContainer2._3456_LEVEL)) {
                logger.log(JeusMessage_WebContainer2._3456_LEVEL, JeusMessage_WebContainer2._3456, this.servletName, se);
            }
            throw se;
        } catch (IOException ioe) {
            if (logger.isLoggable(JeusMessage_WebContainer2._3456_LEVEL)) {
                logger.log(JeusMessage_WebContainer2._3456_LEVEL, JeusMessage_WebContainer2._3456, this.servletName, ioe);
            }
            throw ioe;
        } catch (Throwable t) {
            String msg = ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer2._3456, this.servletName);
            logger.log(JeusMessage_WebContainer2._3456_LEVEL, msg, t);
            throw new ServletException(msg, t);
        } finally {
            if (copy != null) {
                this.reloader.putServlet(copy);
            }
        }

        // Reached only when service completes without throwing, so failed requests are not
        // counted.
        synchronized (this.requestCountLock) {
            ++this.numTotalRequests;
        }
    }
    
    private static boolean isSecurityOn(ServletRequest request) {
    	return request.getAttribute("jeus.servlet.request.security.on") != null;
    }
    
    /**
     * Creates the mbean of this servlet and binds its service time statistic.
     */
    public void registerMBean(WebModule webModule) {
    	// Without a module, or if MBean creation fails, servletMBean and serviceTimeStat stay
    	// null.
    	if (webModule == null)
    		return;
    	try {
    		servletMBean = (Servlet) Servlet.createMBean(servletName, webModule.getObjectName(), this);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	if (servletMBean != null) {
    		// The statistic returned by getALL_THREAD_COUNT is the one that receives service
    		// times.
    		serviceTimeStat = servletMBean.getALL_THREAD_COUNT();
    	}
    }
    
    /**
     * Destroys mbeans of this component.
     */
    public void destroyMBean() {
    	if (servletMBean != null)
    		servletMBean.destroyMBean();
    }
}
