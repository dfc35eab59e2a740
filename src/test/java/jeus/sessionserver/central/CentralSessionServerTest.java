/*
 * Runs a central session server in-process, with a one-port server on a free base port and an
 * in-memory naming context. An acceptor listens on the session server port, and one manager "sm1"
 * is registered in the server's static map and exported at the base address. Tests reach sm1 over
 * the network through SessionManagerClient or SessionServerConnector. They check its statistics
 * directly through the manager's sessionStat field.
 */
package jeus.sessionserver.central;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.servlet.session2.SessionServerConnector;
import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.sessionserver.central.network.SessionServerAcceptor;
import jeus.util.JeusPort;
import jeus.util.oneport.OnePortServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A web container stores, fetches and removes session data in a session manager of the central
 * session server over the network. The server's export is licence-gated, so the run begins with
 * what export does after the check: the acceptor on the session server port and the manager
 * bound under its name.
 */
public class CentralSessionServerTest {
	private File dir;
	private SessionServerAcceptor acceptor;
	private SessionManagerImpl manager;

	@Before
	public void startServer() throws Exception {
		// The in-memory context holds the name-to-address bindings that clients look up; they live
		// only in this JVM.
		System.setProperty("java.naming.factory.initial", "jeus.jdbc.connectionpool.MemoryContextFactory");
		JeusPort.setBasePort(OnePortServer.getInstance().start(0, 10, null));
		dir = Files.createTempDirectory("sessiondb").toFile();

		acceptor = new SessionServerAcceptor(1, 2, 60000, true, 5000, 20000);
		acceptor.init("127.0.0.1", JeusPort.SessionServer, null);
		manager = new SessionManagerImpl(managerDesc("sm1"), 5000, 20000);
		// The manager goes into the server's map before export0; a client naming a manager absent
		// from the map is refused, as the unknown-manager test checks.
		CentralSessionServer.getSessionMans().put("sm1", manager);
		manager.export0("127.0.0.1:" + JeusPort.JeusBase);
	}

	@After
	public void stopServer() {
		// The map is static and outlives the test instance, so it is cleared to keep managers from
		// leaking into later tests.
		CentralSessionServer.getSessionMans().clear();
		acceptor.destroy();
		OnePortServer.getInstance().stop();
	}

	private SessionManagerDescriptor managerDesc(String name) {
		SessionManagerDescriptor desc = new SessionManagerDescriptor();
		desc.setName(name);
		desc.setFileDBPath(dir.getPath());
		desc.setFileDBName("");
		desc.setBackupName("");
		desc.setPassivationTO(60000);
		desc.setRemovalTO(120000);
		desc.setMinHole(1000);
		desc.setPackingRate(0.5f);
		return desc;
	}

	@Test
	public void storesFetchesAndRemovesSessionsOverTheNetwork() throws Exception {
		SessionManagerClient client = new SessionManagerClient("sm1", 5000, 20000);
		client.initialize();
		try {
			byte[] data = new byte[100];
			// Index 8 is the first byte past the eight the server overwrites with the access time,
			// so its value survives the round trip.
			data[8] = 42;
			client.addSession("id1", data);
			assertEquals(1, client.getActiveSessionsSize());
			assertEquals(1, client.getAllSessionsSize());

			byte[] stored = client.getSession("id1");
			assertEquals(100, stored.length);
			assertEquals(42, stored[8]);

			// the statistics count key, timestamp and contents: 3 + 8 + 100
			assertEquals(111, manager.sessionStat.getTotalSessionMemory());

			// One active session gives one backup entry, whose key is the stored id.
			Vector backup = client.getBackupData();
			assertEquals(1, backup.size());
			assertEquals("id1", ((Entry) backup.get(0)).key);

			client.removeSession("id1");
			assertNull(client.getSession("id1"));
			assertEquals(0, client.getActiveSessionsSize());
			// The total drops to 0 on removal, while the peak keeps the 111 reached with the one
			// session stored.
			assertEquals(0, manager.sessionStat.getTotalSessionMemory());
			assertEquals(111, manager.sessionStat.getSessionPeakMemory());
		} finally {
			client.destroy();
		}
	}

	@Test
	public void passivatedSessionsAreServedFromStorageAndDumpedBack() throws Exception {
		SessionManagerClient client = new SessionManagerClient("sm1", 5000, 20000);
		try {
			client.addSession("id2", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 7 });
			// With a timeout of 0, the short sleep makes the session older than the timeout, so
			// the manual checkSession moves it to storage.
			client.setPassivationTO(0);
			Thread.sleep(5);
			manager.checkSession();
			assertEquals(0, client.getActiveSessionsSize());
			assertEquals(1, client.getPassivateSessionsSize());

			// Passivated entries are read back from storage, and contents[8] is the 7 stored at
			// index 8.
			Vector passivated = client.getBackupDataDB();
			assertEquals(1, passivated.size());
			assertEquals(7, ((Entry) passivated.get(0)).contents[8]);

			// a backup entry with lastAccessTime 0 removes the session on the receiving manager
			Vector removal = new Vector();
			removal.add(new Entry("id2", null, 0));
			client.dumpBackup(removal);
			// After the removal entry, no session is left either active or passivated.
			assertEquals(0, client.getAllSessionsSize());
		} finally {
			client.destroy();
		}
	}

	@Test
	public void anUnknownManagerIsRefused() throws Exception {
		// Binding the unknown name to the live address lets the client's lookup succeed, so the
		// refusal comes from the server and surfaces as IOException from alive.
		new InitialContext().rebind("nosuch", "127.0.0.1:" + JeusPort.JeusBase);
		SessionManagerClient client = new SessionManagerClient("nosuch", 5000, 20000);
		try {
			client.alive();
			fail("a manager the server does not hold must be refused");
		} catch (IOException expected) {
		} finally {
			client.destroy();
		}
	}

	@Test
	public void exportStaysBehindTheLicenceCheck() throws Exception {
		SessionServerDescriptor desc = new SessionServerDescriptor();
		desc.setPoolMin(1);
		desc.setPoolMax(2);
		desc.setResolution(1000);
		desc.getSessionManagerDescs().add(managerDesc("sm2"));
		// The descriptor holds only sm2; export is expected to throw SessionServerException.
		CentralSessionServer server = new CentralSessionServer(desc);
		try {
			server.export("127.0.0.1", null);
			fail("export must not pass without a licence");
		} catch (SessionServerException expected) {
		}
	}

	@Test
	public void aWebContainerKeepsItsSessionsThroughItsConnector() throws Exception {
		SessionServerConnector connector = new SessionServerConnector("engine1", "sm1", 5000, 20000);
		connector.initialize();
		try {
			byte[] data = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 5 };
			// 9 is the length of data, passed together with the array.
			connector.addNewSession("web1", data, 9);
			// the first eight bytes carry the time of the last access the server stamps
			assertEquals(5, connector.findSession("web1")[8]);
			assertEquals(1, connector.getActiveSessionsSize());
			connector.removeSession("web1");
			assertNull(connector.findSession("web1"));
		} finally {
			connector.destroy();
		}
		// The destroyed connector is reused: initialize with an unbound name must fail, and then
		// getSession must fail because no initialize succeeded.
		try {
			connector.initialize("nosuch");
			fail("a session server that is not bound");
		} catch (Exception expected) {
		}
		try {
			connector.getSession("web1");
			fail("a connector that failed to initialize");
		} catch (Exception expected) {
		}
	}
}
