package jeus.servlet.cache.web;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * The <b>CacheHttpSessionListener</b> class is obtained
 * by implementing the HttpSessionListener interface.
 */
public class CacheHttpSessionListener implements HttpSessionListener {
	/**
	 * Every notification below is handled by this one listener instance, so the lock on this lets
	 * only one session teardown run at a time.
	 */
	public CacheHttpSessionListener() {
	}

	/**
	 * Notifies you that a Session has been created for the specified HttpSessionEvent.
	 *
	 * @param   se the specified HttpSessionEvent
	 */
	public void sessionCreated(HttpSessionEvent se) {
	}

	/**
	 * Notifies you that a Session for the specified HttpSessionEvent has been destroyed.
	 *
	 * @param   se the specified HttpSessionEvent
	 */
	public void sessionDestroyed(HttpSessionEvent se) {
		synchronized (this) {
			String sessionID = se.getSession().getId();
			// The cache is looked up under the fixed attribute key and is told it was unbound,
			// with the session id as the binding name.
			HttpSession session = se.getSession();
			ServletCache servletCache = (ServletCache) session.getAttribute("_jeuscache_default_key_");
			if (servletCache != null) {
				servletCache.valueUnbound(new HttpSessionBindingEvent(session, sessionID));
			}
			servletCache = null;
		}
	}
}

/* End CacheHttpSessionListener */
