/*
 * Supplies a new JeusSocketImpl for each socket created while this factory is installed; if
 * construction throws anything, the error is logged and null is returned instead.
 */
package jeus.jdbc.connectionpool;

import java.net.JeusSocketImpl;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

/**
 * DBC customized SocketImplFactory. JeusSocketImpl is used.
 */
public class DBConnectionSocketImplFactory implements SocketImplFactory {

	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.jdbc");

	public SocketImpl createSocketImpl() {
		try {
			return new JeusSocketImpl();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_JDBC._96_LEVEL)) {
				logger
						.logp(JeusMessage_JDBC._96_LEVEL,
								"DBConnectionSocketImplFactory", "createSocketImpl",
								JeusMessage_JDBC._96, t);

			}
			return null;
		}
	}
}
