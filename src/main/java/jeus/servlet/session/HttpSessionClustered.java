/*
 * A session whose state is kept in step across cluster nodes. Local changes are recorded as
 * pending deltas and pushed through the session manager, and the remote* methods apply changes
 * received from other nodes. setAttribute, removeAttribute and setMaxInactiveInterval set modified
 * and note the names set (Serializable values only), the names removed and the new interval.
 * updateRemoteSession hands the session to the manager and then clears those deltas. lastAccessed
 * is the local access time. thisAccessTime is set from times passed in by the remote methods, and
 * isNew and compareRemoteSessionInfo compare against it.
 */
package jeus.servlet.session;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.engine.Context;
import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;

public class HttpSessionClustered extends HttpSessionBase {
	private boolean isLocal;
	private SessionManager sessionManager;
	/**
	 * Incremented by updateLastAccessTime(long); nothing here reads it.
	 */
	private int remoteValidation = 0;
	private ErrorLogger logger;

	/**
	 * Names removed since the last push, filled by removeAttribute and emptied by
	 * updateRemoteSession.
	 */
	public Vector removedAttributes = new Vector();
	/**
	 * Serializable values set since the last push, keyed by name and emptied by
	 * updateRemoteSession.
	 */
	public Hashtable settedAttributes = new Hashtable();
	public boolean created;
	public boolean removed;
	/**
	 * Reset to -2000 after every push and overwritten by setMaxInactiveInterval, so any other
	 * value is an interval change not yet sent.
	 */
	public int newMaxInactiveInterval = -2000;

	/**
	 * The cast fails with ClassCastException unless sc is a SessionContainerClustered. A locally
	 * created session starts as created and modified, so the first updateRemoteSession sends it; a
	 * copy built from a remote node starts unmodified.
	 */
	HttpSessionClustered(String id, Context context, SessionContainer sc, boolean local) {
		super(id, context, sc);
		isLocal = local;
		sessionManager = ((SessionContainerClustered) sc).getSessionManager();
		logger = sessionManager.getErrorLogger();
		if (local) {
			created = true;
			modified = true;
		}
	}

	/**
	 * The session is handed to the manager before the deltas are cleared, so the manager can read
	 * them. If that call throws, the deltas and modified stay set and the next call sends them
	 * again.
	 */
	public void updateRemoteSession() {
		if (modified) {
			sessionManager.updateRemoteSession(this);
			created = false;
			newMaxInactiveInterval = -2000;
			removedAttributes.removeAllElements();
			settedAttributes.clear();
			modified = false;
		}
	}

	/**
	 * All three timestamps start at createTime, so the copy looks freshly accessed.
	 */
	public void remoteCreate(int maxInactiveTime, long createTime) {
		inactiveInterval = maxInactiveTime;
		creationTime = createTime;
		lastAccessed = createTime;
		thisAccessTime = createTime;
	}

	/*
	 * data { Long(lastAccessedTime) 0 Long(creationTime) 1 Integer(max time)
	 * 2 Hashtable(values) 3 }
	 */
	public void remoteCreate(Vector sessionInfo) {
		// The Vector layout is described above, and a wrong element type throws
		// ClassCastException. The received Hashtable becomes values itself.
		lastAccessed = ((Long) sessionInfo.elementAt(0)).longValue();
		creationTime = ((Long) sessionInfo.elementAt(1)).longValue();
		thisAccessTime = lastAccessed;
		inactiveInterval = ((Integer) sessionInfo.elementAt(2)).intValue();
		values = (Hashtable) sessionInfo.elementAt(3);
	}

	/**
	 * Names already present are replaced. No binding listeners or events fire, and modified is
	 * left alone, so these changes are not queued for the next push.
	 */
	public void remoteSetAttribute(Hashtable attrs, long lastAccessTime) {
		Enumeration names = attrs.keys();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Object value = attrs.get(name);
			values.put(name, value);
		}
		thisAccessTime = lastAccessTime;
	}

	/**
	 * Names that are not present are ignored, and no events fire.
	 */
	public void remoteRemoveAttribute(String[] attrs, long lastAccessTime) {
		for (int i = 0; i < attrs.length; i++) {
			values.remove(attrs[i]);
		}
		thisAccessTime = lastAccessTime;
	}

	public void remoteSetMaxInactiveIntval(int interval, long lastAccessTime) {
		inactiveInterval = interval;
		thisAccessTime = lastAccessTime;
	}

	/*
	 * Methods for maintaining consistency.
	 */
	public void updateLastAccessTime() {
		lastAccessed = System.currentTimeMillis();
	}

	public void updateLastAccessTime(long lastAccessTime) {
		// use thisAccessTime !!!!!!!!
		thisAccessTime = lastAccessTime;
		remoteValidation++;
	}

	public long getReallyLastAccessTime() {
		return thisAccessTime;
	}

	public void globalValidation() {
		if (inactiveInterval >= 0) {
			// Elapsed time is in whole seconds: with inactiveInterval 1800, 1801 s since
			// lastAccessed reports the session, 1800 s does not. A negative interval never expires
			// here.
			int thisInterval = (int) ((System.currentTimeMillis() - lastAccessed) / 1000);
			if (thisInterval > inactiveInterval) {
				((SessionContainerClustered) sessionContainer).setInvalidSession(internalId, new Long(
						lastAccessed));
			}
		}
	}

	public long compareLastAccessTime(long remoteLastAccessTime) {
		// Returns -1 when the remote time is newer or the local copy has expired, otherwise
		// lastAccessed. Example: remote 1000, local 2000, interval 60, 30 s idle gives 2000.
		if (remoteLastAccessTime > lastAccessed) {
			return -1;
		}
		int thisInterval = (int) ((System.currentTimeMillis() - lastAccessed) / 1000);
		if (inactiveInterval >= 0 && thisInterval > inactiveInterval) {
			return -1;
		}
		return lastAccessed;
	}

	public void compareRemoteSessionInfo(Vector sessionInfo) {
		long remoteLastAccessTime = ((Long) sessionInfo.elementAt(0)).longValue();
		// Only a strictly newer remote time replaces the interval and values. The remote creation
		// time (element 1) is ignored, and thisAccessTime is not advanced.
		if (remoteLastAccessTime > thisAccessTime) {
			inactiveInterval = ((Integer) sessionInfo.elementAt(2)).intValue();
			values = (Hashtable) sessionInfo.elementAt(3);
		}
	}

	/**
	 * Builds a new table holding only the Serializable values; a null values table gives an empty
	 * one.
	 */
	public Hashtable getSerializableAttributes() {
		Hashtable newValues = new Hashtable();
		if (values != null) {
			Enumeration names = values.keys();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				Object obj = values.get(name);
				if (obj instanceof Serializable) {
					newValues.put(name, obj);
				}
			}
		}
		return newValues;
	}

	public void setLocal(boolean local) {
		isLocal = local;
	}

	/**
	 * removeAttribute0 fires unbound and removed events per name without queuing removals, and the
	 * session is not removed from its container.
	 */
	public void localInvalidate() {
		Enumeration enumeration = values.keys();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			removeAttribute0(name);
		}
		values = null;
		valid = false;
	}

	/**
	 * Same steps as localInvalidate.
	 */
	public void removeAttributes() {
		Enumeration enumeration = values.keys();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			removeAttribute0(name);
		}
		values = null;
		valid = false;
	}

	/*
	 * Methods of HttpSession
	 */
	public boolean isNew() {
		// Copies received from other nodes are never new. A local session stays new while
		// thisAccessTime still equals creationTime.
		if (!isLocal) {
			return false;
		}
		if (thisAccessTime == creationTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Updates the live interval and also records it as a pending change for the next push.
	 */
	public void setMaxInactiveInterval(int interval) {
		inactiveInterval = interval;
		newMaxInactiveInterval = interval;
		modified = true;
	}

	public void setAttribute(String name, Object value) {
		// Writes to an invalidated session are silently ignored, and a null value is treated as a
		// removal, which queues the name.
		if (!valid) {
			return;
		}
		if (name == null) {
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(2655));
		}
		if (value == null) {
			removeAttribute(name);
			return;
		}

		// valueBound runs before the value is stored.
		if (value instanceof HttpSessionBindingListener) {
			HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name);
			((HttpSessionBindingListener) value).valueBound(e);
		}

		Object prev = values.put(name, value);
		// to publish attributes in a session to remote.
		if(value instanceof Serializable) {
				settedAttributes.put(name, value);
		}

		// A new name fires an added event. A replaced value is unbound and the replaced event
		// carries the old value.
		if (prev == null) {
			HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name, value);
			context.getListenerManager().fireSessionAttributeAddedEvent(e);
		} else {
			if (prev instanceof HttpSessionBindingListener) {
				HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name);
				((HttpSessionBindingListener) prev).valueUnbound(e);
			}
			HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name, prev);
			context.getListenerManager().fireSessionAttributeReplacedEvent(e);
		}
		modified = true;
	}

	/**
	 * Removes locally and fires events but queues nothing. The invalidation paths use it so their
	 * removals are not pushed.
	 */
	public void removeAttribute0(String name) {
		if (!valid) {
			return;
		}
		if (name == null) {
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(2655));
		}
		Object o = values.remove(name);
		if (o != null) {
			if (o instanceof HttpSessionBindingListener) {
				HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name);
				((HttpSessionBindingListener) o).valueUnbound(e);
			}
			HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name, o);
			context.getListenerManager().fireSessionAttributeRemovedEvent(e);
		}
	}

	public void removeAttribute(String name) {
		if (!valid) {
			return;
		}
		removeAttribute0(name);
		// The name is queued even when it was not present.
		removedAttributes.addElement(name);
		modified = true;
	}

	public void invalidate() {
		// A second invalidate throws only when EngineProperties.J2EE_COMPATIBLE is set; otherwise
		// it returns quietly.
		if (!valid) {
			if (EngineProperties.J2EE_COMPATIBLE) {
				throw new IllegalStateException("session already invalidated");
			} else {
				return;
			}
		}
		// The session leaves the container before its attributes are unbound and values is
		// cleared.
		sessionContainer.removeSession(context, internalId);
		Enumeration enumeration = values.keys();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			removeAttribute0(name);
		}
		values = null;
		valid = false;
	}
}
