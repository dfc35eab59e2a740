/*
 * Collects static helpers for message bodies. The typed getters convert a stored body value into
 * the requested type: smaller integer types widen to larger ones, Float widens to double, Strings
 * are parsed, and other combinations raise MessageFormatException. transformMessage rebuilds any
 * Message as this provider's implementation: it picks the body type with instanceof, copies the
 * body with a matching private helper, then copies properties and several headers. setTypeMsgClass
 * tags a MessageImpl with a numeric code for its body type, and setProviderInfo copies headers
 * that a provider normally assigns.
 */
package jeus.jms.common.jms.message;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageEOFException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import jeus.util.ErrorMsgManager;

public class MessageConversion{
	public MessageConversion() {
		super();
	}

	public static boolean getBoolean(Object temp) throws JMSException {
		// Strings go through Boolean.valueOf, so "TRUE" gives true and anything other than a
		// case-insensitive "true", such as "yes", gives false.
		if (temp instanceof Boolean)
			return ((Boolean) temp).booleanValue();
		else if (temp instanceof String)
			return Boolean.valueOf(((String) temp)).booleanValue();
		else
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
	}

	public static byte getByte(Object temp) throws JMSException {
		// A String that does not parse or is out of range, such as "300", raises
		// NumberFormatException rather than a JMSException.
		if (temp instanceof Byte)
			return ((Byte) temp).byteValue();
		else if (temp instanceof String)
			return Byte.valueOf(((String) temp)).byteValue();
		else
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
	}

	public static short getShort(Object temp) throws JMSException {
		// A Byte widens to short, but an Integer is refused even when its value would fit.
		if (temp instanceof Byte)
			return ((Byte) temp).shortValue();
		else if (temp instanceof Short)
			return ((Short) temp).shortValue();
		else if (temp instanceof String)
			return Short.valueOf(((String) temp)).shortValue();
		else
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
	}

	public static char getChar(Object temp) throws JMSException {
		// No conversion from String is offered; only a stored Character is accepted.
		if (temp instanceof Character)
			return ((Character) temp).charValue();
		else
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
	}

	public static int getInt(Object temp) throws JMSException {
		if (temp instanceof Byte)
			return ((Byte) temp).intValue();
		else if (temp instanceof Short)
			return ((Short) temp).intValue();
		else if (temp instanceof Integer)
			return ((Integer) temp).intValue();
		else if (temp instanceof String)
			return Integer.valueOf(((String) temp)).intValue();
		else
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
	}

	public static long getLong(Object temp) throws JMSException {
		// Every narrower integer type widens, so Integer 7 returns 7L.
		if (temp instanceof Byte)
			return ((Byte) temp).longValue();
		else if (temp instanceof Short)
			return ((Short) temp).longValue();
		else if (temp instanceof Integer)
			return ((Integer) temp).longValue();
		else if (temp instanceof Long)
			return ((Long) temp).longValue();
		else if (temp instanceof String)
			return Long.valueOf(((String) temp)).longValue();
		else
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
	}

	public static float getFloat(Object temp) throws JMSException {
		// A Double is not narrowed; it raises MessageFormatException.
		if (temp instanceof Float)
			return ((Float) temp).floatValue();
		else if (temp instanceof String)
			return Float.valueOf(((String) temp)).floatValue();
		else
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
	}

	public static double getDouble(Object temp) throws JMSException {
		// A Float widens exactly, so Float 1.5f returns 1.5.
		if (temp instanceof Float)
			return ((Float) temp).doubleValue();
		else if (temp instanceof Double)
			return ((Double) temp).doubleValue();
		else if (temp instanceof String)
			return Double.valueOf(((String) temp)).doubleValue();
		else
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
	}

	public static String getString(Object temp) throws JMSException {
		// Byte arrays are the only refused type; a null argument would fail at toString, so
		// callers check for null first.
		if (temp instanceof byte[])
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
		else if (temp instanceof String)
			return (String) temp;
		else
			return (temp.toString());
	}

	public static byte[] getBytes(Object temp) throws JMSException {
		// Returns the same array without copying; MapMessageImpl.getBytes makes the copy.
		if (temp instanceof byte[])
			return ((byte[])temp);
		else
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4240));
	}

	public static void setTypeMsgClass(MessageImpl message) {
		// The first matching interface wins, so an object implementing several message types gets
		// the code of the earliest branch; a plain Message gets the last code.
		if (message instanceof TextMessage) {
			message.typeMsgClass = 16;
		} else if (message instanceof BytesMessage) {
			message.typeMsgClass = 17;
		} else if (message instanceof MapMessage) {
			message.typeMsgClass = 20;
		} else if (message instanceof ObjectMessage) {
			message.typeMsgClass = 18;
		} else if (message instanceof StreamMessage) {
			message.typeMsgClass = 19;
		} else {
			message.typeMsgClass = 21;
		}
	}

	private static void setMessageProperty(Message fromMsg, Message toMsg) throws JMSException {
		// Set properties
		Enumeration propertyNames = fromMsg.getPropertyNames();    
		// Properties are copied through their object form, so each keeps its original type.
		while (propertyNames.hasMoreElements()) {
			String item = (String) propertyNames.nextElement();
			toMsg.setObjectProperty(item, fromMsg.getObjectProperty(item));
		}

		// Set Correlation ID
		toMsg.setJMSCorrelationID(fromMsg.getJMSCorrelationID());

		// Set Reply To
		toMsg.setJMSReplyTo(fromMsg.getJMSReplyTo());

		// Set priority
		toMsg.setJMSPriority(fromMsg.getJMSPriority());

		// Set timestamp
		toMsg.setJMSTimestamp(fromMsg.getJMSTimestamp());

		// Set deliver mode
		toMsg.setJMSDeliveryMode(fromMsg.getJMSDeliveryMode());                        	

		// Set JMS Type
		toMsg.setJMSType(fromMsg.getJMSType());           


    }


    private static void setByteMessage(BytesMessage fromMsg, BytesMessage toMsg) throws JMSException{
		int toReadLength = 1024;
		byte dataBuffer[] = new byte[toReadLength]; 
		int actualReadLength = 0; 

		try {
				// reset rewinds the source to its start and makes its body read-only.
				fromMsg.reset();
				actualReadLength = fromMsg.readBytes(dataBuffer);
				// The source is read in chunks of up to 1024 bytes; readBytes returns -1 at the
				// end of the body, which stops the loop.
				while (actualReadLength > 0) {
				toMsg.writeBytes(dataBuffer, 0, actualReadLength);
				actualReadLength = fromMsg.readBytes(dataBuffer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure during the copy is replaced by a JMSException with a fixed message.
			throw new JMSException("Error while transforming ByteMessage");
		} 
    }

    private static void setMapMessage(MapMessage fromMsg, MapMessage toMsg) throws JMSException{
		Enumeration mapNames = fromMsg.getMapNames();
		while (mapNames.hasMoreElements()){
			String item = (String)mapNames.nextElement();
			// getObject returns a typed value, and setObject on the target stores its own copy of
			// it.
			toMsg.setObject(item , fromMsg.getObject(item));
		}
    }

    public static void setProviderInfo(Message fromMsg, Message toMsg) throws JMSException {
	 	// Priority, timestamp and delivery mode are also copied by setMessageProperty, so calling
	 	// both writes them twice with the same values.
	 	toMsg.setJMSDestination(fromMsg.getJMSDestination());

        toMsg.setJMSExpiration(fromMsg.getJMSExpiration());

        toMsg.setJMSMessageID(fromMsg.getJMSMessageID());

        toMsg.setJMSPriority(fromMsg.getJMSPriority());

        toMsg.setJMSTimestamp(fromMsg.getJMSTimestamp());

        toMsg.setJMSDeliveryMode(fromMsg.getJMSDeliveryMode());
    }

	private static void setStreamMessage(StreamMessage fromMsg, StreamMessage toMsg) throws JMSException{
		Object obj = null;
		try {
				fromMsg.reset();
		} catch (JMSException ex) {
			// A failed reset is only printed, and copying continues from the stream's current
			// position.
			ex.printStackTrace();
		}
		// Copies until readObject fails at the end of the stream
		try {
				// The loop only ends through an exception. The end of the stream stops it quietly;
				// any other read or write failure is passed on to the caller.
				while (true) {
				// readObject returns each value in the type it was written with, and writeObject
				// keeps that type in the copy.
				obj = fromMsg.readObject();
				toMsg.writeObject(obj);
				System.out.println(new StringBuffer().append("[JMS] MsgConversion.setStreamMessage, obj:").append(obj).toString());
			}
		} catch(MessageEOFException ex) {
			return;
		}
	}

	public static MessageImpl transformMessage(Message message) throws JMSException {
		MessageImpl newMsg;

		// Set message body
		if (message instanceof TextMessage) {
			String text = ((TextMessage) message).getText();
			newMsg = new TextMessageImpl(text == null ? null : new String(text));
		} else if (message instanceof BytesMessage) {
			newMsg = new BytesMessageImpl();
			setByteMessage((BytesMessage) message, (BytesMessage) newMsg);
		} else if (message instanceof MapMessage) {
			newMsg = new MapMessageImpl();
			setMapMessage((MapMessage) message, (MapMessage) newMsg);
		} else if (message instanceof ObjectMessage) {
			newMsg = new ObjectMessageImpl(((ObjectMessage) message).getObject());

		} else if (message instanceof StreamMessage) {
			newMsg = new StreamMessageImpl();
			setStreamMessage((StreamMessage) message, (StreamMessage) newMsg);
		} else {
			// A message with no recognised body type becomes a plain MessageImpl with no body,
			// though it still gets its properties and headers below.
			newMsg = new MessageImpl();
		}
		
		// Set message property
		setMessageProperty(message, newMsg);		

		return newMsg;
	}
}
