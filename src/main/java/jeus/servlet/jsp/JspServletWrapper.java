/*
 * Wraps a JSP page's servlet for the engine: each request borrows the servlet instance from a JSP
 * reloader, services it, and hands the instance back in a finally block. Settings for the whole
 * class are fixed once at class load: file name case handling comes from the OS name, and the
 * package prefix can be turned off by web properties. Each wrapper keeps a used flag tied to its
 * context group's current flag, updated on execute or setUsedFlag only when the group checks JSP
 * wrappers.
 */
package jeus.servlet.jsp;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.RequestUtil;
import jeus.servlet.engine.ServletManager;
import jeus.servlet.engine.ServletWrapper;
import jeus.servlet.loader.JspReloader;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Servlet wrapper for JSP pages.
 */
public class JspServletWrapper extends ServletWrapper {

    public static final String GENERATOR_VERSION = "_500_";
    
    public static String PKGNAME_PREFIX = "jeus_jspwork";
    
    public static boolean FILENAME_IGNORECASE = false;
    static {
    	// An "os.name" value starting with "Windows" makes file names case-insensitive; every
    	// other OS keeps them case-sensitive.
    	if (System.getProperty("os.name").startsWith("Windows"))
    		FILENAME_IGNORECASE = true;
    	else 
    		FILENAME_IGNORECASE = false;
    	
        // initialize JSP property
        WebProperties webProperties = PropertyUtil.getContextProperties();
        // When JSP_NO_PACKAGE_PREFIX is on, the prefix becomes null, so users of PKGNAME_PREFIX
        // must accept null.
        if (webProperties.JSP_NO_PACKAGE_PREFIX.value)
        	PKGNAME_PREFIX = null;
    }
    
    private int usedFlag = 0;

    public int getUsedFlag() {
        return usedFlag;
    }

    /**
     * Constructor, setting currentUsedFlag
     */
    public JspServletWrapper(String servletName, ServletManager manager, JspReloader reloader) {
        super(servletName, manager, reloader, null);
        
        // The flag starts opposite to the group's current flag: a group flag of 0 gives 1, and any
        // other value, such as 1 or 2, gives 0.
        int currentUsedFlag = context.getVirtualHost().getContextGroup().getCurrentUsedFlag();
        if (currentUsedFlag == 0) {
            usedFlag = 1;
        } else {
            usedFlag = 0;
        }
    }

    /**
     * Set usedFlag
     */
    public void setUsedFlag() {
        if (context.getVirtualHost().getContextGroup().getCheckJspWrapper()) {
            usedFlag = context.getVirtualHost().getContextGroup().getCurrentUsedFlag();
        }
    }

    public void executeServlet(ServletRequest req, ServletResponse res)
            throws ServletException,
            IOException {
        Servlet servlet = null;
        try {

            // The servlet is borrowed before the precompile check, so the finally block still
            // hands it back on the early return for precompile requests.
            servlet = reloader.getServlet();

            // precompilation requests are not serviced
            if (RequestUtil.isJspPreCompile(req))
                return;

            // Timing runs only when service statistics are enabled, and the elapsed milliseconds
            // are recorded after service returns.
            long time = 0;
            if (serviceTimeStat != null)
                time = System.currentTimeMillis();

            servlet.service(req, res);

            if (serviceTimeStat != null)
                serviceTimeStat.addData(System.currentTimeMillis() - time);

        } catch (ServletException se) {
            // The root cause goes to the reloader so it can rename a corrupted class file, and the
            // original exception is then logged and rethrown.
            JspReloader castedReloader = (JspReloader) reloader;
            castedReloader.renameCorruptedClassFile(se.getRootCause());
            if (logger.isLoggable(JeusMessage_WebContainer5_4._5456_LEVEL))
                logger.log(JeusMessage_WebContainer5_4._5456_LEVEL, JeusMessage_WebContainer5_4._5456, servletName, se);
            throw se;
        } catch (IOException ie) {
            if (logger.isLoggable(JeusMessage_WebContainer5_4._5456_LEVEL))
                logger.log(JeusMessage_WebContainer5_4._5456_LEVEL, JeusMessage_WebContainer5_4._5456, servletName, ie);
            throw ie;
        } catch (Throwable t) {
            // Any other Throwable is logged and wrapped in a ServletException with the localized
            // message.
            String emsg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5456, servletName);
            if (logger.isLoggable(JeusMessage_WebContainer5_4._5456_LEVEL))
                logger.log(JeusMessage_WebContainer5_4._5456_LEVEL, JeusMessage_WebContainer5_4._5456, servletName, t);
            throw new ServletException(emsg, t);
        } finally {
            reloader.putServlet(servlet);
        }
        // The count rises only after normal completion, so precompile returns and exceptions are
        // not counted.
        synchronized (requestCountLock) {
            ++numTotalRequests;
        }
    }


    /**
     * Execute servlet with specified request and response.
     */
    public void execute(HttpServletRequestImpl request, HttpServletResponseImpl response) throws ServletException, IOException {

        // The used flag is refreshed before delegating, so it reflects the group flag at the time
        // of the request.
        if (context.getVirtualHost().getContextGroup().getCheckJspWrapper()) {
            usedFlag = context.getVirtualHost().getContextGroup().getCurrentUsedFlag();
        }

        super.execute(request, response);
    }

	/**
	 * Compiles the JSP files in batch through the JSP reloader.
	 */
    public void batchCompile(HttpServletRequestImpl request) throws ServletException{
    	((JspReloader)reloader).batchCompile();
    }
}
