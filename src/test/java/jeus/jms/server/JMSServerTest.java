/*
 * Starts one file-stored engine for the class in a fresh temporary directory, with four queues and
 * NewsTopic. Clients look up ConnectionFactory and destinations to test selectors, local and XA
 * transactions with redelivery, durable and persistent messages across a shutdown and restart,
 * JMSMonitor descriptors, and the service's client limit. connect creates and starts a connection
 * with an optional client ID. Tests share the engine and its store, and each uses its own queue
 * where message counts are checked. Teardown deletes the store's files and then the directory.
 */
package jeus.jms.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.rmi.RemoteException;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XASession;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.descriptor.jms.ClientDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.ServerDescriptor;
import jeus.jms.console.JMSMonitor;
import jeus.jms.server.comm.JMSServerChannel;
import jeus.jms.server.comm.JMSServerManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JMS broker with file storage, and clients that look its factory and destinations up in JNDI
 * and reach it over its service port.
 */
public class JMSServerTest {
	private static File store;
	private static TestEngine engine;

	@BeforeClass
	public static void startEngine() throws Exception {
		TestEngine.installServerProcess();
		store = File.createTempFile("jmsstore", "");
		// createTempFile yields a unique file name; deleting the file and calling mkdirs turns
		// that path into the store directory.
		store.delete();
		store.mkdirs();
		// The file-storage path is what lets persistent messages and durable subscriptions survive
		// the restart in the durable test.
		engine = new TestEngine("jmstest_file_engine", "<file-storage><path>" + store.getAbsolutePath()
				+ "</path></file-storage>", new String[] { "SelectQueue", "TxQueue", "StoredQueue", "MonitorQueue" },
				new String[] { "NewsTopic" });
		engine.start();
	}

	@AfterClass
	public static void removeEngine() {
		engine.remove();
		File[] files = store.listFiles();
		// listFiles returns null when store is not a directory, and the null check stops the loop
		// in that case.
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		store.delete();
		TestEngine.uninstallServerProcess();
	}

	private static Connection connect(String clientID) throws Exception {
		Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		// JMS requires the client ID to be set before any other use of the connection, hence
		// before start.
		if (clientID != null)
			connection.setClientID(clientID);
		connection.start();
		return connection;
	}

	private static String text(Message message) throws JMSException {
		// A receive that timed out gives null, so assertNull and assertEquals can be used without
		// a cast failing.
		return message == null ? null : ((TextMessage) message).getText();
	}

	@Test(expected = JMSException.class)
	public void mainStopsAtTheLicenceCheck() throws Exception {
		// The test passes only if main throws JMSException in this process.
		JMSServer.main(new String[] { "jmstest_file_engine" });
	}

	@Test(timeout = 120000)
	public void aConsumerReceivesOnlyWhatItsSelectorChooses() throws Exception {
		Connection connection = connect(null);
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = (Queue) TestEngine.lookup("SelectQueue");
			MessageProducer producer = session.createProducer(queue);
			// Sent in order: red0 with weight 0, blue1 with weight 1, red2 with weight 2.
			String[] colors = { "red", "blue", "red" };
			for (int i = 0; i < colors.length; i++) {
				TextMessage message = session.createTextMessage(colors[i] + i);
				message.setStringProperty("color", colors[i]);
				message.setIntProperty("weight", i);
				producer.send(message);
			}
			// Only red2 has both color red and weight > 1; red0 fails the weight test.
			MessageConsumer red = session.createConsumer(queue, "color = 'red' AND weight > 1");
			assertEquals("red2", text(red.receive(5000)));
			// A short wait shows that no other message matches.
			assertNull(red.receive(500));
			red.close();

			MessageConsumer rest = session.createConsumer(queue);
			// With red2 consumed, red0 and blue1 arrive in the order they were sent.
			assertEquals("red0", text(rest.receive(5000)));
			assertEquals("blue1", text(rest.receive(5000)));
			assertNull(rest.receive(500));
		} finally {
			connection.close();
		}
	}

	@Test(timeout = 120000)
	public void transactedAndXASessionsDeliverOnlyWhatTheyCommit() throws Exception {
		// The same JNDI factory is cast to XAConnectionFactory and serves both the local and the
		// XA sessions.
		XAConnection connection = ((XAConnectionFactory) TestEngine.lookup("ConnectionFactory")).createXAConnection();
		try {
			connection.start();
			Queue queue = (Queue) TestEngine.lookup("TxQueue");
			Session transacted = connection.createSession(true, Session.SESSION_TRANSACTED);
			MessageProducer producer = transacted.createProducer(queue);
			producer.send(transacted.createTextMessage("rolled back"));
			// The rollback discards the first send, so only "committed" reaches the queue from
			// this session.
			transacted.rollback();
			producer.send(transacted.createTextMessage("committed"));
			transacted.commit();

			XASession xa = connection.createXASession();
			XAResource resource = xa.getXAResource();
			MessageProducer xaProducer = xa.getSession().createProducer(queue);
			// The two Xids differ only in their second global ID byte, 1 and 2.
			Xid first = new TestXid(1);
			resource.start(first, XAResource.TMNOFLAGS);
			xaProducer.send(xa.createTextMessage("xa rolled back"));
			resource.end(first, XAResource.TMSUCCESS);
			// The branch is prepared and must vote XA_OK before it is rolled back.
			assertEquals(XAResource.XA_OK, resource.prepare(first));
			resource.rollback(first);
			Xid second = new TestXid(2);
			resource.start(second, XAResource.TMNOFLAGS);
			xaProducer.send(xa.createTextMessage("xa committed"));
			resource.end(second, XAResource.TMSUCCESS);
			// The second branch commits in one phase, with no prepare.
			resource.commit(second, true);

			// a receive rolled back is delivered again
			MessageConsumer consumer = transacted.createConsumer(queue);
			// "committed" comes first and "xa committed" after it; neither rolled-back send
			// arrives.
			assertEquals("committed", text(consumer.receive(5000)));
			// Rolling back the receive returns "committed" to the queue, and it comes again with
			// JMSRedelivered set.
			transacted.rollback();
			Message again = consumer.receive(5000);
			assertEquals("committed", text(again));
			assertTrue(again.getJMSRedelivered());
			assertEquals("xa committed", text(consumer.receive(5000)));
			// The commit acknowledges both receives, so the queue is empty afterwards.
			transacted.commit();
			assertNull(consumer.receive(500));
		} finally {
			connection.close();
		}
	}

	@Test(timeout = 120000)
	public void durableSubscriptionsAndPersistentMessagesOutliveARestart() throws Exception {
		Topic topic = (Topic) TestEngine.lookup("NewsTopic");
		Queue queue = (Queue) TestEngine.lookup("StoredQueue");
		// A durable subscription is tied to this client ID, so the second connection uses the same
		// one.
		Connection connection = connect("durable-client");
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// Closing the subscriber right away leaves the subscription inactive while the message
			// is published.
			session.createDurableSubscriber(topic, "reader").close();
			session.createProducer(topic).send(session.createTextMessage("while away"));
			MessageProducer sender = session.createProducer(queue);
			sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			// The non-persistent message is not expected after the restart; only the persistent
			// one below is.
			sender.send(session.createTextMessage("not stored"));
			sender.setDeliveryMode(DeliveryMode.PERSISTENT);
			sender.send(session.createTextMessage("stored"));
		} finally {
			connection.close();
		}

		engine.shutdown();
		// The same engine object restarts over the same store directory.
		engine.start();

		connection = connect("durable-client");
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer reader = session.createDurableSubscriber(topic, "reader");
			// The subscription kept its message across the restart.
			assertEquals("while away", text(reader.receive(5000)));
			reader.close();
			// JMS requires the subscriber to be closed before unsubscribe; removing the
			// subscription keeps it out of later tests.
			session.unsubscribe("reader");
			MessageConsumer consumer = session.createConsumer(queue);
			assertEquals("stored", text(consumer.receive(5000)));
			// The non-persistent message did not survive the restart.
			assertNull(consumer.receive(500));
		} finally {
			connection.close();
		}
	}

	@Test(timeout = 120000)
	public void theMonitorDescribesDestinationsAndDurableSubscriptions() throws Exception {
		// The monitor is built over a new JMSServerControllerImpl as an anonymous subclass.
		JMSMonitor monitor = new JMSMonitor(new JMSServerControllerImpl()) {
		};
		Connection connection = connect("monitored-client");
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Topic topic = (Topic) TestEngine.lookup("NewsTopic");
			// A durable subscriber with a selector and noLocal false; it stays open so it counts
			// as active.
			MessageConsumer watcher = session.createDurableSubscriber(topic, "watcher", "urgent = TRUE", false);
			MessageProducer producer = session.createProducer((Queue) TestEngine.lookup("MonitorQueue"));
			producer.send(session.createTextMessage("one"));
			producer.send(session.createTextMessage("two"));

			DestinationDescriptor queue = monitor.getDestinationDescriptor("MonitorQueue");
			assertEquals(1, queue.getType());
			// MonitorQueue reports type 1 and the two messages just sent; NewsTopic reports type
			// 2.
			assertEquals(2, queue.getMessageNumber());
			assertEquals(2, monitor.getDestinationDescriptor("NewsTopic").getType());

			DurableSubscriberDescriptor durable = monitor.getDurableSubscriberDescriptor("NewsTopic",
					"monitored-client", "watcher");
			assertEquals("urgent = TRUE", durable.getSelector());
			assertTrue(durable.isActiveClientID());
			// watcher is still open, so both the client ID and the subscription report active.
			assertTrue(durable.isActive());

			watcher.close();
			// The subscriber is closed first, as unsubscribe requires.
			session.unsubscribe("watcher");
			try {
				// An unknown destination name must raise RemoteException.
				monitor.getDestinationDescriptor("NoSuchQueue");
				fail("described a destination the engine does not have");
			} catch (RemoteException expected) {
			}
			// The engine reports at least one destination name.
			assertFalse(monitor.getServerDescriptor().getDestinationNameSize() == 0);
		} finally {
			connection.close();
		}
	}

	@Test(timeout = 120000)
	public void theMonitorDescribesEachDestinationAClientConsumesFrom() throws Exception {
		JMSMonitor monitor = new JMSMonitor(new JMSServerControllerImpl()) {
		};
		Connection connection = connect(null);
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createConsumer((Queue) TestEngine.lookup("SelectQueue"));
			// One consumer on a queue and one on a topic, both on this connection.
			session.createConsumer((Topic) TestEngine.lookup("NewsTopic"));
			ServerDescriptor server = monitor.getServerDescriptor();
			String names = null;
			// Scans the clients in order and stops at the first one that consumes from any
			// destination, joining the names of its first and last destinations.
			for (int i = 0; names == null && i < server.getClientAddressSize(); i++) {
				ClientDescriptor client = monitor.getClientDescriptor(server.getClientAddress(i).getClientNumber());
				if (client.getDestinationSize() > 0)
					names = client.getDestinationDescriptor(0).getName() + " "
							+ client.getDestinationDescriptor(client.getDestinationSize() - 1).getName();
			}
			// The two destinations may be listed in either order, so both orders are accepted.
			assertTrue(names, names.equals("SelectQueue NewsTopic") || names.equals("NewsTopic SelectQueue"));
		} finally {
			connection.close();
		}
	}

	@Test(timeout = 120000)
	public void theServiceRefusesAClientBeyondItsLimit() throws Exception {
		JMSServerChannel service = (JMSServerChannel) JMSServerManager.getBroker().getServerChannel("jms");
		// The current limit is saved so the finally block can restore it.
		int limit = service.getClientLimit();
		// The limit becomes the current entry count plus one: with 0 entries the limit is 1, so
		// the next connection is accepted and the one after it refused.
		service.getResource().setClientLimit(JMSServer.getJMSClientEntry().length + 1);
		Connection connection = connect(null);
		try {
			// Closes the extra connection only if it was accepted, in which case fail reports it.
			connect(null).close();
			fail("a client beyond the limit was accepted");
		} catch (JMSException expected) {
		} finally {
			connection.close();
			// The limit is restored so later tests can connect.
			service.getResource().setClientLimit(limit);
		}
	}

	/**
	 * A minimal Xid: the global ID {1, id} tells TestXid(1) and TestXid(2) apart, while the format
	 * ID and branch qualifier are the same for all.
	 */
	static class TestXid implements Xid {
		private final int id;

		TestXid(int id) {
			this.id = id;
		}

		public int getFormatId() {
			return 4660;
		}

		public byte[] getGlobalTransactionId() {
			// A new array is returned on each call.
			return new byte[] { 1, (byte) id };
		}

		public byte[] getBranchQualifier() {
			return new byte[] { 2 };
		}
	}
}
