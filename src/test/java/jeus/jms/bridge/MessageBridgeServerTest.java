/*
 * Boots a node whose copied configuration has a message bridge from ConnectionFactory/Inbound to
 * ConnectionFactory/Outbound. Before the boot, a test JMS engine holding both queues is started
 * under an extra J2EEServer MBean. One test checks that the bridge forwards messages once, that it
 * stops when the node goes down, and that a definition without a target starts nothing. The other
 * checks that bridges which fail to build leave the engine's open connection count as it was. The
 * container and engine fields carry the setup into teardown, which removes them before stopping
 * the node.
 */
package jeus.jms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import jeus.jms.server.TestEngine;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;
import jeus.server.JeusServer;
import jeus.server.ServerTestSupport;
import jeus.util.JeusException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The message bridge of the node's JEUSMain.xml, forwarding what arrives at one queue of an engine
 * to another once the node has booted; both ends looked up in the node's naming.
 */
public class MessageBridgeServerTest {
	static {
		// freePorts is called before the configuration is copied and the node starts.
		ServerTestSupport.freePorts();
		// a copy of the node's configuration with a bridge in its JEUSMain.xml
		try {
			File config = ServerTestSupport.copyConfig();
			Path main = config.toPath().resolve("node1/JEUSMain.xml");
			// The bridge is inserted as the first child of every resource element in the copied
			// file, in the form "factory/destination -> factory/destination".
			Files.write(main, new String(Files.readAllBytes(main), "UTF-8").replace("<resource>",
					"<resource><message-bridge>ConnectionFactory/Inbound -> ConnectionFactory/Outbound</message-bridge>")
					.getBytes("UTF-8"));
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static J2EEManagedObject container;

	private static TestEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		JeusServer server = ServerTestSupport.start();
		// The container MBean is named node1_bridge and hangs under the node1 manager MBean. The
		// engine is registered beneath it.
		container = J2EEServer.createMBean("node1_bridge", JMXUtility.queryJeusManager(JMXManager.getMbeanServer(), "node1"),
				null);
		engine = new TestEngine("jmstest_bridge_engine", null, new String[] { "Inbound", "Outbound" }, new String[0]);
		// The engine starts under the code subject, and logout runs in finally whether or not the
		// start succeeds.
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			engine.start(container.getObjectName());
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
		// The boot runs as the administrator subject.
		LoginUtil.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
		try {
			server.boot();
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			if (engine != null)
				engine.remove();
			if (container != null)
				container.destroyMBean();
		} finally {
			LoginUtil.logoutWithRuntimeException();
			ServerTestSupport.stop();
		}
	}

	@Test(timeout = 120000)
	public void theBootedNodesBridgeMovesEachMessageOnceAndABadDefinitionStartsNone() throws Exception {
		MessageBridgeServer bridges = MessageBridgeServer.getInstance();
		// After the boot, exactly one bridge runs: the one from the configuration.
		assertEquals(1, bridges.getBridgeCount());
		Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer((Queue) TestEngine.lookup("Inbound"));
			// Both messages arrive on Outbound in the order they were sent, each within 5 s.
			producer.send(session.createTextMessage("one"));
			producer.send(session.createTextMessage("two"));
			MessageConsumer outbound = session.createConsumer((Queue) TestEngine.lookup("Outbound"));
			assertEquals("one", ((TextMessage) outbound.receive(5000)).getText());
			assertEquals("two", ((TextMessage) outbound.receive(5000)).getText());

			// the node goes down and its bridge stops: what it forwarded has left the source
			LoginUtil.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
			try {
				// down is called as the administrator. Once it returns, no bridge is left running.
				assertTrue(JeusServer.server.down());
			} finally {
				LoginUtil.logoutWithRuntimeException();
			}
			assertEquals(0, bridges.getBridgeCount());
			// An empty Inbound shows the forwarded messages were taken from the source, and the
			// silent Outbound shows none came through twice.
			assertNull(session.createConsumer((Queue) TestEngine.lookup("Inbound")).receive(1000));
			assertNull(outbound.receive(500));
		} finally {
			connection.close();
		}

		try {
			// A definition without "->" is rejected with JeusException, and no bridge is started.
			bridges.start("ConnectionFactory/Inbound ConnectionFactory/Outbound");
			fail("started a bridge without a target");
		} catch (JeusException expected) {
		}
		assertEquals(0, bridges.getBridgeCount());
	}

	@Test(timeout = 120000)
	public void aBridgeThatCannotBeBuiltLeavesNoConnectionOpen() throws Exception {
		MessageBridgeServer bridges = MessageBridgeServer.getInstance();
		// booted is true only if a bridge was running when this test began. In that case, finally
		// restarts bridges with the no-argument start.
		boolean booted = bridges.getBridgeCount() > 0;
		bridges.stop();
		// This is the baseline number of engine connections before either wrong definition is
		// tried.
		int open = openConnections();
		// a target factory and a target destination that are not bound
		String[] wrong = { "ConnectionFactory/Inbound -> Nowhere/Outbound", "ConnectionFactory/Inbound -> ConnectionFactory/Nowhere" };
		try {
			for (int i = 0; i < wrong.length; i++) {
				try {
					bridges.start(wrong[i]);
					fail("started " + wrong[i]);
				} catch (JeusException expected) {
				}
				// The loop waits up to 5 s for the count to fall back to the baseline, then
				// requires equality, naming the definition if it fails.
				for (long end = System.currentTimeMillis() + 5000; openConnections() > open && System.currentTimeMillis() < end;)
					Thread.sleep(50);
				assertEquals(wrong[i], open, openConnections());
			}
		} finally {
			if (booted)
				bridges.start();
		}
	}

	/** the connections the engine holds open, one MBean each */
	private static int openConnections() throws Exception {
		// Each open engine connection has one MBean of type JMSConnectionResource, so their number
		// is the count.
		return JMXUtility.query(JMXManager.getMbeanServer(), JMXUtility.JEUS_TYPE, "JMSConnectionResource").length;
	}
}
