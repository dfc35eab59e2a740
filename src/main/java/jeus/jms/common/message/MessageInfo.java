/*
 * Captures a small serializable summary of a JMS message: its kind, message ID, timestamp and
 * redelivered flag. createMessageInfo picks the kind by testing the message against the JMS
 * message interfaces, and getMessageType turns the stored code into a display name for toString.
 */
package jeus.jms.common.message;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public class MessageInfo implements Serializable
{
	/**
	 * The codes are ASCII letters stored as bytes, so 'T' is 84, and they are held in the int
	 * field messageType.
	 */
	public static final byte EMPTY_MESSAGE_TYPE	= (byte) 'E';
	public static final byte BYTES_MESSAGE_TYPE = (byte) 'B';
	public static final byte MAP_MESSAGE_TYPE = (byte) 'M';
	public static final byte OBJECT_MESSAGE_TYPE	= (byte) 'O';
	public static final byte STREAM_MESSAGE_TYPE	= (byte) 'S';
	public static final byte TEXT_MESSAGE_TYPE	= (byte) 'T';
	
	public int messageType;	
	public long createdTime;
	public String messageID;
	public boolean delivered;
	
	public String getMessageType()
	{
		return getMessageType(messageType);
	}
	
	public static String getMessageType(int type)
	{
		switch(type){
			case BYTES_MESSAGE_TYPE:
				return "Bytes";
			case EMPTY_MESSAGE_TYPE:
				return "Empty";
			case MAP_MESSAGE_TYPE:
				return "Map";
			case OBJECT_MESSAGE_TYPE:
				return "Object";
			case STREAM_MESSAGE_TYPE:
				return "Stream";
			case TEXT_MESSAGE_TYPE:
				return "Text";
			default:
				// Codes outside the six constants yield "Unknown".
				return "Unknown";
		}
	}
	
	public static MessageInfo createMessageInfo(Message msg) throws JMSException
	{
		// The checks run in this order and the first match wins; a message implementing none of
		// the listed interfaces is recorded as Empty.
		if( msg instanceof BytesMessage ){
			return createMessageInfo(BYTES_MESSAGE_TYPE, msg);
		} else if( msg instanceof MapMessage ){
			return createMessageInfo(MAP_MESSAGE_TYPE, msg);
		} else if( msg instanceof ObjectMessage ){
			return createMessageInfo(OBJECT_MESSAGE_TYPE, msg);
		} else if( msg instanceof StreamMessage ){
			return createMessageInfo(STREAM_MESSAGE_TYPE, msg);
		} else if( msg instanceof TextMessage ){
			return createMessageInfo(TEXT_MESSAGE_TYPE, msg);
		} else {
			return createMessageInfo(EMPTY_MESSAGE_TYPE, msg);
		}
	}
	
	public static MessageInfo createMessageInfo(byte type, Message msg) throws JMSException
	{
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.messageType = type;
		// Reads the three fields straight from the message; any JMSException from its getters
		// propagates to the caller.
		messageInfo.messageID = msg.getJMSMessageID();
		messageInfo.createdTime = msg.getJMSTimestamp();
		messageInfo.delivered = msg.getJMSRedelivered();
		return messageInfo;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(48);
		// Gives messageID, the type name in parentheses and created= with no separator, so ID x of
		// a text message created at 1000 prints "x(Text)created=1000".
		buffer.append(messageID).append('(').append(getMessageType()).append(')')
				.append("created=").append(createdTime);
		return buffer.toString();
	}
}
