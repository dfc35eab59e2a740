package jeus.jndi.jns.url.java;

import java.util.Hashtable;

import javax.naming.Context;

import jeus.util.ExecutionContext;

/**
 * The java: context in the application client container, which binds the client's environment
 * under the prefix it puts into the execution context (JNDI_PREFIX).
 */
public class JavaClientURLContext extends JavaURLContext {
    public JavaClientURLContext(Hashtable env) {
        super(env);
    }

    public JavaClientURLContext(String nameInNamespace, Hashtable env) {
        super(nameInNamespace, env);
    }

    protected Context newContext(String nameInNamespace) {
        return new JavaClientURLContext(nameInNamespace, env);
    }

    protected String getComponentRoot() {
        Object prefix = ExecutionContext.getFromContextStacks("JNDI_PREFIX");
        return prefix != null ? prefix.toString() : super.getComponentRoot();
    }
}
