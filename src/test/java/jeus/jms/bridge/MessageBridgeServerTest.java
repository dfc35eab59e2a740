package jeus.jms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import jeus.jms.server.TestEngine;
import jeus.util.JeusException;

import org.junit.Test;

/**
 * A message bridge forwarding what arrives at one destination to another, both looked up in JNDI.
 */
public class MessageBridgeServerTest {

	@Test
	public void aBridgeForwardsMessagesAndABadDefinitionStartsNone() throws Exception {
		TestEngine.installServerProcess();
		TestEngine engine = new TestEngine("jmstest_bridge_engine", null, new String[] { "Inbound", "Outbound" },
				new String[0]);
		MessageBridgeServer bridges = MessageBridgeServer.getInstance();
		try {
			engine.start();
			bridges.start("ConnectionFactory/Inbound -> ConnectionFactory/Outbound");
			assertEquals(1, bridges.getBridgeCount());

			Connection connection = ((ConnectionFactory) TestEngine.lookup("ConnectionFactory")).createConnection();
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createProducer((Queue) TestEngine.lookup("Inbound")).send(session.createTextMessage("across"));
			MessageConsumer outbound = session.createConsumer((Queue) TestEngine.lookup("Outbound"));
			assertEquals("across", ((TextMessage) outbound.receive(5000)).getText());
			connection.close();

			try {
				bridges.start("ConnectionFactory/Inbound ConnectionFactory/Outbound");
				fail("started a bridge without a target");
			} catch (JeusException expected) {
			}
			assertEquals(0, bridges.getBridgeCount());
		} finally {
			bridges.stop();
			engine.remove();
			TestEngine.uninstallServerProcess();
		}
	}
}
