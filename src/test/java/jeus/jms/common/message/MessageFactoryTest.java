/*
 * Serializes broker-side packets with MessageFactory.chunkedSerializeForWrite and rebuilds them
 * with ClientMessageFactory.createClientMessage, then checks what survives. One case is a
 * BrowseQueueMessage reply holding a text message and a map message with IDs, a property, a
 * destination and a null map value. The other is an acknowledgement event carrying two message
 * IDs, a transacted flag and a connection consumer ID. No engine or connection is involved:
 * roundTrip stands in for the wire.
 */
package jeus.jms.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.jms.MapMessage;
import javax.jms.Queue;
import javax.jms.TextMessage;

import jeus.jms.client.message.ClientMessageFactory;
import jeus.jms.common.destination.JeusQueue;
import jeus.jms.common.message.admin.BrowseQueueMessage;
import jeus.jms.common.message.admin.MultipleMessageHandleEvent;

import org.junit.Test;

/**
 * Packets as they cross the wire between client and broker: written by MessageFactory, read back
 * by the client's factory.
 */
public class MessageFactoryTest {

	/**
	 * Writes and reads in one call; the result is an Object because the client factory picks the
	 * type from the packet, so callers cast.
	 */
	private static Object roundTrip(MessageContainer packet) throws Exception {
		return ClientMessageFactory.createClientMessage(MessageFactory.chunkedSerializeForWrite(packet));
	}

	@Test
	public void browseReplyCarriesTheQueuedMessages() throws Exception {
		TextMessageImpl text = new TextMessageImpl("hello");
		// The two IDs differ only in their last field, 3 and 4, so the messages can be told apart
		// after reading.
		text.setMessageID(new MessageID((short) 1, 2L, 3));
		text.setStringProperty("color", "red");
		text.setJMSDestination(new JeusQueue("broker", "orders"));
		MapMessageImpl map = new MapMessageImpl();
		map.setMessageID(new MessageID((short) 1, 2L, 4));
		map.setInt("count", 5);
		// A null map value must survive the trip; the read side checks that getString returns null
		// for it.
		map.setString("note", null);

		// The reply is built with null as its second argument; on the read side getSelector must
		// also be null.
		BrowseQueueMessage reply = new BrowseQueueMessage(new JeusQueue("broker", "orders"), null);
		// List order is kept across the trip: index 0 must come back as the text message and index
		// 1 as the map message.
		reply.setMessages(Arrays.asList(new Object[] { text, map }));
		BrowseQueueMessage read = (BrowseQueueMessage) roundTrip(reply);

		assertEquals("orders", read.getQueueName());
		assertNull(read.getSelector());
		List messages = read.getMessages();
		assertEquals(2, messages.size());
		TextMessage readText = (TextMessage) messages.get(0);
		assertEquals("hello", readText.getText());
		assertEquals("red", readText.getStringProperty("color"));
		// The IDs are compared in their JMS string form on both sides.
		assertEquals(text.getJMSMessageID(), readText.getJMSMessageID());
		assertEquals("orders", ((Queue) readText.getJMSDestination()).getQueueName());
		MapMessage readMap = (MapMessage) messages.get(1);
		assertEquals(5, readMap.getInt("count"));
		assertNull(readMap.getString("note"));
	}

	@Test
	public void acknowledgementKeepsItsTransactionAndConsumer() throws Exception {
		TextMessageImpl first = new TextMessageImpl("a");
		first.setMessageID(new MessageID((short) 1, 2L, 5));
		TextMessageImpl second = new TextMessageImpl("b");
		second.setMessageID(new MessageID((short) 1, 2L, 6));

		// The event is made from code 50 and the two messages; the read copy must report operation
		// ID 66 and iterate over the message IDs in the order given.
		MultipleMessageHandleEvent ack = (MultipleMessageHandleEvent) MessageUtil.createEventMessage((byte) 50,
				Arrays.asList(new Object[] { first, second }));
		// Both values are set after creation, so they reach the read side only if serialization
		// writes them.
		ack.setTransacted(true);
		ack.setConnectionConsumerID(7);
		MultipleMessageHandleEvent read = (MultipleMessageHandleEvent) roundTrip(ack);

		assertEquals(66, read.getOperationID());
		assertTrue(read.isTransacted());
		assertEquals(7, read.getConnectionConsumerID());
		Iterator ids = read.getMessageIterator();
		assertEquals(first.getMessageID(), ids.next());
		assertEquals(second.getMessageID(), ids.next());
	}
}
