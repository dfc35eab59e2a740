package jeus.jndi.jns.url.java;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

import jeus.util.JeusEnvironmentCall;

/**
 * The URL context factory of the "java:" scheme, found by the JNDI URL package prefix
 * jeus.jndi.jns.url. The kind of context (server, client container) is chosen by
 * {@link JeusEnvironmentCall}.
 */
public class javaURLContextFactory implements ObjectFactory {
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
            throws Exception {
        Hashtable env = environment == null ? new Hashtable() : (Hashtable) environment;
        if (obj == null)
            return JeusEnvironmentCall.createJavaURLContext(env);
        if (obj instanceof String)
            return JeusEnvironmentCall.createJavaURLContext(env).lookup((String) obj);
        if (obj instanceof String[]) {
            NamingException last = null;
            for (String url : (String[]) obj) {
                try {
                    return JeusEnvironmentCall.createJavaURLContext(env).lookup(url);
                } catch (NamingException e) {
                    last = e;
                }
            }
            if (last != null)
                throw last;
        }
        return null;
    }
}
