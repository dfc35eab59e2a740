/*
 * Holds one user's attributes plus one per-context HTTP session for each Context, created on
 * demand. accessed shifts the two access timestamps, and validate expires the whole user session
 * once its idle time passes the inactive interval: every per-context session is invalidated and
 * then the user session is removed from its container.
 */
package jeus.servlet.session;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.engine.Context;
import jeus.util.ErrorMsgManager;

public class UserSession
{
	private Hashtable values = new Hashtable(); 
	private Hashtable httpSessions = new Hashtable();
	private String id; // internal implicit id
	private long creationTime = System.currentTimeMillis();
	private long thisAccessTime = creationTime;
	private long lastAccessed = creationTime;
	/**
	 * A negative interval means the session never expires; the constructor replaces this default
	 * with the container's value.
	 */
	private long inactiveInterval = -1L;
	private SessionContainerPerCtx sessionContainer;

	UserSession(String id, SessionContainerPerCtx sc)
	{
		this.id = id;
		this.sessionContainer = sc;
		this.inactiveInterval = sessionContainer.getInactiveInterval();
	}

	public String getId() { return id; }

	public long getCreationTime() { return creationTime; }

	public long getLastAccessedTime() { return lastAccessed; }

	public boolean isEmpty() { return httpSessions.isEmpty(); }

	public HttpSessionPerCtx getHttpSession(Context context, boolean create)
	{
		HttpSessionPerCtx httpSession = (HttpSessionPerCtx)httpSessions.get(context);

		// Entries are keyed by the Context object itself, so each context has at most one
		// per-context session here.
		if(httpSession == null && create)
		{
			httpSession = new HttpSessionPerCtx(id, context, sessionContainer, this);
			httpSessions.put(context, httpSession);
		}

		return httpSession;
	}

	void removeHttpSession(Context context) 
	{ 
		httpSessions.remove(context); 
	}

	void accessed()
	{
		// lastAccessed keeps the access before the current one; validate measures idle time from
		// the latest access.
		lastAccessed = thisAccessTime;
		thisAccessTime = System.currentTimeMillis();
	}

	void validate()
	{
		if (inactiveInterval >= 0)
		{
			// idle time in seconds since the latest access
			long thisInterval = (System.currentTimeMillis() - thisAccessTime)/1000;

			// Seconds are truncated and the test is strict: with an interval of 1800, an idle time
			// of 1800.9 s gives 1800 and keeps the session, while 1801 s expires it.
			if(thisInterval > inactiveInterval)
			{
				invalidate();
				// Removal comes after invalidation, so the per-context sessions are invalidated
				// while the user session is still registered.
				sessionContainer.removeSession(this);
			}
		}
	}

	synchronized void invalidate()
	{
		for(Enumeration enumeration = httpSessions.elements(); enumeration.hasMoreElements(); )
		{
			HttpSessionPerCtx httpSession = (HttpSessionPerCtx)enumeration.nextElement();
			httpSession.invalidate();
		}
	}

	public void putValue(String name, Object value)
	{
		if(name == null)
		{
			String msg = ErrorMsgManager.getLocalizedString(2781);
			throw new IllegalArgumentException(msg);
		}

		// A null value only removes the old binding, since Hashtable rejects null values.
		removeValue(name);
		if(value != null)
			values.put(name, value);
	}

	public Object getValue(String name)
	{
		if(name == null)
		{
			String msg = ErrorMsgManager.getLocalizedString(2781);
			throw new IllegalArgumentException(msg);
		}

		return values.get(name);
	} 

	public Enumeration getValueNames()
	{
		return values.keys();
	}

	/**
	 * A null name makes Hashtable.remove throw NullPointerException rather than the
	 * IllegalArgumentException of putValue and getValue.
	 */
	public void removeValue(String name)
	{
		values.remove(name);
	}

	public void setMaxInactiveInterval(long interval) { inactiveInterval = interval; }

	public long getMaxInactiveInterval() { return inactiveInterval; }

	/**
	 * Synchronized on this object like invalidate, so a check and an invalidation never walk the
	 * per-context map at the same time.
	 */
	synchronized void checkSessions()
	{
		for(Enumeration enumeration = httpSessions.elements(); enumeration.hasMoreElements(); )
		{
			HttpSessionPerCtx httpSession = (HttpSessionPerCtx)enumeration.nextElement();
			httpSession.validate();
		}
	}
}
