package jeus.util.net;

import java.io.IOException;
import java.util.logging.Level;

import jeus.io.protocol.ssl.SSLConfig;
import jeus.util.oneport.OnePortServer;

/**
 * The socket dispatcher that listens on the base port itself: the listeners registered with it
 * are the services of the server's one port (jeus.util.oneport.OnePortServer), which it starts on
 * the port, and on the SSL port too when SSL is enabled (with the SSL settings of the
 * javax.net.ssl system properties).
 */
public abstract class AbstractActiveDispatcher extends SocketDispatcher {

	public static SocketDispatcher createActiveDispatcher(Object executor, int listenport, int backlog, boolean enableSSL,
			int sslPort, JeusSocketDispatcherListener listener) throws IOException {
		return new OnePortDispatcher(listenport, backlog, enableSSL, sslPort);
	}

	private static class OnePortDispatcher extends AbstractActiveDispatcher {
		OnePortDispatcher(int listenport, int backlog, boolean enableSSL, int sslPort) throws IOException {
			OnePortServer server = OnePortServer.getInstance();
			if (!server.isStarted()) {
				server.start(listenport, backlog, null);
				if (enableSSL) {
					SSLConfig ssl = SSLConfig.createWithSystemProperties();
					if (ssl != null)
						server.start(sslPort, backlog, ssl.getSSLContext());
					else
						JeusSocketDispatcher.logger.log(Level.WARNING,
								"no SSL settings in the javax.net.ssl system properties; the SSL port is not opened");
				}
			}
		}

		public void register(VirtualListener event) throws IOException {
			receivers.put(event.getId(), event);
			OnePortServer.getInstance().register(event);
		}

		public void unregister(VirtualListener event) {
			receivers.remove(event.getId());
			OnePortServer.getInstance().unregister(event);
		}

		public void destroy() {
			OnePortServer.getInstance().stop();
		}

		/**
		 * The one port server runs its own threads.
		 */
		public void run() {
		}
	}
}
