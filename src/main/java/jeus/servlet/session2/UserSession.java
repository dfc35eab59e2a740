/*
 * Keeps one user's session state shared across web contexts: a table of per-context
 * HttpSessionPerCtx objects keyed by virtual host name and context path, plus a table of attribute
 * values. Access times move through accessed(), and validate() measures idle time from the latest
 * access; when the limit is passed it first invalidates every per-context session and then asks
 * the owning SessionContainerPerCtx to remove this user session. checkSessions() and invalidate()
 * walk the same per-context table under this object's lock.
 */
package jeus.servlet.session2;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.engine.Context;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer7;

public class UserSession {
	private Hashtable values;
	private Hashtable httpSessions;

	private String id;
	private long creationTime;
	private long thisAccessTime;
	private long lastAccessed;
	/**
	 * Measured in seconds, since validate() divides elapsed milliseconds by 1000; a negative value
	 * turns expiry off.
	 */
	private long inactiveInterval;

	private SessionContainerPerCtx sessionContainer;

	UserSession(String id, SessionContainerPerCtx sc) {
		values = new Hashtable();
		httpSessions = new Hashtable();
		creationTime = System.currentTimeMillis();
		thisAccessTime = creationTime;
		lastAccessed = creationTime;
		inactiveInterval = -1;

		this.id = id;
		sessionContainer = sc;
		// Replaces the -1 set above with the container's interval, so a new session starts with
		// the container's limit.
		this.inactiveInterval = sessionContainer.getInactiveInterval();
	}

	public String getId() {
		return id;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getLastAccessedTime() {
		return lastAccessed;
	}

	public boolean isEmpty() {
		return httpSessions.isEmpty();
	}

	/**
	 * Synchronized so two requests for the same context cannot each create and store their own
	 * per-context session.
	 */
	public synchronized HttpSessionPerCtx getHttpSession(Context ctx, boolean create) {
		String uniqueKey = getUniqueContextKey(ctx);
		HttpSessionPerCtx httpSession = (HttpSessionPerCtx) httpSessions.get(uniqueKey);

		if (httpSession == null && create) {
			httpSession = new HttpSessionPerCtx(id, ctx, sessionContainer, this);
			httpSessions.put(uniqueKey, httpSession);
		}

		return httpSession;
	}

	void removeHttpSession(Context ctx) {
		httpSessions.remove(getUniqueContextKey(ctx));
	}

	/**
	 * lastAccessed ends up holding the previous access, not the current one; for example, accesses
	 * at 1000 and then 5000 leave lastAccessed at 1000 and thisAccessTime at 5000.
	 */
	void accessed() {
		lastAccessed = thisAccessTime;
		thisAccessTime = System.currentTimeMillis();
	}

	void validate() {
		if (inactiveInterval >= 0) {
			// Integer division drops the remainder, and the check below is strictly greater; for
			// example, 90500 ms idle gives 90 seconds, which does not expire an interval of 90.
			long thisInterval = (System.currentTimeMillis() - thisAccessTime) / 1000;
			if (thisInterval > inactiveInterval) {
				invalidate();
				sessionContainer.removeSession(this);
			}
		}
	}

	synchronized void invalidate() {
		Enumeration enumeration = httpSessions.elements();

		HttpSessionPerCtx httpSession;

		while (enumeration.hasMoreElements()) {
			httpSession = (HttpSessionPerCtx) enumeration.nextElement();
			httpSession.invalidate();
		}
	}

	public void putValue(String name, Object value) {
		if (name == null) {
			String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7781);
			throw new IllegalArgumentException(msg);
		}

		// Removing first means a null value simply deletes the name, because Hashtable does not
		// accept null values.
		removeValue(name);
		if (value != null) {
			values.put(name, value);
		}
	}

	public Object getValue(String name) {
		if (name == null) {
			String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7781);
			throw new IllegalArgumentException(msg);
		}

		return values.get(name);
	}

	public Enumeration getValueNames() {
		return values.keys();
	}

	public void removeValue(String name) {
		values.remove(name);
	}

	public void setMaxInactiveInterval(long interval) {
		inactiveInterval = interval;
	}

	public long getMaxInactiveInterval() {
		return inactiveInterval;
	}

	synchronized void checkSessions() {
		Enumeration enumeration = httpSessions.elements();

		HttpSessionPerCtx httpSession;

		while (enumeration.hasMoreElements()) {
			httpSession = (HttpSessionPerCtx) enumeration.nextElement();
			httpSession.validate();
		}
	}

	/**
	 * For virtual host "vh1" and context path "/app" the key is "vh1-/app".
	 */
	private String getUniqueContextKey(Context ctx) {
		return new StringBuffer().append(ctx.getVirtualHost().getVirtualHostName()).append("-").append(ctx.getContextPath()).toString();
	}
}
