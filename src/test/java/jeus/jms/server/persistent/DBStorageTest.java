/*
 * Runs an engine with db-storage on an in-memory H2 database bound in JNDI as jdbc/jmsstore. It
 * checks that a queue message, and a topic message held for a durable subscription, survive a
 * shutdown and restart of the engine. The data source is bound before the engine starts. Rows are
 * counted straight from the database before the restart, and both messages are received after it.
 * The finally block removes the engine, the database objects and the binding.
 */
package jeus.jms.server.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.naming.InitialContext;

import jeus.jms.server.TestEngine;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/**
 * The broker keeping its messages and durable subscriptions in a database (an embedded H2 data
 * source bound in JNDI, as the db-storage of JMSMain.xml names it).
 */
public class DBStorageTest {

	private static Connection connect(String clientID) throws Exception {
		Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
		// JMS expects the client ID to be set before other use of the connection. Both connections
		// use the same ID so that the durable subscription prices is matched again after the
		// restart.
		connection.setClientID(clientID);
		connection.start();
		return connection;
	}

	@Test
	public void messagesAndAReopenedDurableSubscriptionAreKeptInTheDatabaseAcrossARestart() throws Exception {
		TestEngine.installServerProcess();
		JdbcDataSource data = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive even while no connection is
		// open.
		data.setURL("jdbc:h2:mem:jmsstore;DB_CLOSE_DELAY=-1");
		new InitialContext().rebind("jdbc/jmsstore", data);
		TestEngine engine = new TestEngine("jmstest_db_engine",
				"<db-storage><data-source-name>jdbc/jmsstore</data-source-name></db-storage>",
				new String[] { "OrderQueue" }, new String[] { "PriceTopic" });
		java.sql.Connection db = data.getConnection();
		try {
			engine.start();
			Queue queue = (Queue) TestEngine.lookup("OrderQueue");
			Topic topic = (Topic) TestEngine.lookup("PriceTopic");
			Connection connection = connect("db-client");
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// The subscription must exist before the send, or the topic message would not be kept
			// for it.
			session.createDurableSubscriber(topic, "prices").close();
			// reopened: the store replaces the subscription's row
			session.createDurableSubscriber(topic, "prices").close();
			session.createProducer(queue).send(session.createTextMessage("order 1"));
			session.createProducer(topic).send(session.createTextMessage("price 2"));
			connection.close();

			Statement statement = db.createStatement();
			ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM JEUSMQ_Message");
			rows.next();
			// At least two rows, one for the queue message and one for the topic message; >=
			// allows any further rows the store writes.
			assertTrue(rows.getInt(1) >= 2);
			statement.close();

			engine.shutdown();
			engine.start();

			connection = connect("db-client");
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer orders = session.createConsumer(queue);
			assertEquals("order 1", ((TextMessage) orders.receive(5000)).getText());
			// No second queue message, so the restart did not deliver the stored one twice.
			assertNull(orders.receive(500));
			MessageConsumer prices = session.createDurableSubscriber(topic, "prices");
			assertEquals("price 2", ((TextMessage) prices.receive(5000)).getText());
			prices.close();
			session.unsubscribe("prices");
			connection.close();
		} finally {
			engine.remove();
			// Drops the tables, because the in-memory database would otherwise outlive the test
			// under DB_CLOSE_DELAY=-1.
			db.createStatement().execute("DROP ALL OBJECTS");
			db.close();
			new InitialContext().unbind("jdbc/jmsstore");
			TestEngine.uninstallServerProcess();
		}
	}
}
