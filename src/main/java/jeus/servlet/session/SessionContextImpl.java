/*
 * Implements the servlet HttpSessionContext for one Context by delegating to the ContextGroup of
 * the context's virtual host. Lookups pass this context, while getIds covers the whole group.
 */
package jeus.servlet.session;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;

public class SessionContextImpl implements HttpSessionContext {

    private Context context;
    private ContextGroup contextGroup;

    public SessionContextImpl(Context ctx) {
        context = ctx;
        contextGroup = context.getVirtualHost().getContextGroup();
    }

    // get current context's session
    public HttpSession getSession(String sessionId) {
        return contextGroup.findSession(context, sessionId);
    }

    public Enumeration getIds() {
        // we now return all ids in the context group
        return contextGroup.getSessionIds();
    }
}
