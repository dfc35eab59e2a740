/*
 * Turns listener classes named in deployment descriptors into ListenerWrapper objects, creates
 * them in start(), and then passes context and session events to them. The session manager calls
 * the notify methods, which wrap a Session that is an HttpSession in the matching servlet event
 * and hand it to a fire method. The wrappers list is shared state guarded by this object's
 * monitor. Every delivery works on an array copied under that lock, so listener code runs without
 * holding it. addListeners is meant to come before start(), and stop() does nothing unless start()
 * has run since the last stop().
 */
package jeus.servlet.listener;

import java.util.ArrayList;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.loader.ContextLoader;
import jeus.sessionmanager.SessionActivationListener;
import jeus.sessionmanager.SessionAttributeListener;
import jeus.sessionmanager.SessionListener;
import jeus.sessionmanager.session.Session;

/**
 * Keeps the application event listeners of a context, in the order of the deployment
 * descriptors, and delivers the context and session events to them. start() announces the
 * context to the listeners in order, stop() announces its end in reverse order.
 */
public class ListenerManager implements SessionListener, SessionActivationListener, SessionAttributeListener {
	private final Context context;
	private final ContextLoader contextLoader;
	/**
	 * Kept in registration order; changed only while holding this object's monitor, and read by
	 * the fire methods only through snapshot().
	 */
	private final ArrayList wrappers = new ArrayList();
	/**
	 * Set by start() and cleared by stop(), so a second stop(), or a stop() before any start(),
	 * returns without calling any listener.
	 */
	private boolean started;

	public ListenerManager(Context context, ContextLoader contextLoader) {
		this.context = context;
		this.contextLoader = contextLoader;
	}

	/** Adds one wrapper per ListenerDescriptor of the list; null adds nothing. */
	public synchronized void addListeners(ArrayList descriptors) {
		if (descriptors == null)
			return;
		for (int i = 0; i < descriptors.size(); i++) {
			String className = ((ListenerDescriptor) descriptors.get(i)).getListenerClass();
			// Descriptors with a null or empty class name add no wrapper.
			if (className != null && className.length() > 0)
				wrappers.add(new ListenerWrapper(contextLoader, className));
		}
	}

	/** Creates the listeners; one that cannot be created is dropped. Then contextInitialized. */
	public void start() {
		ListenerWrapper[] list;
		synchronized (this) {
			// Walks backwards so that remove(i) shifts only entries already checked; with three
			// wrappers and index 1 failing, index 0 is still visited next.
			for (int i = wrappers.size() - 1; i >= 0; i--) {
				ListenerWrapper w = (ListenerWrapper) wrappers.get(i);
				if (!w.init()) {
					// A wrapper whose init failed is destroyed before it is dropped, so it never
					// sees contextInitialized.
					w.destroy();
					wrappers.remove(i);
				}
			}
			started = true;
			// The copy lets contextInitialized run outside the monitor, so other threads calling
			// addListeners, stop or snapshot are not held up by listener code.
			list = snapshot();
		}
		ServletContextEvent event = new ServletContextEvent(context);
		for (int i = 0; i < list.length; i++)
			list[i].contextInitialized(event);
	}

	public void stop() {
		ListenerWrapper[] list;
		synchronized (this) {
			if (!started)
				return;
			started = false;
			list = snapshot();
			// Cleared inside the lock so any event fired after this point reaches no listener; the
			// copy still holds the wrappers for the calls below.
			wrappers.clear();
		}
		ServletContextEvent event = new ServletContextEvent(context);
		for (int i = list.length - 1; i >= 0; i--) {
			// A Throwable from one listener is swallowed so that the listeners registered before
			// it still get contextDestroyed.
			try {
				list[i].contextDestroyed(event);
			} catch (Throwable t) {
			}
		}
		// Wrappers are destroyed only after every contextDestroyed call has returned, and in
		// registration order.
		for (int i = 0; i < list.length; i++)
			list[i].destroy();
	}

	/**
	 * Returns a new array on each call, so a change to wrappers during a delivery does not alter
	 * the set of listeners for that round.
	 */
	private synchronized ListenerWrapper[] snapshot() {
		return (ListenerWrapper[]) wrappers.toArray(new ListenerWrapper[wrappers.size()]);
	}

	public void fireContextAttributeAddedEvent(ServletContextAttributeEvent e) {
		ListenerWrapper[] list = snapshot();
		for (int i = 0; i < list.length; i++)
			list[i].contextAttributeAdded(e);
	}

	public void fireContextAttributeRemovedEvent(ServletContextAttributeEvent e) {
		ListenerWrapper[] list = snapshot();
		for (int i = 0; i < list.length; i++)
			list[i].contextAttributeRemoved(e);
	}

	public void fireContextAttributeReplacedEvent(ServletContextAttributeEvent e) {
		ListenerWrapper[] list = snapshot();
		for (int i = 0; i < list.length; i++)
			list[i].contextAttributeReplaced(e);
	}

	public void fireSessionCreatedEvent(HttpSessionEvent e) {
		ListenerWrapper[] list = snapshot();
		for (int i = 0; i < list.length; i++)
			list[i].sessionCreated(e);
	}

	public void fireSessionDestroyedEvent(HttpSessionEvent e) {
		ListenerWrapper[] list = snapshot();
		// Goes in reverse registration order, matching the order contextDestroyed uses.
		for (int i = list.length - 1; i >= 0; i--)
			list[i].sessionDestroyed(e);
	}

	public void fireSessionAttributeAddedEvent(HttpSessionBindingEvent e) {
		ListenerWrapper[] list = snapshot();
		for (int i = 0; i < list.length; i++)
			list[i].sessionAttributeAdded(e);
	}

	public void fireSessionAttributeRemovedEvent(HttpSessionBindingEvent e) {
		ListenerWrapper[] list = snapshot();
		for (int i = 0; i < list.length; i++)
			list[i].sessionAttributeRemoved(e);
	}

	public void fireSessionAttributeReplacedEvent(HttpSessionBindingEvent e) {
		ListenerWrapper[] list = snapshot();
		for (int i = 0; i < list.length; i++)
			list[i].sessionAttributeReplaced(e);
	}

	public void fireSessionDidActivateEvent(HttpSessionEvent e) {
		ListenerWrapper[] list = snapshot();
		for (int i = 0; i < list.length; i++)
			list[i].sessionDidActivate(e);
	}

	public void fireSessionWillPassivateEvent(HttpSessionEvent e) {
		ListenerWrapper[] list = snapshot();
		for (int i = 0; i < list.length; i++)
			list[i].sessionWillPassivate(e);
	}

	// the session manager's events, delivered as the servlet events of the session

	public void notifySessionCreation(Session session) {
		// A Session that is not an HttpSession produces no servlet event; the same check guards
		// each notify method.
		if (session instanceof HttpSession)
			fireSessionCreatedEvent(new HttpSessionEvent((HttpSession) session));
	}

	public void notifySessionDestruction(Session session) {
		if (session instanceof HttpSession)
			fireSessionDestroyedEvent(new HttpSessionEvent((HttpSession) session));
	}

	public void notifySessionActivation(Session session) {
		if (session instanceof HttpSession)
			fireSessionDidActivateEvent(new HttpSessionEvent((HttpSession) session));
	}

	public void notifySessionPassivation(Session session) {
		if (session instanceof HttpSession)
			fireSessionWillPassivateEvent(new HttpSessionEvent((HttpSession) session));
	}

	public void notifyAttributeAdded(Session session, String name, Object value) {
		if (session instanceof HttpSession)
			fireSessionAttributeAddedEvent(new HttpSessionBindingEvent((HttpSession) session, name, value));
	}

	public void notifyAttributeRemoved(Session session, String name, Object value) {
		if (session instanceof HttpSession)
			fireSessionAttributeRemovedEvent(new HttpSessionBindingEvent((HttpSession) session, name, value));
	}

	/**
	 * The binding event carries the old value, the one that was replaced, not the new one.
	 */
	public void notifyAttributeReplaced(Session session, String name, Object oldValue) {
		if (session instanceof HttpSession)
			fireSessionAttributeReplacedEvent(new HttpSessionBindingEvent((HttpSession) session, name, oldValue));
	}
}
