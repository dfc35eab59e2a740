/*
 * Each test starts two socket acceptors, each on its own free port. Each serves a
 * SimpleSessionManagerImpl that is registered in SessionServerImpl's static manager map and
 * exported at the acceptor's address, with its location published as the system property
 * jeus.sessionmgr.NAME. The tests build a connector pool against a server name and then store,
 * read and remove sessions. They also fail the primary and move the pool to the backup with
 * takeover. One test replicates a manager's sessions to its backup, and two check that
 * SessionServerImpl.export fails and that unexport still releases the managers. Teardown destroys
 * the pool, both acceptors and the connection factory, and empties the static map so the next test
 * starts clean.
 */
package jeus.servlet.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.server.sessionmgr.ConnectionFactory;
import jeus.server.sessionmgr.SMAcceptor;
import jeus.server.sessionmgr.SessionServerException;
import jeus.server.sessionmgr.SessionServerImpl;
import jeus.server.sessionmgr.SimpleSessionManagerImpl;
import jeus.servlet.util.ErrorLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The socket session server (jeus.server.sessionmgr) with the connector pool a web container's
 * central session manager stores and reads its sessions through. The server's export is
 * licence-gated, so the run begins with what export does after the check: an acceptor on the
 * port and the managers exported. Two servers: a primary (manager smA) and a backup (smB).
 */
public class SocketSessionServerTest {
	static {
		// The static initializer sets these before any test code runs, so every server class used
		// below already sees them.
		System.setProperty("java.naming.factory.initial", "jeus.jdbc.connectionpool.MemoryContextFactory");
		// no native unix pipe library here: plain sockets
		System.setProperty("disablePipe", "true");
	}

	/**
	 * This is a fresh temp directory for each test; it holds every manager's file store and the
	 * pool's error log.
	 */
	private File dir;
	private SMAcceptor primary, backup;
	private SessionServerConnectorPool pool;

	@Before
	public void startServers() throws Exception {
		dir = Files.createTempDirectory("smdb").toFile();
		primary = startAcceptor("smA");
		backup = startAcceptor("smB");
	}

	/**
	 * Each test that needs a pool builds it after the servers are up; stopServers copes with a
	 * pool that was never built.
	 */
	private void initPool(String server) {
		pool = new SessionServerConnectorPoolSocket("engine1",
				new ErrorLogger(new File(dir, "error.log"), 1024), 5000, 5000);
		pool.initConnectors(server, 1, 2, 1);
	}

	@After
	public void stopServers() throws Exception {
		if (pool != null)
			pool.destroy();
		primary.destroy();
		backup.destroy();
		ConnectionFactory.destroy();
		// The manager map is static and outlives this test instance; without clearing it, smA, smB
		// or smP from one test would still be registered in the next.
		SessionServerImpl.getSessionMans().clear();
	}

	private SessionManagerDescriptor managerDesc(String name) {
		SessionManagerDescriptor desc = new SessionManagerDescriptor();
		desc.setName(name);
		desc.setFileDBPath(dir.getPath());
		desc.setPassivationTO(60000);
		desc.setRemovalTO(120000);
		return desc;
	}

	/**
	 * An acceptor on a free port serving a manager; the web side reaches the manager there over
	 * the network (jeus.sessionmgr.NAME gives the node's base port, the server listens at base + 9).
	 */
	private SMAcceptor startAcceptor(String name) throws Exception {
		// The port is taken by binding port 0, reading the port the system chose and closing the
		// socket again, so the acceptor can bind it next.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SMAcceptor acceptor = new SMAcceptor(false);
		acceptor.setDaemon(true);
		acceptor.init(port, 10, 8192);
		acceptor.start();
		SimpleSessionManagerImpl manager = new SimpleSessionManagerImpl(managerDesc(name));
		SessionServerImpl.getSessionMans().put(name, manager);
		manager.export("127.0.0.1:" + port);
		System.setProperty("jeus.sessionmgr." + name, "127.0.0.1:" + (port - 9));
		// Polls with a plain connect until the acceptor thread accepts. i runs from 0 and the
		// connect failure is rethrown once i exceeds 50, so there are 52 attempts and 51 pauses of
		// 100 ms, about 5.1 s.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return acceptor;
			} catch (java.net.ConnectException e) {
				if (i > 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test(timeout = 60000)
	public void aWebContainerStoresReadsAndRemovesSessionsOnTheServer() throws Exception {
		initPool("smA");
		SessionServerConnector connector = pool.getConnector(1000);
		try {
			byte[] data = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 5 };
			connector.addSession("s1", data);
			assertEquals(1, connector.getActiveSessionsSize());
			// The marker 5 at index 8 shows the same bytes come back through both findSession and
			// getSession.
			assertEquals(5, connector.findSession("s1")[8]);
			assertEquals(5, connector.getSession("s1")[8]);
			connector.removeSession("s1");
			assertNull(connector.findSession("s1"));
			// After removeSession the server holds no sessions at all, not just no active ones.
			assertEquals(0, connector.getAllSessionsSize());
		} finally {
			pool.putConnector(connector);
		}
		assertEquals(true, pool.checkConnector());
	}

	@Test(timeout = 60000)
	public void whenThePrimaryFailsThePoolTakesOverToTheBackup() throws Exception {
		initPool("smA");
		SessionServerConnector connector = pool.getConnector(1000);
		connector.addSession("s1", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 1 });
		pool.putConnector(connector);

		// The connector returned above was opened to smA, so the next call on it fails and drives
		// the catch block.
		primary.destroy();
		connector = pool.getConnector(1000);
		try {
			connector.addSession("s2", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 2 });
			fail("the primary is down");
		} catch (Exception e) {
			// what the central session manager does on a failed call
			pool.takeover("smA", "smB", connector, "primary down", e, 2758);
		} finally {
			// The connector is returned whether the call failed into takeover or, unexpectedly,
			// passed.
			pool.putConnector(connector);
		}
		assertEquals("smB", pool.getServerName());
		connector = pool.getConnector(1000);
		try {
			connector.addSession("s2", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 2 });
			assertEquals(2, connector.getSession("s2")[8]);
			// s1 was stored only on smA, and smA had no backup configured here, so after the pool
			// moves the session is absent on smB: takeover moves the pool, not the sessions.
			assertNull(connector.getSession("s1"));
		} finally {
			pool.putConnector(connector);
		}
	}

	@Test(timeout = 60000)
	public void theServerCheckMovesThePoolOnlyWhenTheCurrentServerIsDead() throws Exception {
		initPool("smA");
		// While smA answers, this call leaves the pool on smA. Once smA is destroyed and
		// checkConnector reports false, the same call moves the pool to smB.
		pool.takeover("smB", false, "check");
		assertEquals("smA", pool.getServerName());
		primary.destroy();
		assertEquals(false, pool.checkConnector());
		pool.takeover("smB", false, "check");
		assertEquals("smB", pool.getServerName());
		assertEquals(true, pool.checkConnector());
	}

	@Test(timeout = 60000)
	public void aManagerBacksItsSessionsUpAndARestartedOneRecoversThem() throws Exception {
		SessionManagerDescriptor desc = managerDesc("smP");
		desc.setBackupName("smB");
		desc.setBackupTrigger(1);
		desc.setCheckTO(200);
		SimpleSessionManagerImpl manager = new SimpleSessionManagerImpl(desc);
		SessionServerImpl.getSessionMans().put("smP", manager);
		manager.export("127.0.0.1:0");
		manager.addSession("b1", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 4 });
		// smB was registered by startAcceptor. The loop waits until replication has reached it,
		// and the test's 60 s timeout bounds the wait.
		SimpleSessionManagerImpl backupManager = (SimpleSessionManagerImpl) SessionServerImpl.getSessionMans().get("smB");
		while (backupManager.getSession("b1") == null)
			Thread.sleep(50);
		manager.unexport();

		// the restarted manager finds the backup alive and takes the sessions from it
		SessionManagerDescriptor again = managerDesc("smP");
		// A file store name of its own keeps the restarted manager from reading the first
		// manager's file in the same directory, so b1 has to come from smB.
		again.setFileDBName("restarted");
		again.setBackupName("smB");
		again.setCheckTO(200);
		SimpleSessionManagerImpl restarted = new SimpleSessionManagerImpl(again);
		restarted.export("127.0.0.1:0");
		assertEquals(4, restarted.getSession("b1")[8]);
		restarted.unexport();
	}

	@Test
	public void exportStaysBehindTheLicenceCheck() throws Exception {
		SessionServerDescriptor desc = new SessionServerDescriptor();
		desc.setPoolMin(1);
		desc.setPoolMax(2);
		desc.setResolution(1000);
		desc.getSessionManagerDescs().add(managerDesc("smC"));
		SessionServerImpl server = new SessionServerImpl(desc);
		try {
			// Without a licence, export throws before any manager is exported.
			server.export("127.0.0.1");
			fail("export must not pass without a licence");
		} catch (SessionServerException expected) {
		}
	}

	@Test
	public void unexportAfterARefusedExportStillReleasesTheManagers() throws Exception {
		SessionServerDescriptor desc = new SessionServerDescriptor();
		desc.setResolution(1000);
		desc.getSessionManagerDescs().add(managerDesc("smD"));
		SessionServerImpl server = new SessionServerImpl(desc);
		try {
			server.export("127.0.0.1");
			fail("export must not pass without a licence");
		} catch (SessionServerException expected) {
		}
		// unexport still releases smD from the static map even though export never got past its
		// check.
		server.unexport();
		assertFalse(SessionServerImpl.getSessionMans().containsKey("smD"));
	}
}
