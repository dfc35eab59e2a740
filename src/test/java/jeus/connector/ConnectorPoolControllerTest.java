package jeus.connector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import jeus.jdbc.connectionpool.ConnectionPoolControllerTest;
import jeus.server.ServerTestSupport;
import jeus.server.enginecontainer.EngineContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * connectoradmin (ConnectorPoolController) as the README starts it, in a process of its own: it
 * looks up the controller of the container node1_default in the node's naming server, logs in
 * through the node's remote security provider and runs its commands. Without a licence the
 * container starts no engine and its boot is undone; its controller is bound here as the
 * container binds it while it boots.
 */
public class ConnectorPoolControllerTest {

	static {
		ServerTestSupport.freePorts();
		// the node's name, as the README's start command sets it: its realm is config/node1/file-realm.xml
		System.setProperty("jeus.net.hostname", "node1");
		try {
			File config = ServerTestSupport.copyConfig();
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
		EngineContainer.containerName = "node1_default";
		new EngineContainer() {
			{
				bindController();
			}
		};
	}

	@AfterClass
	public static void stopServer() throws Exception {
		ServerTestSupport.stop();
	}

	private static void assertContains(String expected, String text) {
		assertTrue("expected \"" + expected + "\" in:\n" + text, text.indexOf(expected) >= 0);
	}

	@Test(timeout = 180000)
	public void connectoradminListsThePoolsAndRefusesAnUnknownOne() throws Exception {
		String text = ConnectionPoolControllerTest.run(ConnectorPoolController.class, "help\ninfo\nenable nosuchpool\nexit\n",
				"node1_default", "-Uadministrator", "-Pjeusadmin");
		assertContains("node1_default>", text);
		assertContains("enable [connector name] : enable the connector pool", text);
		// the container's pool table is read; no pool of a resource adapter is configured here
		assertFalse(text, text.contains("fail to get the connector information"));
		assertContains("A problem in handling request", text);
	}

	@Test(timeout = 180000)
	public void connectoradminGoesOnAfterABadInfoValueAndEndsWithItsInput() throws Exception {
		long start = System.currentTimeMillis();
		// no exit: the input ends after the last command
		String text = ConnectionPoolControllerTest.run(ConnectorPoolController.class, "info -i x\nenable nosuchpool\n",
				"node1_default", "-Uadministrator", "-Pjeusadmin");
		assertContains("syntax error", text);
		assertContains("A problem in handling request", text);
		// run() kills a tool still running after 120 s
		assertTrue(text, System.currentTimeMillis() - start < 60000);
	}
}
