/*
 * Handles listeners added to or removed from this server's listener list. An added listener's
 * configuration is filled with defaults, turned into a transport configuration, bound through the
 * "unification" transport factory and started. It is then reported as activated. If any step
 * fails, the failure is logged and the add is reported pending. A removal is reported pending
 * unconditionally.
 */
package jeus.server.config;

import jeus.server.JeusEnvironment;
import jeus.server.config.ConfigurationChange.RESULT;
import jeus.server.config.util.AbstractSimpleAddAndRemoveHandler;
import jeus.server.config.util.QueryFactory;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.jeusDD.ListenerType;

/**
 * Opens a listener added to this server at once. A removed listener may still carry connections,
 * so its removal waits for a restart.
 */
public class ListenerTypeHandler extends AbstractSimpleAddAndRemoveHandler<ListenerType> {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");

	public ListenerTypeHandler() {
		super(QueryFactory.getListenerList("%s"), "[name=%s]", JeusEnvironment.getCurrentServerName());
	}

	public String getId() {
		return "name";
	}

	protected RESULT doAdd(Observable observable, String id, ListenerType value) {
		try {
			TransportServer server = TransportFactory.getTransportFactory("unification")
					.bind(TransportConfigHelper.createTransportConfig(XmlUtils.fillDefault(value)));
			server.start();
			return RESULT.ACTIVATED;
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
				logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(),
						"Starting the listener " + id + " failed.", e);
			}
			// Any exception while binding or starting ends here, so the add waits for a restart
			// instead of failing the activation.
			return RESULT.PENDING;
		}
	}

	protected RESULT doRemove(Observable observable, String id, ListenerType value) {
		return RESULT.PENDING;
	}
}
