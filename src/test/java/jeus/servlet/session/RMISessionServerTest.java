/*
 * Starts a naming server on the one-port listener, exports a session manager backed by a file
 * store in a temp directory under the export name rsm_export, and then drives a web container's
 * RMI connector pool against it. The pool finds the manager through the naming provider set in
 * system properties. A connector borrowed from the pool adds, finds and removes a session.
 * Teardown undoes setup in reverse order: pool, manager, local naming, naming server, listener.
 */
package jeus.servlet.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.jndi.jns.local.JNSLocal;
import jeus.jndi.jns.server.JNSServer;
import jeus.server.session.SessionManagerImpl;
import jeus.servlet.util.ErrorLogger;
import jeus.util.JeusPort;
import jeus.util.oneport.OnePortServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The RMI session server (jeus.server.session): a session manager exported over RMI and bound in
 * the naming server, and the connector pool a web container uses with jeus.session.version=rmi,
 * which looks the manager's stub up and stores and reads its sessions through it.
 */
public class RMISessionServerTest {
	private JNSServer naming;
	private SessionManagerImpl manager;
	private SessionServerConnectorPool pool;

	@Before
	public void start() throws Exception {
		// The port start returns becomes both the base port and the naming provider URL, so the
		// server and the lookup meet on the same listener.
		int port = OnePortServer.getInstance().start(0, 10, null);
		JeusPort.setBasePort(port);
		naming = JNSServer.getJNSServer(null);
		naming.export();
		System.setProperty("java.naming.factory.initial", "jeus.jndi.JNSContextFactory");
		System.setProperty("java.naming.provider.url", "127.0.0.1:" + port);

		File dir = Files.createTempDirectory("rmisessiondb").toFile();
		SessionManagerDescriptor desc = new SessionManagerDescriptor();
		desc.setName("rsm");
		desc.setExportName("rsm_export");
		desc.setFileDBPath(dir.getPath());
		desc.setPassivationTO(60000);
		desc.setRemovalTO(120000);
		manager = new SessionManagerImpl(desc);
		manager.export();
		pool = new SessionServerConnectorPoolRMI("engine1", new ErrorLogger(new File(dir, "error.log"), 1024), 5000, 5000);
	}

	@After
	public void stop() throws Exception {
		pool.destroy();
		manager.unexport();
		JNSLocal.down();
		naming.unexport();
		OnePortServer.getInstance().stop();
	}

	@Test(timeout = 60000)
	public void aWebContainerKeepsItsSessionsInTheRMISessionServer() throws Exception {
		// The name passed here must match the export name set on the descriptor above, or the
		// lookup would not find the manager.
		pool.initConnectors("rsm_export", 1, 2, 1);
		assertEquals(1, pool.getTotalConnections());
		SessionServerConnector connector = pool.getConnector(1000);
		try {
			// Nine bytes with a marker at index 8; findSession must hand back the stored value, so
			// index 8 reads 3.
			connector.addSession("r1", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 3 });
			assertEquals(1, connector.getActiveSessionsSize());
			assertEquals(3, connector.findSession("r1")[8]);
			connector.removeSession("r1");
			assertNull(connector.getSession("r1"));
		} finally {
			// The connector goes back to the pool in finally, so the pool gets it back even when
			// an assertion above fails.
			pool.putConnector(connector);
		}
		assertTrue(pool.checkConnector());
	}
}
