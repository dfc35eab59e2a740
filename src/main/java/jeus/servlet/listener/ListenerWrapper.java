package jeus.servlet.listener;

import java.util.EventListener;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import jeus.servlet.loader.ContextLoader;
import jeus.servlet.loader.ListenerReloader;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer8;

/**
 * This is the class where the user loaded Listener implementation class is
 * wrapped and used.
 * 
 */
public class ListenerWrapper {
    /**
     * Owner of this wrapper. Its context is switched in around every listener call.
     */
    private ContextLoader contextLoader;

    // supplies the listener instance
    private ListenerReloader reloader;

    private final static JeusLogger logger = (JeusLogger) JeusLogger
            .getLogger("jeus.servlet.listener");

    /**
     * ListenerWrapper Constructor
     *
     * @param contextLoader
     *            ContextLoader instance that owns this instance.
     * @param listenerClassName
     *            User loaded class name
     */
    ListenerWrapper(ContextLoader contextLoader, String listenerClassName) {
        this.contextLoader = contextLoader;
        // The reloader is obtained once. Nothing in this class caches the listener instance, so
        // each event asks the reloader again through getListener().
        this.reloader = contextLoader.createListenerReloader(listenerClassName);
    }

    /**
     * Tries to instantiate the user loaded listener class.
     *
     * @return true if the listener should normally be invoked. If it returns
     *         false, the listener should not be called.
     */
    public boolean init() {
        // The instance is fetched only to check it and is not kept. A false result covers a
        // destroyed wrapper, a failed instantiation and a class that implements none of the
        // supported listener interfaces.
        EventListener listener = getListener();
        if (listener == null)
            return false;

        // Logged only on success. Failures are logged inside getListener().
        if (logger.isLoggable(JeusMessage_WebContainer8._8201_LEVEL)) {
            logger.log(JeusMessage_WebContainer8._8201_LEVEL,
                    JeusMessage_WebContainer8._8201, reloader.getClassName());
        }

        return true;
    }

    /**
     * Releases the reloader of the listener.
     */
    public void destroy() {
        // After this, getListener() returns null, so init() returns false and every event method
        // does nothing. A second call is a no-op.
        if (reloader != null) {
            reloader.destroy();
            reloader = null;
        }
    }

    /**
     * Returns a listener instance. Null will be returned if a proper instance
     * could not be returned for any reason
     *
     * @return listener instance
     */
    private EventListener getListener() {
        EventListener listener = null;

        // Set to null by destroy().
        if (reloader == null)
            return null;

        // Catches Throwable so that any failure from the reloader or from the cast, such as a
        // ClassCastException for a class that is not an EventListener, yields null and does not
        // propagate into event dispatch.
        try {
            listener = (EventListener) reloader.getInstance();

            if (checkType(listener)) {
                return listener;
            } else {
                return null;
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_WebContainer8._8200_LEVEL)) {
                logger.log(JeusMessage_WebContainer8._8200_LEVEL,
                        JeusMessage_WebContainer8._8200, reloader
                                .getClassName(), t);
            }

            return null;
        }
    }

    /**
     * Checks if the instance is a valid listener class.
     *
     * @param listener
     *            instance to be called as a listener
     * @return true if the instance implements one of the supported listener
     *         interfaces
     */
    private boolean checkType(EventListener listener) {
        // instanceof is false for null, so a null instance is rejected here too. A listener needs
        // only one of these interfaces; each event method checks its own.
        if ((listener instanceof ServletContextListener)
                || (listener instanceof ServletContextAttributeListener)
                || (listener instanceof HttpSessionListener)
                || (listener instanceof HttpSessionAttributeListener)
                || (listener instanceof HttpSessionActivationListener)
                || (listener instanceof ServletRequestAttributeListener)
                || (listener instanceof ServletRequestListener)) {
            return true;
        }
        return false;
    }

    /**
     * For ServletContext listener the contextInitialized() method will be
     * called to notify the initialization of a web application. The call is
     * made within the context switch of the web application.
     */
    void contextInitialized(ServletContextEvent sce) {
        // Every event method has the same shape. It fetches the instance and silently skips the
        // event unless the instance implements the interface that event belongs to. It then calls
        // the listener inside the web application's context switch.
        EventListener listener = getListener();

        if (listener instanceof ServletContextListener) {
            // The switch is entered before the try. postContextSwitch() therefore runs only after
            // the switch was entered, and then always runs, even if the listener throws. Listener
            // exceptions are not caught here and reach the caller.
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletContextListener) listener).contextInitialized(sce);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * For ServletContext listener the contextDestroyed() method will be called
     * to notify the termination of a web application. The call is made within
     * the context switch of the web application.
     */
    void contextDestroyed(ServletContextEvent sce) {
        // After destroy() this does nothing, because getListener() then returns null.
        EventListener listener = getListener();

        if (listener instanceof ServletContextListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletContextListener) listener).contextDestroyed(sce);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * The <code>attributeAdded</code> method will be called to notify that
     * <code>ServletContext</code> attribute has been added.
     *
     * @param scab
     *            <code>ServletContextAttributeEvent</code> describing
     *            <code>ServletContext</code> and attribute
     */
    void contextAttributeAdded(ServletContextAttributeEvent scab) {
        EventListener listener = getListener();

        // A listener that implements several interfaces receives every event whose interface it
        // implements.
        if (listener instanceof ServletContextAttributeListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletContextAttributeListener) listener)
                        .attributeAdded(scab);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * The <code>attributeRemoved</code> method will be called to notify that
     * <code>ServletContext</code> attribute has been removed.
     *
     * @param scab
     *            <code>ServletContextAttributeEvent</code> describing
     *            <code>ServletContext</code> and removed attribute
     */
    void contextAttributeRemoved(ServletContextAttributeEvent scab) {
        EventListener listener = getListener();

        if (listener instanceof ServletContextAttributeListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletContextAttributeListener) listener)
                        .attributeRemoved(scab);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * The <code>attributeReplaced</code> method will be called to notify that
     * <code>ServletContext</code> attribute has been replaced. The replaced
     * attribute will be the one in the event.
     *
     * @param scab
     *            <code>ServletContextAttributeEvent</code> describing
     *            <code>ServletContext</code> and replaced attribute
     */
    void contextAttributeReplaced(ServletContextAttributeEvent scab) {
        EventListener listener = getListener();

        if (listener instanceof ServletContextAttributeListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletContextAttributeListener) listener)
                        .attributeReplaced(scab);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * Specifies that a session has been created. The call is made within the
     * context switch of the web application.
     *
     * @param se
     *            ServletContext Session Event
     * @see HttpSessionListener#sessionCreated(javax.servlet.http.HttpSessionEvent)
     */
    void sessionCreated(HttpSessionEvent se) {
        EventListener listener = getListener();

        // The event is dropped silently when the instance is null or is not an
        // HttpSessionListener.
        if (listener instanceof HttpSessionListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((HttpSessionListener) listener).sessionCreated(se);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * Specifies that a session has been destroyed. The call is made within the
     * context switch of the web application.
     *
     * @param se
     *            ServletContext Session Event
     * @see HttpSessionListener#sessionDestroyed(javax.servlet.http.HttpSessionEvent)
     */
    void sessionDestroyed(HttpSessionEvent se) {
        EventListener listener = getListener();

        if (listener instanceof HttpSessionListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((HttpSessionListener) listener).sessionDestroyed(se);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * This method is being called when session attribute is added.
     *
     * @param se
     *            ServletContext Session Event
     * @see HttpSessionAttributeListener#attributeAdded(javax.servlet.http.HttpSessionBindingEvent)
     */
    void sessionAttributeAdded(HttpSessionBindingEvent se) {
        EventListener listener = getListener();

        if (listener instanceof HttpSessionAttributeListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((HttpSessionAttributeListener) listener).attributeAdded(se);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * A request initialized event.
     *
     * @param sre
     *            request event
     */
    void requestInitialized(ServletRequestEvent sre) {
        EventListener listener = getListener();

        // The event is dropped silently unless the instance is a ServletRequestListener.
        if (listener instanceof ServletRequestListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletRequestListener) listener).requestInitialized(sre);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * A request destroyed event.
     *
     * @param sre
     *            request event
     */
    void requestDestroyed(ServletRequestEvent sre) {
        EventListener listener = getListener();

        if (listener instanceof ServletRequestListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletRequestListener) listener).requestDestroyed(sre);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * This method is being called when request attribute is added.
     *
     * @param srae
     *            request attribute event
     * @see ServletRequestAttributeListener#attributeAdded(javax.servlet.ServletRequestAttributeEvent)
     */
    void requestAttributeAdded(ServletRequestAttributeEvent srae) {
        EventListener listener = getListener();

        if (listener instanceof ServletRequestAttributeListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletRequestAttributeListener) listener)
                        .attributeAdded(srae);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * This method is being called when request attribute is removed.
     *
     * @param srae
     *            request attribute event
     * @see ServletRequestAttributeListener#attributeRemoved(javax.servlet.ServletRequestAttributeEvent)
     */
    void requestAttributeRemoved(ServletRequestAttributeEvent srae) {
        EventListener listener = getListener();

        if (listener instanceof ServletRequestAttributeListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletRequestAttributeListener) listener)
                        .attributeRemoved(srae);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * This method is being called when request attribute is replaced.
     *
     * @param srae
     *            request attribute event
     * @see ServletRequestAttributeListener#attributeReplaced(javax.servlet.ServletRequestAttributeEvent)
     */
    void requestAttributeReplaced(ServletRequestAttributeEvent srae) {
        EventListener listener = getListener();

        if (listener instanceof ServletRequestAttributeListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((ServletRequestAttributeListener) listener)
                        .attributeReplaced(srae);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * This method is being called when session attribute is removed.
     *
     * @param se
     *            ServletContext Session Event
     * @see HttpSessionAttributeListener#attributeRemoved(javax.servlet.http.HttpSessionBindingEvent)
     */
    void sessionAttributeRemoved(HttpSessionBindingEvent se) {
        EventListener listener = getListener();

        if (listener instanceof HttpSessionAttributeListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((HttpSessionAttributeListener) listener).attributeRemoved(se);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * This method is being called when session attribute is replaced.
     *
     * @param se
     *            ServletContext Session Event
     * @see HttpSessionAttributeListener#attributeReplaced(javax.servlet.http.HttpSessionBindingEvent)
     */
    void sessionAttributeReplaced(HttpSessionBindingEvent se) {
        EventListener listener = getListener();

        if (listener instanceof HttpSessionAttributeListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((HttpSessionAttributeListener) listener).attributeReplaced(se);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * Called when the session migrated into this context. The call is made
     * within the context switch of the web application.
     *
     * @param se
     *            ServletContext Session Event
     * @see HttpSessionActivationListener#sessionDidActivate(javax.servlet.http.HttpSessionEvent)
     */
    void sessionDidActivate(HttpSessionEvent se) {
        EventListener listener = getListener();

        // checkType() accepts HttpSessionActivationListener, so listeners that implement only this
        // interface are reached too.
        if (listener instanceof HttpSessionActivationListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((HttpSessionActivationListener) listener)
                        .sessionDidActivate(se);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }

    /**
     * Called when the session migrated out of this context. The call is made
     * within the context switch of the web application.
     *
     * @param se
     *            ServletContext Session Event
     * @see HttpSessionActivationListener#sessionWillPassivate(javax.servlet.http.HttpSessionEvent)
     */
    void sessionWillPassivate(HttpSessionEvent se) {
        EventListener listener = getListener();

        if (listener instanceof HttpSessionActivationListener) {
            WebAppContextSwitch.preContextSwitch(contextLoader);
            try {
                ((HttpSessionActivationListener) listener)
                        .sessionWillPassivate(se);
            } finally {
                WebAppContextSwitch.postContextSwitch();
            }
        }
    }
}
