package jeus.servlet.listener;

import java.util.ArrayList;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.loader.ContextLoader;

/**
 * Keeps the application event listeners of a context, in the order of the deployment
 * descriptors, and delivers the context and session events to them. start() announces the
 * context to the listeners in order, stop() announces its end in reverse order.
 */
public class ListenerManager {
	private final Context context;
	private final ContextLoader contextLoader;
	private final ArrayList wrappers = new ArrayList();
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
			if (className != null && className.length() > 0)
				wrappers.add(new ListenerWrapper(contextLoader, className));
		}
	}

	/** Creates the listeners; one that cannot be created is dropped. Then contextInitialized. */
	public void start() {
		ListenerWrapper[] list;
		synchronized (this) {
			for (int i = wrappers.size() - 1; i >= 0; i--) {
				ListenerWrapper w = (ListenerWrapper) wrappers.get(i);
				if (!w.init()) {
					w.destroy();
					wrappers.remove(i);
				}
			}
			started = true;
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
			wrappers.clear();
		}
		ServletContextEvent event = new ServletContextEvent(context);
		for (int i = list.length - 1; i >= 0; i--) {
			try {
				list[i].contextDestroyed(event);
			} catch (Throwable t) {
			}
		}
		for (int i = 0; i < list.length; i++)
			list[i].destroy();
	}

	private ListenerWrapper[] snapshot() {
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
}
