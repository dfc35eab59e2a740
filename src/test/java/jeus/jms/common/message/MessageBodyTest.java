/*
 * Starts an engine with BodyQueue and ForwardQueue and one started connection that both tests
 * share. It sends message bodies through the engine and reads them back. One test sends a 1 MiB
 * random BytesMessage carrying the JMS_JEUS_COMPACTION property and checks every byte. The other
 * receives a StreamMessage, sends that received object on to ForwardQueue, and checks that its int
 * and string still read in order. Each test opens and closes its own session on the shared
 * connection.
 */
package jeus.jms.common.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.StreamMessage;

import jeus.jms.server.TestEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Message bodies as they travel from a client through the engine to another client.
 */
public class MessageBodyTest {
	private static TestEngine engine;
	/**
	 * Started once in startEngine, so each test's consumers receive without starting it again.
	 */
	private static Connection connection;

	@BeforeClass
	public static void startEngine() throws Exception {
		TestEngine.installServerProcess();
		engine = new TestEngine("jmstest_body_engine", null, new String[] { "BodyQueue", "ForwardQueue" },
				new String[0]);
		engine.start();
		connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		connection.start();
	}

	@AfterClass
	public static void removeEngine() throws Exception {
		// If startEngine failed before the connection was made, the close is skipped and the
		// engine is still removed.
		if (connection != null)
			connection.close();
		engine.remove();
		TestEngine.uninstallServerProcess();
	}

	@Test(timeout = 60000)
	public void aCompressedLargeBodyArrivesWhole() throws Exception {
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = (Queue) TestEngine.lookup("BodyQueue");
		// 1 << 20 is 1,048,576 bytes; seed 7 gives the same content on every run.
		byte[] body = new byte[1 << 20];
		new Random(7).nextBytes(body);
		BytesMessage message = session.createBytesMessage();
		message.writeBytes(body);
		// The body is marked for compaction, so the byte comparison below checks that it comes
		// back restored in full.
		message.setBooleanProperty("JMS_JEUS_COMPACTION", true);
		session.createProducer(queue).send(message);

		BytesMessage received = (BytesMessage) session.createConsumer(queue).receive(10000);
		byte[] read = new byte[body.length];
		// readBytes returns how many bytes it read; a match with body.length means the whole body
		// arrived.
		assertEquals(body.length, received.readBytes(read));
		assertArrayEquals(body, read);
		session.close();
	}

	@Test(timeout = 60000)
	public void aReceivedStreamMessageSentOnKeepsItsBody() throws Exception {
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = (Queue) TestEngine.lookup("BodyQueue");
		Queue forward = (Queue) TestEngine.lookup("ForwardQueue");
		StreamMessage message = session.createStreamMessage();
		message.writeInt(42);
		message.writeString("answer");
		session.createProducer(queue).send(message);

		MessageConsumer consumer = session.createConsumer(queue);
		// Sends the very object that was received, so the forward starts from a message whose body
		// came from the engine.
		session.createProducer(forward).send(consumer.receive(10000));
		StreamMessage received = (StreamMessage) session.createConsumer(forward).receive(10000);
		// A StreamMessage reads back in the order it was written: the int first, then the string.
		assertEquals(42, received.readInt());
		assertEquals("answer", received.readString());
		session.close();
	}
}
