/*
 * Rebuilds JMS messages from a DataIO input stream. getJMSMessage reads the body type byte, and
 * makeMessage picks the message class, reads the common headers through getMessage, then reads the
 * type-specific body. The delivery IDs follow, read either into the message itself or into a
 * DelivablePackage wrapping it. Each read follows the writer's field order exactly. Stream
 * failures become JMSExceptions with a localized message, usually with the IOException linked.
 * getDestination separately resolves a destination name through JNDI.
 */
package jeus.jms.common.message;

import java.io.IOException;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.jms.message.BytesMessageImpl;
import jeus.jms.common.jms.message.MapMessageImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.message.ObjectMessageImpl;
import jeus.jms.common.jms.message.StreamMessageImpl;
import jeus.jms.common.jms.message.TextMessageImpl;
import jeus.util.ErrorMsgManager;

public class JMSMessageRestoration implements JMSMessageConstants {
	private DataIO dio;

	private MessageImpl message;

	public JMSMessageRestoration(DataIO dio) {
		this.dio = dio;
	}

	/**
	 * Reads consumer, session, connection and observer ints, then the long GConsumerID; this order
	 * must match the writer.
	 */
	public DelivablePackage getDelivable(DelivablePackage msg) throws JMSException {
		try {
			msg.setConsumerID(dio.getInt());
			msg.setSessionID(dio.getInt());
			msg.setConnectionID(dio.getInt());
			msg.setObserverID(dio.getInt());
			msg.setGConsumerID(dio.getLong());
			return msg;
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4500));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Applies the same five-field layout as the package overload to a bare message.
	 */
	public DelivableMessage getDelivable(DelivableMessage msg) throws JMSException {
		try {
			msg.setConsumerID(dio.getInt());
			msg.setSessionID(dio.getInt());
			msg.setConnectionID(dio.getInt());
			msg.setObserverID(dio.getInt());
			msg.setGConsumerID(dio.getLong());
			return msg;
		} catch (IOException ex) {
			JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4500));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Reads a name written by writeString and looks it up through JNDI after trimming whitespace;
	 * a null name yields null. The context is closed in finally, and errors from closing it are
	 * ignored.
	 */
	public DestinationImpl getDestination() throws JMSException {
		Context ctx = null;
		try {
			ctx = new InitialContext();
			String destName = dio.getString();

			if (destName == null)
				return null;

			DestinationImpl destination = (DestinationImpl) ctx.lookup(destName.trim());
			if (destination != null) {
				return destination;
			} else {
				return null;
			}
		} catch (NamingException ex) {
			throw new JMSException(ErrorMsgManager.getLocalizedString(4501));
		} catch (IOException ex) {
			JMSException ex1 =
				new JMSException(ErrorMsgManager.getLocalizedString(4502));
			ex1.setLinkedException(ex);
			throw ex1;
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ignored) {
				}
			}
		}
	}

	/**
	 * Reads the headers in a fixed order: message ID, correlation ID, optional reply-to, delivery
	 * mode, redelivered flag, type, expiration, priority, optional destination, timestamp and
	 * optional property table. For each optional part, a marker other than the matching Have code
	 * means absent, and nothing more is read for it.
	 */
	public MessageImpl getMessage(MessageImpl message) throws JMSException {

		Object table = null;

		try {
			message.setJMSMessageID(dio.getString());
			message.setJMSCorrelationID(dio.getString());

			byte haveReplyTo = dio.getByte();
			if (haveReplyTo == HaveReplyTo) {
				byte destType = dio.getByte();
				DestinationImpl dest;
				// Only QUEUEIMPl builds a queue; any other type byte builds a topic, which then
				// reads its own fields from the stream.
				if (destType == QUEUEIMPl) {
					dest = new QueueImpl();
				} else {
					dest = new TopicImpl();
				}
				dest.JreadExternal(dio);
				message.setJMSReplyTo(dest);
			}

			message.setJMSDeliveryMode(dio.getInt());
			message.setJMSRedelivered(dio.getBoolean());
			message.setJMSType(dio.getString());

			message.setJMSExpiration(dio.getLong());
			message.setJMSPriority(dio.getInt());

			byte haveDest = dio.getByte();
			if (haveDest == HaveDestination) {
				byte destType = dio.getByte();
				DestinationImpl dest;
				if (destType == QUEUEIMPl) {
					dest = new QueueImpl();
				} else {
					dest = new TopicImpl();
				}
				dest.JreadExternal(dio);
				message.setJMSDestination(dest);
			}
			message.setJMSTimestamp(dio.getLong());

			byte havePropertyTable = dio.getByte();
			if (havePropertyTable == HavePropertyTable) {
				// The property table arrives as a serialized object and must deserialize to a
				// HashMap, or the cast throws ClassCastException.
				message.setPropertyTable((HashMap) dio.getObject());
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			JMSException ex1 =
				new JMSException(ErrorMsgManager.getLocalizedString(4503));
			ex1.setLinkedException(ex);
			throw ex1;
		}

		return message;
	}

	/**
	 * MESSAGE (21) and any unknown byte fall to the default case and get a plain MessageImpl with
	 * headers only; the byte read is still stored in typeMsgClass.
	 */
	public MessageImpl makeMessage(byte msgType) throws JMSException {
		MessageImpl msg;
		switch (msgType) {
		case TEXTMESSAGE:
			msg = getTextMessage();
			break;
		case BYTESMESSAGE:
			msg = getBytesMessage();
			break;
		case OBJECTMESSAGE:
			msg = getObjectMessage();
			break;
		case STREAMMESSAGE:
			msg = getStreamMessage();
			break;
		case MAPMESSAGE:
			msg = getMapMessage();
			break;
		default:
			msg = getNullMessage();
			break;
		}
		msg.typeMsgClass = msgType;
		return msg;
	}

	public Object getJMSMessage(byte type) throws JMSException {

		try {

			byte msgtype = dio.getByte();
			MessageImpl msg;
			msg = makeMessage(msgtype);
			// For a package frame the IDs go onto the wrapper, and GConsumerID is also copied to
			// the inner message. Otherwise the DelivableMessage overload is used, so MessageImpl
			// must be a DelivableMessage subtype.
			if (type == DelivablePackage) {
				DelivablePackage pck = new DelivablePackage(msg);
				pck = getDelivable(pck);
				msg.setGConsumerID(pck.getGConsumerID());
				return (pck);
			} else {
				return (getDelivable(msg));
			}

		} catch (IOException ex) {
			JMSException ex1 =
				new JMSException(ErrorMsgManager.getLocalizedString(4504));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public TextMessageImpl getTextMessage() throws JMSException {

		try {
			TextMessageImpl msg = new TextMessageImpl();
			msg = (TextMessageImpl) getMessage(msg);
			String str = dio.getString();
			msg.setText(str);

			return msg;
		} catch (IOException ex) {
			JMSException ex1 =
				new JMSException(ErrorMsgManager.getLocalizedString(4505));
			ex1.setLinkedException(ex);

			throw ex1;
		}
	}

	public BytesMessageImpl getBytesMessage() throws JMSException {
		try {
			BytesMessageImpl msg = new BytesMessageImpl();
			msg = (BytesMessageImpl) getMessage(msg);
			// Bytes, object and stream bodies are each read as one raw byte block; only map bodies
			// are deserialized on arrival.
			msg.setData(dio.getBytes());
			return msg;
		} catch (IOException ex) {
			ex.printStackTrace();
			JMSException ex1 =
				new JMSException(ErrorMsgManager.getLocalizedString(4506));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public ObjectMessageImpl getObjectMessage() throws JMSException {
		try {
			ObjectMessageImpl msg = new ObjectMessageImpl();
			msg = (ObjectMessageImpl) getMessage(msg);
			msg.setData(dio.getBytes());

			return msg;
		} catch (IOException ex) {
			JMSException ex1 =
				new JMSException(ErrorMsgManager.getLocalizedString(4507));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public StreamMessageImpl getStreamMessage() throws JMSException {
		try {
			StreamMessageImpl msg = new StreamMessageImpl();
			msg = (StreamMessageImpl) getMessage(msg);
			msg.setData(dio.getBytes());

			return msg;
		} catch (IOException ex) {
			JMSException ex1 =
				new JMSException(ErrorMsgManager.getLocalizedString(4508));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	public MapMessageImpl getMapMessage() throws JMSException {
		try {
			MapMessageImpl msg = new MapMessageImpl();
			msg = (MapMessageImpl) getMessage(msg);
			msg.setMap((HashMap) dio.getObject());

			return msg;
		} catch (IOException ex) {
			JMSException ex1 =
				new JMSException(ErrorMsgManager.getLocalizedString(4509));
			ex1.setLinkedException(ex);
			throw ex1;
		}
	}

	/**
	 * Has no body, so only the headers are read.
	 */
	public MessageImpl getNullMessage() throws JMSException {
		MessageImpl msg = new MessageImpl();
		msg = getMessage(msg);
		return msg;
	}
}
