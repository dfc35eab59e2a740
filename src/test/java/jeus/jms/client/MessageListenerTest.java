/*
 * Starts a node and a test engine with one queue, puts two messages on it, and then runs Client in
 * a separate JVM whose naming provider is the node's base port. The client sets a listener, waits
 * for the expected number of messages, prints their texts and exits with a status that reports
 * whether all arrived. The test reads the whole output, requires exit status 0 and the line
 * "received: first second", and then checks that nothing is left on the queue. The container and
 * engine fields carry the setup into teardown.
 */
package jeus.jms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import jeus.jms.server.TestEngine;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.security.util.LoginUtil;
import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A message listener of a client in a JVM of its own, which finds the engine's factory and queue
 * in the node's naming server.
 */
public class MessageListenerTest {
	static {
		// freePorts is called before the node starts in the class setup.
		ServerTestSupport.freePorts();
	}

	private static J2EEManagedObject container;

	private static TestEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		ServerTestSupport.start();
		container = J2EEServer.createMBean("node1_listener", JMXUtility.queryJeusManager(JMXManager.getMbeanServer(), "node1"),
				null);
		// The engine has the single queue ListenedQueue, which both the test and the client look
		// up by name.
		engine = new TestEngine("jmstest_listener_engine", null, new String[] { "ListenedQueue" }, new String[0]);
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			engine.start(container.getObjectName());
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
	public void aListenerInAClientJVMReceivesWhatWaitsOnTheQueue() throws Exception {
		Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = (Queue) TestEngine.lookup("ListenedQueue");
			MessageProducer producer = session.createProducer(queue);
			producer.send(session.createTextMessage("first"));
			producer.send(session.createTextMessage("second"));

			// The child process uses the same java and class path. It gets the queue name and the
			// count 2, with stderr merged into stdout so the captured output holds both.
			Process client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", System.getProperty("java.class.path"),
					"-Djava.naming.factory.initial=jeus.jndi.JNSContextFactory",
					"-Djava.naming.provider.url=127.0.0.1:" + JeusPort.JeusBase,
					Client.class.getName(), "ListenedQueue", "2").redirectErrorStream(true).start();
			StringBuilder out = new StringBuilder();
			BufferedReader lines = new BufferedReader(new InputStreamReader(client.getInputStream()));
			// The output is read to the end before waitFor, so a full pipe cannot block the child.
			for (String line; (line = lines.readLine()) != null;)
				out.append(line).append('\n');
			assertEquals(out.toString(), 0, client.waitFor());
			// The listener appends each text followed by a space, so two messages in order give
			// "received: first second ".
			assertTrue(out.toString(), out.indexOf("received: first second") >= 0);

			// acknowledged: nothing is left for a synchronous receiver
			connection.start();
			assertNull(session.createConsumer(queue).receive(1000));
		} finally {
			connection.close();
		}
	}

	/** The client: sets a listener on the queue, then starts its connection. */
	public static class Client {
		/**
		 * args[0] is the queue name, and args[1] is the number of messages to wait for.
		 */
		public static void main(String[] args) throws Exception {
			InitialContext context = new InitialContext();
			Connection connection = ((ConnectionFactory) context.lookup("ConnectionFactory")).createConnection();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// onMessage runs on a delivery thread rather than on main. The StringBuffer and the
			// latch carry the texts and the count across to main.
			final StringBuffer texts = new StringBuffer();
			final CountDownLatch count = new CountDownLatch(Integer.parseInt(args[1]));
			session.createConsumer((Queue) context.lookup(args[0])).setMessageListener(new MessageListener() {
				public void onMessage(Message message) {
					try {
						texts.append(((TextMessage) message).getText()).append(' ');
					} catch (Exception e) {
						// A message whose text cannot be read is still counted, and its exception
						// appears in the printed output.
						texts.append(e).append(' ');
					}
					count.countDown();
				}
			});
			// The listener is set before the connection starts, so no message is delivered before
			// it is in place.
			connection.start();
			boolean all = count.await(30, TimeUnit.SECONDS);
			connection.close();
			System.out.println("received: " + texts);
			// The exit status is 0 only if all expected messages arrived within 30 s.
			System.exit(all ? 0 : 1);
		}
	}
}
