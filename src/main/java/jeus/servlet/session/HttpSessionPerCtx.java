/*
 * A session bound to one context that also holds the UserSession passed in, which getUserSession
 * returns.
 */
package jeus.servlet.session;

import jeus.servlet.engine.Context;

public class HttpSessionPerCtx extends HttpSessionBase {

    private UserSession userSession;

	HttpSessionPerCtx(String id, Context context, SessionContainer sc, UserSession userSess) {
		super(id, context, sc);
        userSession = userSess;
		// Integer.MIN_VALUE means the context set no timeout; otherwise its minutes become
		// seconds, e.g. 30 gives 1800.
		if (context.getSessionTimeOut() != Integer.MIN_VALUE) {
			inactiveInterval = 60 * context.getSessionTimeOut();
		} else {
			inactiveInterval = sc.getInactiveInterval();
        }
	}

    public UserSession getUserSession() {
        return userSession;
    }
}
