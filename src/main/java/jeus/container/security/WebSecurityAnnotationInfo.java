package jeus.container.security;

import javax.servlet.annotation.ServletSecurity;

/**
 * The security annotations of a servlet class, by the URL patterns the servlet is mapped to:
 * its @ServletSecurity, null if the class has none.
 */
public class WebSecurityAnnotationInfo {
    private final ServletSecurity securityAnnotation;

    public WebSecurityAnnotationInfo(ServletSecurity securityAnnotation) {
        this.securityAnnotation = securityAnnotation;
    }

    /** The servlet's @ServletSecurity, or of its class; null if it has none. */
    public ServletSecurity getSecurityAnnotation() {
        return securityAnnotation;
    }

    /** The info of the annotations of the servlet class. */
    public static WebSecurityAnnotationInfo of(Class servletClass) {
        return new WebSecurityAnnotationInfo((ServletSecurity) servletClass.getAnnotation(ServletSecurity.class));
    }
}
