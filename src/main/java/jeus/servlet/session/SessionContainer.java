/*
 * Keeps the sessions of one context group in memory, keyed by session id. It serves lookup,
 * creation, validation, removal, backup and counting over that table. Incoming ids are cut at the
 * first dot before lookup and removal, so anything from the dot on does not change which session
 * is found. Sessions that fail accessed() or isValidSession are dropped from the table, and the
 * bulk operations hold the table's lock while they iterate.
 */
package jeus.servlet.session;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

import jeus.servlet.common.SessionInfo;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.SecureIdGenerator;

public class SessionContainer implements Serializable {

	protected ContextGroup		contextGroup;
	/**
	 * Maps a session id to its HttpSessionBase. Single get, put and remove calls are synchronized
	 * by Hashtable itself, but a null key passed to get or remove throws NullPointerException.
	 */
	protected Hashtable		sessions = new Hashtable();
	/**
	 * Session timeout in seconds. The constructor and setSessionTimeout take minutes and multiply
	 * by 60, so 30 becomes 1800.
	 */
	protected int				inactiveInterval = 0;
	protected ErrorLogger			logger;
	protected boolean			sessionRouting;

	public SessionContainer(ContextGroup cg, int intval) {
		contextGroup = cg;
		sessionRouting = cg.isSessionRouting();
		logger = contextGroup.getErrorLogger();
		inactiveInterval = intval * 60;
	}

	public void init() throws StartingException {
	}

	/**
	 * Invalidates every session while holding the table lock. An IllegalStateException from a
	 * session that is already invalid is ignored, so the remaining sessions are still invalidated.
	 */
	public void destroy() {
		synchronized (sessions)
		{
			Enumeration enumeration = sessions.elements();
			while (enumeration.hasMoreElements()) {
				HttpSession ses = (HttpSession) enumeration.nextElement();
				try {
					ses.invalidate();
				} catch (IllegalStateException ise) {
				}
			}
		}
	}

	public ErrorLogger getErrorLogger()
	{
		return logger;
	}

	public boolean isSessionRouting() {
		return sessionRouting;
	}

	public void checkSessionContainer() {
	}

	public void setSessionTimeout(int intval) {
		inactiveInterval = intval*60;
	}

	public ContextGroup getContextGroup() {
		return contextGroup;
	}

	public int getInactiveInterval() {
		return inactiveInterval;
	}

	public Enumeration getSessionIds() {
		return sessions.keys();
	}

	public SessionInfo getSessionInfo() {
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.setLocalSessionSize(sessions.size());
		return sessionInfo;
	}

	/**
	 * Returns the id up to the first dot, so "abc.n1" gives "abc". An id with no dot, or one whose
	 * first dot is at position 0, is returned whole, and null stays null.
	 */
	protected final String getJsessionid(String reqId) {
		if (reqId == null) {
			return null;
		}
		int dotpos = reqId.indexOf(".");
		if (dotpos > 0) {
			return reqId.substring(0, dotpos);
		}
		return reqId;
	}
	
	/**
	 * Looks up the stripped id and lets the session record the access. If accessed() reports the
	 * session as no longer valid, it is removed and null is returned. A null idorg reaches
	 * Hashtable.get(null), which throws NullPointerException.
	 */
	public HttpSession accessed(Context ctx, String idorg) {
		String id = getJsessionid(idorg);
		HttpSessionBase httpSess = (HttpSessionBase) sessions.get(id);
		if (httpSess == null) {
			return null;
		}
		boolean valid = httpSess.accessed();
		if (!valid) {
			sessions.remove(id);
			httpSess = null;
		}
		return httpSess;
	}

	/**
	 * A null session counts as invalid. An invalid session is removed by its internal id, whatever
	 * id the caller used to obtain it.
	 */
	public boolean isValidSession(HttpSession session) {
		if (session == null) {
			return false;
		}
		boolean valid = ((HttpSessionBase)session).validate();
		if (!valid) {
			sessions.remove(((HttpSessionBase)session).getInternalId());
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the existing session when id is already a key; that id is not cut at a dot and is
	 * not validated first. Otherwise it creates a session under a new id from SecureIdGenerator
	 * built with clientInfo, stores it and returns it.
	 */
	public HttpSession createSession(Context ctx, String id, String clientInfo) {
		HttpSessionBase session = null;
		if (id != null) {
		   session = (HttpSessionBase) sessions.get(id);
		   if (session == null) {
		       id = null;
		   }
		}

		if (id == null) {
			String sessionId = SecureIdGenerator.generateId(clientInfo);
			session = new HttpSessionBase(sessionId, ctx, this);
			sessions.put(sessionId, session);
		}
		return session;
	}
	
	public HttpSession findSession(Context ctx, String idorg) {
		String id = getJsessionid(idorg);
       		HttpSessionBase session = (HttpSessionBase) sessions.get(id);
		return session;
	}
	
	/**
	 * The session is only taken out of the table and is not invalidated here.
	 */
	public void removeSession(Context context, String idorg) {
		String id = getJsessionid(idorg);
      		HttpSessionBase session = (HttpSessionBase) sessions.remove(id);
	}

	/**
	 * Backs up each session's attributes for context and then, if removeSession is true, clears
	 * the table. Both steps run under one lock, so no session is added between the backup and the
	 * clear.
	 */
	public void backupLocalSessions(Context context, boolean removeSession) {
		synchronized(sessions)
		{
			Enumeration enumeration = sessions.elements();
			while (enumeration.hasMoreElements()) {
				HttpSessionBase session = (HttpSessionBase) enumeration.nextElement();
				session.backupAttributes(context);
			}
			if (removeSession) {
				sessions.clear();
			}
		}
	}
	
	/**
	 * Calls validate() on each session under the lock. Unlike isValidSession, it does not remove
	 * invalid sessions from the table.
	 */
	public void checkSessions() {
		synchronized(sessions)
		{
			Enumeration enumeration = sessions.elements();
			while (enumeration.hasMoreElements()) {
				HttpSessionBase session = (HttpSessionBase) enumeration.nextElement();
				session.validate();
			}
		}
        }

	public int getAllSessionsSize(Context context) {

        	int size = sessions.size();
        	return size;
    	}

    	/**
    	 * This container keeps only one table, so the active count equals the total and the
    	 * passivated count is always 0.
    	 */
    	public int getActiveSessionsSize(Context context) {
        	int size = sessions.size();
        	return size;
    	}

    	public int getPassivateSessionsSize(Context context) {
		return 0;
    	}

	public int getLocalSessionsSize(Context ctx) {
		return sessions.size();
	}
}
