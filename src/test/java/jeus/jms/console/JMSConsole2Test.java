/*
 * Starts an engine with ConsoleQueue and ConsoleTopic under a container MBean registered with the
 * node manager. It drives JMSConsole2 through Commander, which connects over this process's MBean
 * server and collects what the console logs. Each run call clears the buffer, hands the command to
 * processRequest and returns the logged text. The first test lists, removes and creates messages,
 * durables and destinations; the second checks that entry -p lists a connection's client ID. Setup
 * creates the container before the engine starts under its object name, and teardown works in
 * reverse.
 */
package jeus.jms.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.management.MBeanServerConnection;

import jeus.jms.server.TestEngine;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.server.NodeManagerTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JMS commander (jmsadmin) against a running engine: its commands reach the engine's MBeans
 * over the MBean server of the process, as the console reaches them over the node's connector.
 */
public class JMSConsole2Test {
	static {
		// the shipped node, whose JEUSMain.xml the node manager reads
		System.setProperty("jeus.net.hostname", "node1");
	}

	private static TestEngine engine;

	/**
	 * Its object name is handed to engine.start; it is destroyed only after the engine is removed.
	 */
	private static J2EEManagedObject container;

	/** the container the console is pointed at, as node_container */
	private static final String CONTAINER = "node1_jmsconsole";

	@BeforeClass
	public static void startEngine() throws Exception {
		TestEngine.installServerProcess();
		// the container under the node's manager, as the server registers it
		container = J2EEServer.createMBean(CONTAINER, NodeManagerTestSupport.registerNodeManager(), null);
		engine = new TestEngine("jmstest_console_engine", null, new String[] { "ConsoleQueue" },
				new String[] { "ConsoleTopic" });
		// The engine starts with the object name of the same container that CONTAINER names for
		// the console.
		engine.start(container.getObjectName());
	}

	@AfterClass
	public static void removeEngine() {
		engine.remove();
		// Destroyed after the engine is removed, the reverse of the creation order.
		container.destroyMBean();
		TestEngine.uninstallServerProcess();
	}

	/** The commander with the console's output kept, connected to this process. */
	static class Commander extends JMSConsole2 {
		/**
		 * Filled by the log handler and cleared by run; messages are appended without separators.
		 */
		final StringBuffer out = new StringBuffer();

		Commander() throws Exception {
			// logger comes from JMSConsole2; this handler appends each published record's raw
			// message to out, which is how run returns a command's output.
			logger.addHandler(new Handler() {
				public void publish(LogRecord record) {
					out.append(record.getMessage());
				}

				public void flush() {
				}

				public void close() {
				}
			});
		}

		/**
		 * Returns the MEJBUtility connection in place of one from the pool, so commands go to the
		 * MBean server of this process.
		 */
		protected MBeanServerConnection initializeConnectionFromPool() throws Exception {
			return MEJBUtility.getMEJBUtility();
		}

		/** as mainMethod splits the target at its last underscore */
		void connect(String target) throws Exception {
			// With "node1_jmsconsole" the last underscore is at index 5, giving node "node1" and
			// container "jmsconsole".
			node = target.substring(0, target.lastIndexOf('_'));
			container = target.substring(target.lastIndexOf('_') + 1);
			// Runs after node and container are set from the target.
			initializeConnection(target);
		}

		String run(String command) {
			// Clearing first keeps only this command's output in the result.
			out.setLength(0);
			processRequest(command);
			return out.toString();
		}
	}

	private static Commander connect() throws Exception {
		Commander console = new Commander();
		console.connect(CONTAINER);
		return console;
	}

	@Test(timeout = 60000)
	public void commandsListCreateAndRemoveDestinationsAndMessages() throws Exception {
		Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		// A durable subscriber needs a client ID, and JMS requires it to be set right after the
		// connection is created.
		connection.setClientID("console-client");
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer producer = session.createProducer((Queue) TestEngine.lookup("ConsoleQueue"));
		producer.send(session.createTextMessage("first"));
		producer.send(session.createTextMessage("second"));
		// Creating and then closing the subscriber leaves a durable subscription recorded but
		// inactive, for durable -a to list.
		session.createDurableSubscriber((Topic) TestEngine.lookup("ConsoleTopic"), "watcher").close();
		Commander console = connect();

		String server = console.run("server");
		assertTrue(server, server.indexOf("ConsoleQueue") >= 0);
		assertTrue(server, server.indexOf("ConsoleTopic") >= 0);
		assertTrue(server, server.indexOf("ConnectionFactory") >= 0);
		String factories = console.run("conf -a x");
		assertTrue(factories, factories.indexOf("ConnectionFactory") >= 0);

		String messages = console.run("dest -a x --messages");
		// Exactly two "ID:" entries are expected, one for each message sent above.
		assertEquals(messages, 2, count(messages, "ID:"));
		// The ID is cut from the first "ID:" up to the next '(' after it, so the listing must
		// print '(' after each ID.
		String id = messages.substring(messages.indexOf("ID:"), messages.indexOf('(', messages.indexOf("ID:")));
		console.run("dest -r ConsoleQueue -m " + id);
		messages = console.run("dest -a x --messages");
		assertEquals(messages, 1, count(messages, "ID:"));
		// After removal, one message remains and the removed ID no longer appears.
		assertTrue(messages, messages.indexOf(id) < 0);

		assertTrue(console.run("durable -a x").indexOf("watcher") >= 0);
		console.run("durable -r watcher");
		assertTrue(console.run("durable -a x").indexOf("watcher") < 0);
		// The client connection is closed before the destination create and remove commands.
		connection.close();

		// -q creates NewQueue as a queue; the server listing must then show it, and must stop
		// showing it after dest -r.
		console.run("dest -c NewQueue -q");
		assertTrue(console.run("server").indexOf("NewQueue") >= 0);
		console.run("dest -r NewQueue");
		assertTrue(console.run("server").indexOf("NewQueue") < 0);

		// a harmless mistake: a destination type left out creates nothing and says why
		String wrong = console.run("dest -c OtherQueue");
		// The console explains the missing type in its output.
		assertTrue(wrong, wrong.indexOf("not specified destination type") >= 0);
		// The server listing must also show that no OtherQueue was created.
		assertTrue(console.run("server").indexOf("OtherQueue") < 0);
	}

	@Test(timeout = 60000)
	public void entryPrintWithoutANameListsEveryClientEntry() throws Exception {
		Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		// The connection is never started; having a client ID is enough for entry -p to list it in
		// brackets.
		connection.setClientID("entry-client");
		try {
			String entries = connect().run("entry -p");
			assertTrue(entries, entries.indexOf("[entry-client]") >= 0);
		} finally {
			connection.close();
		}
	}

	/**
	 * Each search restarts one character past the last hit, so count("ID:a ID:b", "ID:") finds
	 * indexes 0 and 5 and returns 2.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}
}
