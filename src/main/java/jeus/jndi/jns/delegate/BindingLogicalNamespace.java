package jeus.jndi.jns.delegate;

import java.util.Hashtable;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import jeus.jndi.jns.url.java.JavaServerURLContext;

/**
 * Operations on the logical name spaces (java:comp, java:module, java:app) of the application the
 * current thread runs for.
 */
public class BindingLogicalNamespace {
    /**
     * Removes a logical context with everything bound in it; one that was never made is no error.
     */
    public static void destroySubcontext(String name, Hashtable env) throws NamingException {
        try {
            new JavaServerURLContext(env).destroySubcontext(name);
        } catch (NameNotFoundException e) {
            // nothing was bound there
        }
    }
}
