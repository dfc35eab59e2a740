package jeus.servlet.loader;

import javax.servlet.ServletException;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer1;

/**
 * Listener Reloader
 *
 */
public final class ListenerReloader extends PrivateReloader {

	/**
	 * ListenerReloader constructor
	 *
	 * @param parent parent ContextLoader
	 * @param className full class name
	 */
    ListenerReloader(ContextLoader parent, String className) {

        super(parent, className);

		classLoader = new PrivateClassLoader(parent, this, className);
    }

	/**
	 * return listener instance from listener reloader
	 *
	 * @return listener instance
	 * @throws ServletException thrown if reloading is not successful
	 */
    public Object getInstance() throws ServletException {
		// The reload check runs on every call, before the cached instance is read.
		tryReload(false);

		Object obj = instance;

		if (obj == null) {
			// Double-checked so only one thread creates the listener.
			synchronized(this) {
				if (instance == null) {
					try {
						Class clazz = classLoader.loadClass();
						obj = clazz.newInstance();
						// Assigned before doInitInstance, which does nothing here; listener
						// initialisation is left to the caller.
						instance = obj;
						addReferencedClass(className);
						doInitInstance(obj);
					}
					catch (Throwable t) {
						throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer1._2203, className), t);
					}
				}
				else
					obj = instance;
			}
		}

		return obj;
	}

	final protected void doInitInstance(Object obj) throws ServletException {
		//Actually, do not initialize here.
	}

	/**
	 * listener destroy
	 */
	final protected void doDestroyInstance() {}
}
