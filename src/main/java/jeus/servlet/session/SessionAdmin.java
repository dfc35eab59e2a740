/*
 * Static helpers that look up, remove and count the sessions of a web context. Each helper casts
 * the given ServletContext to the container's Context and delegates to the ContextGroup of that
 * context's virtual host, passing the context along. A ServletContext that is not a Context causes
 * a ClassCastException before any session work happens.
 */
package jeus.servlet.session;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;

public class SessionAdmin {
	
        public static HttpSession getSession(ServletContext ctx,String sessionId) {
		Context context = (Context) ctx;
		ContextGroup contGroup = context.getVirtualHost().getContextGroup();
		return contGroup.findSession(context, sessionId);
	}

        public static void removeSession(ServletContext ctx,String sessionId) {
		Context context = (Context) ctx;
		ContextGroup contGroup = context.getVirtualHost().getContextGroup();
		contGroup.removeSession(context, sessionId);
	}

        public static int getAllSessionsSize(ServletContext ctx) {
		Context context = (Context) ctx;
		ContextGroup contGroup = context.getVirtualHost().getContextGroup();
		return contGroup.getAllSessionsSize(context);
		
	}

        public static int getActiveSessionsSize(ServletContext ctx) {
		Context context = (Context) ctx;
		ContextGroup contGroup = context.getVirtualHost().getContextGroup();
		return contGroup.getActiveSessionsSize(context);
	}

        public static int getPassivateSessionsSize(ServletContext ctx) {
		Context context = (Context) ctx;
		ContextGroup contGroup = context.getVirtualHost().getContextGroup();
		return contGroup.getPassivateSessionsSize(context);
	}

}
