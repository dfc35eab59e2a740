/*
 * Ties a per-context session to its UserSession and sets its timeout in seconds: the context's
 * minutes times 60 (30 gives 1800), or the container's interval when the context reports -1.
 */
package jeus.servlet.session2;

import jeus.servlet.engine.Context;

public class HttpSessionPerCtx extends HttpSessionBase {	
	private UserSession userSession;
	
	HttpSessionPerCtx(String id, Context context, SessionContainer sc, UserSession userSess){
		super(id, context, sc);
		userSession = userSess;
		
		if(context.getSessionTimeOut() != -1) {
			inactiveInterval = 60 * context.getSessionTimeOut();
		} else {
			inactiveInterval = sc.getInactiveInterval();
		}
	}
	
	public UserSession getUserSession(){
		return userSession;
	}
}
