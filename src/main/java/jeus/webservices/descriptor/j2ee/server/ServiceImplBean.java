/*
 * Records which link identifies the implementation behind a port component, an EJB or a servlet.
 * Each setter sets its own bit in a choice mask as well as storing the link value.
 */
package jeus.webservices.descriptor.j2ee.server;

public class ServiceImplBean {
    
    private String _ejbLink;
    private String _servletLink;
    /**
     * Bit mask of EJB_LINK (1) and SERVLET_LINK (2). A value of 0 means neither setter was called,
     * and 3 means both were.
     */
    private int _choice = 0x00;
    
    public static final int EJB_LINK = 1;
    public static final int SERVLET_LINK = 1<<1;
    
    public String getEjbLink() {
        return _ejbLink;
    }
    
    public String getServletLink() {
        return _servletLink;
    }
    
    public void setEjbLink(String href) {
        _choice |= EJB_LINK;
        _ejbLink = href;
    }
    public void setServletLink(String href) {
        _choice |= SERVLET_LINK;
        _servletLink = href;
    }
    
    public int getChoice() {
        return _choice;
    }

}
