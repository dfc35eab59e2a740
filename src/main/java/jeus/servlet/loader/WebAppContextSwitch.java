/*
 * Pushes a map naming the current web context and class loader onto ExecutionContextStack before
 * code runs for a loader, and postContextSwitch pops it; each push needs one matching pop, which
 * the callers shown make in a finally block.
 */
package jeus.servlet.loader;

import java.util.HashMap;
import java.util.Map;

import jeus.servlet.engine.Context;
import jeus.util.ExecutionContext;
import jeus.util.ExecutionContextStack;

/**
 * This is very important class about servlet classloading in the Web container.
 * This class saves old Context thread object and sets new Context thread object.
 */
public class WebAppContextSwitch {
        
    /**
     * Saves old Context object and sets new Context object to thread object.
     */
    public static void preContextSwitch(Object obj) {
        // The cast picks the matching private overload; any other type is rejected.
        if(obj instanceof ContextLoader)
            preContextSwitch((ContextLoader)obj);
        else if(obj instanceof PrivateReloader)
            preContextSwitch((PrivateReloader)obj);
        else
            throw new IllegalArgumentException("Argument should be a type of ClassLoader");
    }
        
    private static void preContextSwitch(PrivateReloader pvReloader) {
        Context ctx = pvReloader.getParent().getContext();
        Map ctxmap = null;
        if (ctx != null) {
            ctxmap = ctx.getExecutionContextMap();
            ctxmap.put("WEB_CONTEXT", ctx);

            // The private class loader is published only when request-time checking and the
            // classic loader are both on; otherwise the ContextLoader is.
            if (pvReloader.contextLoader.allowRequestTimeCheck()
                && pvReloader.contextLoader.isUseClassicClassLoader()) {
                ctxmap.put("CONTEXT_LOADER", pvReloader.classLoader);
            } else {
                ctxmap.put("CONTEXT_LOADER", pvReloader.contextLoader);
            }
        } else {
            // Without a context an empty map is still pushed, so the later pop stays balanced.
            ctxmap = new HashMap();
        }
        ExecutionContextStack.push(ctxmap);
    }
        
    private static void preContextSwitch(ContextLoader newContextLoader) {
        Context ctx = newContextLoader.getContext();
        Map ctxmap = null;
        if(ctx != null) {
            ctxmap = ctx.getExecutionContextMap();
            ctxmap.put("WEB_CONTEXT", ctx);
            ctxmap.put("CONTEXT_LOADER", newContextLoader);
            // Adds a JNDI property map asking for local bindings when the context enables them.
            if(ctx.isJndiLocalBindings()) {
                HashMap jndiMap = new HashMap();
                jndiMap.put("jeus.jndi.jns.localbindings", "true");
                ctxmap.put("JNDI_PROPERTIES", jndiMap);
            }
        } else {
            ctxmap = new HashMap();
        }
        ExecutionContextStack.push(ctxmap);
    }

    /**
     * Roll-back the old Context object to the thread object
     */
    public static void postContextSwitch() {
        ExecutionContextStack.pop();
    }
    
    public static Context getCurrentWebContext() {
        // Reads the web context of the current thread's execution context.
        ExecutionContext executionContext = ExecutionContext.getExecutionContext();
        return (Context) executionContext.getWebContext();
    }
    
    
}
