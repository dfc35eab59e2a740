/*
 * Starts one engine with no configured queues or topics for the whole class. It then checks that a
 * consumer on a temporary queue made by its own session gets null from receiveNoWait in under 500
 * ms. Teardown removes the engine before uninstalling the server process, the reverse of setup.
 */
package jeus.jms.client;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

import jeus.jms.server.TestEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A consumer on a temporary queue of its own connection, which the client serves in its process.
 */
public class TemporaryQueueTest {
	private static TestEngine engine;

	@BeforeClass
	public static void startEngine() throws Exception {
		TestEngine.installServerProcess();
		// Only the connection factory and a temporary queue are needed, so both destination arrays
		// are empty.
		engine = new TestEngine("jmstest_temporary_engine", null, new String[0], new String[0]);
		engine.start();
	}

	@AfterClass
	public static void removeEngine() {
		engine.remove();
		TestEngine.uninstallServerProcess();
	}

	@Test(timeout = 60000)
	public void receiveNoWaitAnswersAtOnce() throws Exception {
		Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			TemporaryQueue queue = session.createTemporaryQueue();
			MessageConsumer consumer = session.createConsumer(queue);
			// The clock starts before receiveNoWait, so the 500 ms bound covers the whole call.
			long start = System.currentTimeMillis();
			assertNull(consumer.receiveNoWait());
			// The assertion message carries the elapsed time.
			assertTrue("waited " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 500);
		} finally {
			// Runs in finally so the connection closes even when an assertion fails; the temporary
			// queue lives only as long as this connection.
			connection.close();
		}
	}
}
