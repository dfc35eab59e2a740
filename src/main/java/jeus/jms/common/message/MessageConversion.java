/*
 * Copies a JMS message from any provider into this package's ClientMessage types. The body
 * interface chooses the target class and how the body is carried over; properties and standard
 * headers are then copied onto the result. Messages that match none of the five body interfaces
 * become an EmptyMessage that carries only properties and headers.
 */
package jeus.jms.common.message;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public class MessageConversion {
	/**
	 * Each property is copied as an object, so its wrapper type is kept; the JMS header fields are
	 * then set one by one.
	 */
	private static void copyMessageProperty(Message fromMsg, UserMessage toMsg) throws JMSException {
		// set the properties
		Enumeration props = fromMsg.getPropertyNames();
		while (props.hasMoreElements()) {
			String propName = (String) props.nextElement();
			toMsg.setObjectProperty(propName, fromMsg.getObjectProperty(propName));
		}

		// overwrite specially set variables
		toMsg.setJMSDestination(fromMsg.getJMSDestination());
		toMsg.setJMSDeliveryMode(fromMsg.getJMSDeliveryMode());
		toMsg.setJMSExpiration(fromMsg.getJMSExpiration());
		toMsg.setJMSPriority(fromMsg.getJMSPriority());
		toMsg.setJMSTimestamp(fromMsg.getJMSTimestamp());
		toMsg.setJMSCorrelationID(fromMsg.getJMSCorrelationID());
		toMsg.setJMSReplyTo(fromMsg.getJMSReplyTo());
		toMsg.setJMSType(fromMsg.getJMSType());
		toMsg.setJMSRedelivered(fromMsg.getJMSRedelivered());
	}

	private static void setByteMessage(BytesMessage fromMsg, BytesMessage toMsg) throws JMSException {
		// Chunk size for each readBytes call: a 2500-byte body is read as 1024, 1024 and 452
		// bytes, then readBytes returns -1 and the loop stops.
		int toReadLength = 1024;
		byte[] dataBuffer = new byte[toReadLength];
		try {
			// Resetting moves the source back to the start of its body, so the whole body is
			// copied.
			fromMsg.reset();
			int actualReadLength = fromMsg.readBytes(dataBuffer);
			while (actualReadLength > 0) {
				toMsg.writeBytes(dataBuffer, 0, actualReadLength);
				actualReadLength = fromMsg.readBytes(dataBuffer);
			}

		} catch (Exception ex) {
			// Any failure, whether reading or writing, is reported with this one message.
			throw new JMSException("Error while transforming ByteMessage");
		}
	}

	private static void setMapMessage(MapMessage fromMsg, MapMessage toMsg) throws JMSException {
		Enumeration mapNames = fromMsg.getMapNames();
		while (mapNames.hasMoreElements()) {
			String name = (String) mapNames.nextElement();
			// getObject returns boxed values and byte arrays, which setObject maps back to the
			// same field types.
			toMsg.setObject(name, fromMsg.getObject(name));
		}
	}

	private static void setStreamMessage(StreamMessage fromMsg, StreamMessage toMsg) throws JMSException {
		try {
			fromMsg.reset();
		} catch (JMSException ex) {
			ex.printStackTrace();
		}
		try
		{
			// The loop ends only by exception. The end of the stream stops the copy; any other
			// error is passed on to the caller.
			while (true) {
				Object obj = fromMsg.readObject();
				toMsg.writeObject(obj);
			}
		} catch (MessageEOFException ex) {
			// reading past the end of the stream ends the copy
		}
	}

	public static ClientMessage transformMessage(Message message) throws JMSException {
		ClientMessage newMsg;
		if (message instanceof TextMessage)
		{
			newMsg = new TextMessageImpl(((TextMessage) message).getText());
		}

		else if (message instanceof BytesMessage)
		{
			newMsg = new BytesMessageImpl();
			setByteMessage((BytesMessage) message, (BytesMessage) newMsg);
		}

		else if (message instanceof MapMessage)
		{
			newMsg = new MapMessageImpl();
			setMapMessage((MapMessage) message, (MapMessage) newMsg);
		}

		else if (message instanceof ObjectMessage)
		{
			newMsg = new ObjectMessageImpl(((ObjectMessage) message).getObject());
		}

		else if (message instanceof StreamMessage)
		{
			newMsg = new StreamMessageImpl();
			setStreamMessage((StreamMessage) message, (StreamMessage) newMsg);
		} else {
			newMsg = new EmptyMessage();
		}
		// Runs after the body copy on every branch, including EmptyMessage.
		copyMessageProperty(message, newMsg);

		return newMsg;
	}
}
