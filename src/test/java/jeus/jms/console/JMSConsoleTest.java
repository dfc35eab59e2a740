/*
 * Starts a node server in this JVM from a copied configuration. It creates a container MBean
 * node1_jmsadmin under the node's manager and, under the code subject, starts an engine named
 * node1_jms_engine1 in it. The test then drives the legacy JMSConsole: Console keeps each log
 * message on its own line, and run splits a command on single spaces for processRequest. Logged in
 * as administrator, the test connects through processCmdArgs and initializeConnection. It checks
 * the output of server, dest, conf, durable and entry, removes one message by ID and checks one
 * bad argument.
 */
package jeus.jms.console;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

import jeus.jms.server.TestEngine;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;
import jeus.server.ServerTestSupport;
import jeus.util.logging.JeusLogger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The legacy JMS console (jmsadmin) against an engine of a container under the node's server
 * started in this JVM: it reaches the engine's MBeans through the node's naming service and JMX
 * connector, as its main connects.
 */
public class JMSConsoleTest {
	static {
		// Runs in the static initializer, before the configuration copy and before any
		// @BeforeClass method.
		ServerTestSupport.freePorts();
		// a copy of the node's configuration: the engine's JMSMain.xml goes where the shipped one stands
		try {
			File config = ServerTestSupport.copyConfig();
			// Set while the class initializes, so it is in place before ServerTestSupport.start
			// runs.
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (IOException e) {
			// A static initializer cannot throw checked exceptions, so the IOException is wrapped
			// and the class fails to initialize.
			throw new IllegalStateException(e);
		}
	}

	private static J2EEManagedObject container;

	private static TestEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		ServerTestSupport.start();
		// The container is registered under the manager found for node1 on the platform MBean
		// server; node1_jmsadmin is the target the console is given later.
		container = J2EEServer.createMBean("node1_jmsadmin", JMXUtility.queryJeusManager(JMXManager.getMbeanServer(), "node1"),
				null);
		// the engine name the console looks for: <node>_jms_engine1
		engine = new TestEngine("node1_jms_engine1", null, new String[] { "AdminQueue" }, new String[] { "AdminTopic" });
		// as the container starts its engines, with its own subject
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			// Logout sits in finally so the code subject does not stay logged in if the engine
			// fails to start.
			engine.start(container.getObjectName());
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// Removal runs under the same code subject as the start did.
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			// The null checks cover a start that failed before the engine or container existed.
			if (engine != null)
				engine.remove();
			if (container != null)
				container.destroyMBean();
		} finally {
			LoginUtil.logoutWithRuntimeException();
			// The server stops last, in finally, even if removal or logout throws.
			ServerTestSupport.stop();
		}
	}

	/** The console as its main makes it, with what it prints kept. */
	static class Console extends JMSConsole {
		/**
		 * Each message is followed by a newline, so the split("\\s") calls below stop at line ends
		 * as well as at spaces.
		 */
		final StringBuffer out = new StringBuffer();

		Console() throws Exception {
			// The console's own logger is replaced by a default console logger named "jeus" before
			// the capturing handler is added to it.
			logger = JeusLogger.createDefaultConsoleJeusLogger("jeus");
			logger.addHandler(new Handler() {
				public void publish(LogRecord record) {
					out.append(record.getMessage()).append('\n');
				}

				public void flush() {
				}

				public void close() {
				}
			});
		}

		String run(String command) {
			out.setLength(0);
			// Splits on single spaces: "dest -r AdminQueue <id>" gives four words, while a doubled
			// space would give an empty word.
			processRequest(command.split(" "));
			return out.toString();
		}
	}

	private static void assertContains(String expected, String text) {
		// On failure, the message shows the expected text and the whole output.
		assertTrue("expected \"" + expected + "\" in:\n" + text, text.indexOf(expected) >= 0);
	}

	@Test(timeout = 180000)
	public void commandsShowTheEngineItsDestinationsAndMessages() throws Exception {
		Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		// A client ID is needed for the durable subscriber below; the producer sends without the
		// connection being started.
		connection.setClientID("admin-client");
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer producer = session.createProducer((Queue) TestEngine.lookup("AdminQueue"));
		producer.send(session.createTextMessage("first"));
		producer.send(session.createTextMessage("second"));
		session.createDurableSubscriber((Topic) TestEngine.lookup("AdminTopic"), "watcher").close();

		// The console commands run under an administrator subject in SYSTEM_DOMAIN; the finally
		// block logs it out.
		LoginUtil.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
		try {
			Console console = new Console();
			// The target is the container created in start.
			console.processCmdArgs(new String[] { "node1_jmsadmin" });
			console.initializeConnection();
			String text = console.run("server");
			assertContains("AdminQueue", text);
			assertContains("ConnectionFactory", text);
			// The server listing names each client entry with the "JMSClient-" prefix; the entry
			// check below relies on that.
			assertContains("JMSClient-", text);
			// The two messages sent above are still queued.
			assertContains("Remaining messages count:2", console.run("dest AdminQueue"));
			assertContains("FactoryName: ConnectionFactory", console.run("conf ConnectionFactory"));
			assertContains("Durable Name:watcher", console.run("durable watcher"));
			// Takes the text after the first "JMSClient-", trims it and keeps everything before
			// the first whitespace; "JMSClient-12 more" gives "12".
			String entry = text.substring(text.indexOf("JMSClient-") + "JMSClient-".length()).trim().split("\\s")[0];
			assertContains("Name:JMSClient-" + entry, console.run("entry " + entry));

			text = console.run("dest -m AdminQueue");
			// The same cut after "Message ID:" gives the first listed message's ID.
			String id = text.substring(text.indexOf("Message ID:") + "Message ID:".length()).trim().split("\\s")[0];
			console.run("dest -r AdminQueue " + id);
			text = console.run("dest -m AdminQueue");
			assertContains("Remaining messages count:1", text);
			// One message remains and the removed ID is gone from the listing.
			assertTrue(text, text.indexOf(id) < 0);

			// a harmless mistake: an argument to a command that takes none
			assertContains("Illegal command: No argument expected", console.run("server x"));
		} finally {
			LoginUtil.logoutWithRuntimeException();
			// The connection closes after logout, on both success and failure.
			connection.close();
		}
	}
}
