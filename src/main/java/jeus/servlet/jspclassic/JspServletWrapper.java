/*
 * Runs JSP-backed servlets: execute sends a request through its filter chain, or straight to
 * executeServlet when none applies. executeServlet borrows a servlet instance from the
 * JspReloader, services the request, and always hands the instance back. Service failures are
 * logged and surfaced as ServletException, and a ServletException also lets the reloader rename a
 * corrupted class file. Static fields fix the generated package prefix and whether file names are
 * compared ignoring case.
 */
package jeus.servlet.jspclassic;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.RequestUtil;
import jeus.servlet.engine.ServletManager;
import jeus.servlet.engine.ServletWrapper;
import jeus.servlet.filter2.FilterChainImpl;
import jeus.servlet.filter2.FilterFactory;
import jeus.servlet.loader.JspReloader;
import jeus.util.ErrorMsgManager;

public class JspServletWrapper extends ServletWrapper {

    public static final String GENERATOR_VERSION = "_403_";
   
    /**
     * package name prefix of generated JSP servlet classes.
     * null when EngineProperties.JSP_NO_PACKAGE_PREFIX is set.
     */
    public static String PKGNAME_PREFIX = "jeus_jspwork";

    /**
     * true when running on Windows, where file names are case-insensitive.
     */
    public static boolean FILENAME_IGNORECASE = false; 
   
    static {
        // Any os.name starting with "Windows" switches on case-insensitive file names.
        if (System.getProperty("os.name").startsWith("Windows")) {
            FILENAME_IGNORECASE = true;
        } else {
            FILENAME_IGNORECASE = false;
        }

        if (EngineProperties.JSP_NO_PACKAGE_PREFIX) {
            PKGNAME_PREFIX = null;
        }
    }
        
    public JspServletWrapper(String jspName, ServletManager manager, JspReloader reloader) {
        super(jspName, manager, reloader, null);
    }

    public void execute(HttpServletRequestImpl request, HttpServletResponseImpl response)
    throws ServletException, IOException {
        // With no filter mapped, the servlet runs directly with dispatch type 0; otherwise the
        // filter chain invokes it.
        FilterChainImpl filterChain = FilterFactory.getInstance().createFilterChain(request, this);
        if (filterChain == null) {
            executeServlet(request, response, 0);      
        } else {
            try {
                filterChain.doFilter(request, response);
            } catch (ServletException se){
                throw se;
            } catch (IOException ioe){
                throw ioe;
            } catch (Throwable t) {
                // Failures from the chain other than ServletException and IOException are logged
                // under message 2454 and wrapped.
                String msg = ErrorMsgManager.getLocalizedString(2454, new String[]{servletName});
                logger.log(msg, t, 1);
                throw new ServletException(msg, t);
            }
        }
    }

    public void executeServlet(ServletRequest request, ServletResponse response, int dispatchType)
    throws ServletException, IOException {
        Servlet copy = null;
        try {
            // The instance is fetched inside try so the finally returns it on every exit,
            // including the precompile return. If getServlet throws, putServlet receives null.
            copy = reloader.getServlet();

            //precompile
            if ( RequestUtil.isJspPreCompile(request) ) return;
            
			long serviceStartTime = 0;
			// Timing is measured only while a service-time statistic exists.
			if (serviceTimeStat != null) {
				serviceStartTime = System.currentTimeMillis();
			}
			copy.service(request, response);
			if (serviceTimeStat != null) {
				serviceTimeStat.addData(System.currentTimeMillis()- serviceStartTime);
			}			
        } 
        // rename the class file if it is corrupted
        catch (ServletException se) { 
            ((JspReloader)reloader).renameCorruptedClassFile(se.getRootCause());
            
            String msg = ErrorMsgManager.getLocalizedString(2456, new String[]{servletName});
            logger.log(msg, se, 1);            
            throw se;
        }        
        catch (Throwable t) {
            String msg = ErrorMsgManager.getLocalizedString(2456, new String[]{servletName});
            logger.log(msg, t, 1);
            throw new ServletException(msg, t);
        }
        finally {
            reloader.putServlet(copy);
        }
        // Only requests that were serviced without error reach here. requestCountLock keeps
        // concurrent increments from being lost.
        synchronized (requestCountLock) {
            ++numTotalRequests;
        }
    }

    public void batchCompile(HttpServletRequestImpl request)
    throws ServletException {
        ((JspReloader)reloader).batchCompile();
    }
}
