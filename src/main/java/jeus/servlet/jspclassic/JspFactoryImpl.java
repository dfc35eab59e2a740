/*
 * Implements JspFactory by building a new PageContextImpl for every getPageContext call,
 * initialized with the request's servlet, error page, session, buffer and autoflush arguments.
 * releasePageContext releases a context handed back, and every getEngineInfo call returns one
 * shared info object reporting specification "1.2".
 */
package jeus.servlet.jspclassic;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class JspFactoryImpl extends JspFactory {

    public PageContext getPageContext(Servlet servlet, 
                           ServletRequest request, 
                           ServletResponse response,
                           String errorPageURL, 
                           boolean needsSession, 
                           int bufferSize, 
                           boolean autoflush) {

        // Any failure in construction or initialize is printed to System.out and rethrown as a
        // RuntimeException that carries the original cause.
        try {
            // Each call builds a new context and passes this factory to it; contexts are not
            // pooled here.
            PageContext pc = new PageContextImpl(this);
            pc.initialize( servlet,
                           request,
                           response,
                           errorPageURL,
                           needsSession,
                           bufferSize,
                           autoflush);
            return pc ;
        } catch (Exception ex) {
            ex.printStackTrace(System.out) ;
            throw new RuntimeException(ex) ;
        }
    }

    public void releasePageContext(PageContext pc) {
        // pc is null when getPageContext failed; there is nothing to release then.
        if (pc != null)
            pc.release();
    }

    static class JspEngineInfoImpl extends JspEngineInfo {
        public String getSpecificationVersion() {
            return "1.2" ;
        }
    }

    /**
     * A single static instance, returned by every getEngineInfo call.
     */
    static JspEngineInfo info = new JspEngineInfoImpl() ;

    public JspEngineInfo getEngineInfo() {
        return info ;
    }
}
