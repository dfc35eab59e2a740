/*
 * Tests the distributed session manager with two managers in one JVM, both reached through the
 * one-port server that each test starts on a free base port. Each manager is built from a settings
 * map that a dynamic proxy exposes as the config interface. The tests cover three paths: taking a
 * session over from the other server, serving the backup copy after the primary stops, and
 * passivating to a per-manager file store and loading back. The two address strings differ only in
 * the server name before the first colon.
 */
package jeus.sessionmanager.distributed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jeus.sessionmanager.DummyWebSessionConfig;
import jeus.sessionmanager.session.StandardWebSession;
import jeus.util.HostInfo;
import jeus.util.JeusPort;
import jeus.util.oneport.OnePortServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two servers, each with a distributed session manager that backs its sessions up to the other:
 * a request reaching the other server takes the session over from its primary, and when the
 * primary is down the backup copy serves it. Idle sessions go to the passivation file and come
 * back from it.
 */
public class DistributedSessionManagerTest {
	private DistributedSessionManager server1;
	private DistributedSessionManager server2;

	@Before
	public void startServers() throws Throwable {
		// Port 0 lets the one-port server pick a free port, and the value start returns becomes
		// the base port; JeusBase must be set here, before the address strings and the HostInfo
		// setting read it.
		JeusPort.setBasePort(OnePortServer.getInstance().start(0, 10, null));
		String s1 = "server1:127.0.0.1:" + JeusPort.JeusBase;
		String s2 = "server2:127.0.0.1:" + JeusPort.JeusBase;
		// Both managers get the same primary and secondary list with server1 first; only the
		// ServerName setting tells them apart.
		server1 = manager("server1", s1, s2);
		server2 = manager("server2", s1, s2);
		server1.start(null);
		server2.start(null);
	}

	@After
	public void stopServers() throws Throwable {
		server1.stop(null);
		server2.stop(null);
		OnePortServer.getInstance().stop();
	}

	/**
	 * Each key must match the accessor name with its prefix removed, since the proxy looks
	 * settings up that way; a key spelled otherwise reads as null.
	 */
	private DistributedSessionManager manager(String name, String primary, String secondary) throws Exception {
		Map settings = new HashMap();
		settings.put("ServerName", name);
		settings.put("SessionManagerName", "sm");
		settings.put("ServerHostInfo", new HostInfo("127.0.0.1", JeusPort.JeusBase));
		settings.put("PrimaryServerName", primary);
		settings.put("SecondaryServerName", secondary);
		settings.put("ConnectTimeout", Long.valueOf(2000));
		settings.put("ReadTimeout", Long.valueOf(5000));
		settings.put("BackupCheckTo", Long.valueOf(200));
		settings.put("BackupTrigger", Integer.valueOf(1));
		settings.put("BackupLevelInt", Integer.valueOf(1));
		settings.put("StopWithPassivation", Boolean.FALSE);
		settings.put("File", Boolean.TRUE);
		// Each manager gets its own temporary directory for its passivation file, so the two
		// stores never share a file.
		settings.put("FilePath", Files.createTempDirectory("sessiondb-" + name).toString());
		settings.put("FileMinHole", Integer.valueOf(100));
		settings.put("FilePackingRate", Float.valueOf(0.5f));
		// The passivation test lowers this through setPassivationTimeout(0), which the proxy
		// writes back into this same map.
		settings.put("PassivationTimeout", Long.valueOf(60000));
		DistributedManagerConfig config = config(settings);
		return new DistributedSessionManager(new DistributableWebSessionFactory(),
				new DummyWebSessionConfig(new DistributedJkRouter(name, name)), config);
	}

	/** Reads and writes the settings by property name (getX/isX/useX and setX). */
	private static DistributedManagerConfig config(final Map settings) {
		return (DistributedManagerConfig) Proxy.newProxyInstance(DistributedManagerConfig.class.getClassLoader(),
				new Class[] { DistributedManagerConfig.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// Stripping the prefix lets getX, isX, useX and setX share key X; for
						// example, useFile reads "File" and setPassivationTimeout(0) stores 0
						// under "PassivationTimeout".
						String name = m.getName().replaceFirst("^(get|set|is|use)", "");
						if (m.getName().startsWith("set")) {
							settings.put(name, args[0]);
							return null;
						}
						// A getter whose key is absent gets null, which the proxy cannot unbox for
						// a primitive return type.
						return settings.get(name);
					}
				});
	}

	@Test
	public void aSessionMovesToTheServerThatReceivesItsRequest() throws Exception {
		StandardWebSession session = (StandardWebSession) server1.createSession();
		session.setAttribute("cart", "3 books");

		// Asking server2 for server1's id moves the session, so server1 no longer holds it
		// afterwards.
		StandardWebSession moved = (StandardWebSession) server2.getSession(session.getId());
		assertNotNull(moved);
		assertEquals("3 books", moved.getAttribute("cart"));
		assertFalse(server1.isExist(session.getId()));
	}

	@Test
	public void theBackupCopyServesWhenThePrimaryIsDown() throws Throwable {
		StandardWebSession session = (StandardWebSession) server1.createSession();
		session.setAttribute("user", "kim");
		// The update comes before the stop so that the attribute reaches the copy server2 serves
		// afterwards.
		server1.updateSession(session, true);
		server1.stop(null);

		StandardWebSession recovered = (StandardWebSession) server2.getSession(session.getId());
		assertNotNull(recovered);
		assertEquals("kim", recovered.getAttribute("user"));
		// Keeps the id's part after the first dot and puts "unknown" before it; for an id p.s this
		// asks for unknown.s, which was never created.
		assertNull(server2.getSession("unknown." + session.getId().substring(session.getId().indexOf('.') + 1)));
	}

	@Test
	public void idleSessionsArePassivatedToTheFileAndComeBack() throws Exception {
		StandardWebSession session = (StandardWebSession) server1.createSession();
		session.setAttribute("n", Integer.valueOf(7));
		// A timeout of 0 makes the one session idle enough for the passivate call that follows.
		server1.setPassivationTimeout(0);
		server1.passivate();
		assertEquals(0, server1.getActiveSessionsSize());
		assertEquals(1, server1.getPassivatedSessionsSize());

		StandardWebSession back = (StandardWebSession) server1.getSession(session.getId());
		assertEquals(Integer.valueOf(7), back.getAttribute("n"));
		assertEquals(0, server1.getPassivatedSessionsSize());
	}
}
