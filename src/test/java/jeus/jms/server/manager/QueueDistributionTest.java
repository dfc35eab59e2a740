/*
 * Starts one engine for the class, with a multiple-receiver queue set to round-robin, and checks
 * that four messages split two and two between two listeners. startEngine installs the process
 * naming and MBean server and lets TestEngine write a JMSMain.xml with no destinations. It then
 * splices the SharedQueue element in before the closing tag, and starts the engine only after that
 * edit. removeEngine removes the engine and the process naming again.
 */
package jeus.jms.server.manager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import jeus.jms.server.TestEngine;
import jeus.util.JeusProperties;
import jeus.util.VirtualDNS;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A queue with several receivers (multiple-receiver) that hands its messages out round-robin.
 */
public class QueueDistributionTest {
	private static final String NAME = "jmstest_distribution_engine";
	private static TestEngine engine;

	@BeforeClass
	public static void startEngine() throws Exception {
		TestEngine.installServerProcess();
		engine = new TestEngine(NAME, null, new String[0], new String[0]);
		// the engine's JMSMain.xml, with a round-robin multiple-receiver queue added
		File config = new File(JeusProperties.JEUS_CONFIG_HOME + File.separator + VirtualDNS.LOCAL_VIRTUALNAME
				+ File.separator + NAME, "JMSMain.xml");
		// Read one char at a time with the platform's default encoding, the same encoding
		// FileWriter used to write the file.
		StringBuffer xml = new StringBuffer();
		FileReader in = new FileReader(config);
		try {
			for (int c; (c = in.read()) != -1;)
				xml.append((char) c);
		} finally {
			in.close();
		}
		FileWriter out = new FileWriter(config);
		try {
			// The file holds one closing tag, so the new destination becomes the last child of
			// jms-server.
			out.write(xml.toString().replace("</jms-server>", "<destination><name>SharedQueue</name><type>queue</type>"
					+ "<multiple-receiver>true</multiple-receiver><local-distribute>round-robin</local-distribute>"
					+ "</destination>\n</jms-server>"));
		} finally {
			out.close();
		}
		engine.start();
	}

	@AfterClass
	public static void removeEngine() {
		engine.remove();
		TestEngine.uninstallServerProcess();
	}

	/** A receiver that notes which of them got each message. */
	private static MessageListener receiver(final List got, final String name) {
		return new MessageListener() {
			public void onMessage(Message message) {
				got.add(name);
			}
		};
	}

	@Test(timeout = 120000)
	public void aRoundRobinQueueSpreadsItsMessagesOverItsReceivers() throws Exception {
		Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		try {
			Queue queue = (Queue) TestEngine.lookup("SharedQueue");
			// Synchronized because listener threads add to it while the test thread polls its
			// size.
			List got = Collections.synchronizedList(new ArrayList());
			connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(queue).setMessageListener(receiver(got, "a"));
			connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(queue).setMessageListener(receiver(got, "b"));
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(queue);
			for (int i = 0; i < 4; i++)
				producer.send(session.createTextMessage("m" + i));
			// Waits for four deliveries, with the test's timeout bounding the loop. The extra 200
			// ms lets any surplus delivery reach the list before the exact count is checked.
			while (got.size() < 4)
				Thread.sleep(50);
			Thread.sleep(200);
			assertEquals(4, got.size());
			// Two each shows the queue alternated: four messages over two receivers give each
			// receiver two under round-robin.
			assertEquals(2, Collections.frequency(got, "a"));
			assertEquals(2, Collections.frequency(got, "b"));
		} finally {
			connection.close();
		}
	}
}
