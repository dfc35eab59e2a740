/*
 * Web connector that handles raw TCP messages. The constructor loads the TCPDispatcherConfig class
 * named in the connection descriptor and creates an instance of it. initialize then requires that
 * instance. It calls init on it, sets persistent connections from it, and builds the handler
 * creator that produces TCPWebStreamContentReader instances. Each processor task is a
 * TCPProcessorTask. destroy releases the creator and the config.
 */
package jeus.servlet.connector.protocol.tcp;

import jeus.servlet.connector.ProcessorTask;
import jeus.servlet.connector.WebConnector;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.util.JeusRootClassLoader;
import jeus.util.message.JeusMessage_WebContainer10;

public class TCPWebConnector extends WebConnector {

	private TCPDispatcherConfig dispatcherConfig;

	/**
	 * Dispatcher config classes are loaded through the root class loader.
	 */
	private ClassLoader classLoader = JeusRootClassLoader.loader;

	public TCPWebConnector(ContextGroup contextGroup, ConnectionDescriptor connDesc) {
		super(contextGroup, connDesc);

		String dispatcherConfigClass = connDesc.getDispatcherConfigClass();
		// A missing class name is only logged, and dispatcherConfig stays null, so initialize
		// fails later.
		if (dispatcherConfigClass == null) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10200_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10200_LEVEL, JeusMessage_WebContainer10._10200, this.name);
			}
			return;
		}

		try {
			Class klass = classLoader.loadClass(dispatcherConfigClass);
			dispatcherConfig = (TCPDispatcherConfig) klass.newInstance();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10201_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10201_LEVEL, JeusMessage_WebContainer10._10201,
						new Object[] { this.name, dispatcherConfigClass }, t);
			}
		}
	}

	public void initialize() throws StartingException {
		// This is where an absent config becomes a StartingException that stops startup.
		if (dispatcherConfig == null) {
			StartingException se = new StartingException("tcp dispatcher config class must be initialized");
			if (logger.isLoggable(JeusMessage_WebContainer10._10202_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10202_LEVEL, JeusMessage_WebContainer10._10202, this.name, se);
			}
			throw se;
		}

		// init must succeed before the config's persistent-connection flag is read or the creator
		// is built. Any failure is wrapped in a StartingException.
		try {
			dispatcherConfig.init();

			if (dispatcherConfig.isPersistentConnection()) {
				setPersistentConnection();
			} else {
				unsetPersistentConnection();
			}

			// The creator gets a null class loader and shares this connector's config with every
			// reader it creates.
			this.webContentHandlerCreator = new TCPWebContentHandlerCreator(null, dispatcherConfig);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10202_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10202_LEVEL, JeusMessage_WebContainer10._10202, this.name, t);
			}
			throw new StartingException(t);
		}
	}

	public void destroy() {
		// The null check lets destroy run even when initialize never set up the creator.
		if (this.webContentHandlerCreator != null) {
			this.webContentHandlerCreator.destroy();
			this.webContentHandlerCreator = null;
		}

		dispatcherConfig = null;
	}

	public ProcessorTask newProcessorTask() {
		return new TCPProcessorTask();
	}
}
