package jeus.jndi.jns.url.java;

import java.util.Hashtable;

import javax.naming.Context;

/**
 * The java: context in a server: the names go to the naming server of the process.
 */
public class JavaServerURLContext extends JavaURLContext {
    public JavaServerURLContext(Hashtable env) {
        super(env);
    }

    public JavaServerURLContext(String nameInNamespace, Hashtable env) {
        super(nameInNamespace, env);
    }

    protected Context newContext(String nameInNamespace) {
        return new JavaServerURLContext(nameInNamespace, env);
    }
}
