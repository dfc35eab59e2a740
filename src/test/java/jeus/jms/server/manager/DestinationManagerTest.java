package jeus.jms.server.manager;

import static org.junit.Assert.assertEquals;

import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.TextMessageImpl;
import jeus.jms.server.TestEngine;
import jeus.jms.server.message.ServerMessage;

import org.junit.Test;

/**
 * A destination of an engine taking messages that the server moves to it itself.
 */
public class DestinationManagerTest {

	@Test(timeout = 120000)
	public void aMessageThatAClosedDeadLetterQueueRefusesArrivesNowhere() throws Exception {
		TestEngine.installServerProcess();
		TestEngine engine = new TestEngine("jmstest_destination_engine", null, new String[] { "OrderQueue" }, new String[0]);
		try {
			engine.start();
			DestinationManager queue = DestinationUtil.findLocalDestinationManager("OrderQueue");
			// a message as a client's session sends it, with its ID
			TextMessageImpl sent = new TextMessageImpl("order 1");
			sent.setMessageID(new MessageID((short) 0, 1, 1));
			ServerMessage message = new ServerMessage(sent);
			queue.enqueue(message);
			assertEquals(1, queue.getMessageCount());
			// the message given up on its queue goes to the dead letter queue, which is closed
			DestinationManager dlq = DestinationUtil.getDeadLetterQueue();
			dlq.shutdownForced();
			dlq.enqueue(message);
			assertEquals(1, queue.getMessageCount());
			assertEquals(0, dlq.getMessageCount());
		} finally {
			engine.remove();
			TestEngine.uninstallServerProcess();
		}
	}
}
