package jeus.security.util;

/**
 * JACC helpers.
 */
public class JACCUtil {
    /** The policy context keys the containers hand to the JACC policy provider. */
    public static final String[] allJACCKeys = {
            "javax.security.auth.Subject.container",
            "javax.xml.soap.SOAPMessage",
            "javax.servlet.http.HttpServletRequest",
            "javax.ejb.EnterpriseBean",
            "javax.ejb.arguments"
    };
}
