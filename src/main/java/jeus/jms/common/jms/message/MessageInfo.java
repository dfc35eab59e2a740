package jeus.jms.common.jms.message;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * Summary information of a message: its type, creation time, ID
 * and redelivery flag.
 */
public class MessageInfo implements Serializable, Comparable {
	/**
	 * value of MESSAGE_TYPE
	 */
	public static final int MESSAGE_TYPE = 1;
	/**
	 * value of BYTES_MESSAGE_TYPE
	 */
	public static final int BYTES_MESSAGE_TYPE = 2;
	/**
	 * value of MAP_MESSAGE_TYPE
	 */
	public static final int MAP_MESSAGE_TYPE = 3;
	/**
	 * value of OBJECT_MESSAGE_TYPE
	 */
	public static final int OBJECT_MESSAGE_TYPE = 4;
	/**
	 * value of STREAM_MESSAGE_TYPE
	 */
	public static final int STREAM_MESSAGE_TYPE = 5;
	/**
	 * value of TEXT_MESSAGE_TYPE
	 */
	public static final int TEXT_MESSAGE_TYPE = 6;
	
	/**
	 * type of it
	 */
	public int messageType = 0;
	/**
	 * created time
	 */
	public long createdTime = 0;
	/**
	 * message ID
	 */
	public String messageID;
	/**
	 * message redelivered
	 */
	public boolean delivered;
	
	/**
	 * return type of messageImpl
	 * 
	 * @return - string value of message type.
	 */
	public String getMessageType() {
		if(messageType == MAP_MESSAGE_TYPE) {
			return "MAP_MESSAGE_TYPE";
		} else if (messageType == BYTES_MESSAGE_TYPE) {
			return "BYTES_MESSAGE_TYPE";
		} else if (messageType == OBJECT_MESSAGE_TYPE) {
			return "OBJECT_MESSAGE_TYPE";
		} else if (messageType == STREAM_MESSAGE_TYPE) {
			return "STREAM_MESSAGE_TYPE";
		} else if (messageType == TEXT_MESSAGE_TYPE) {
			return "TEXT_MESSAGE_TYPE";
		} else if (messageType == MESSAGE_TYPE) {
			return "MESSAGE_TYPE";
		} else {
			return "UNKNOWN_TYPE";
		}
	}
	
	public static MessageInfo createMessageInfo(Message msg) {
		if(msg == null) return null;
		
		MessageInfo info = new MessageInfo();
		
		if(msg instanceof BytesMessage) {
			info.messageType = BYTES_MESSAGE_TYPE;
		} else if(msg instanceof MapMessage) {
			info.messageType = MAP_MESSAGE_TYPE;
		} else if(msg instanceof ObjectMessage) {
			info.messageType = OBJECT_MESSAGE_TYPE;
		} else if(msg instanceof StreamMessage) {
			info.messageType = STREAM_MESSAGE_TYPE;
		} else if(msg instanceof TextMessage) {
			info.messageType = TEXT_MESSAGE_TYPE;
		} else if(msg instanceof Message) {
			info.messageType = MESSAGE_TYPE;
		} 
		try {
			info.createdTime = msg.getJMSTimestamp();
		}catch (JMSException jmsex) {}
	
		try {
			info.messageID = msg.getJMSMessageID();
		}catch (JMSException jmsex) {}
		
		try {
			info.delivered = msg.getJMSRedelivered();
		}catch (JMSException jmsex) {}
		
		return info;
	}

	/**
	 * Orders two MessageInfo objects by creation time and message number.
	 * 
	 * @param o   object to compare with
	 * @return    -1, 0 or 1 according to the ordering
	 */
	public int compareTo(Object o) {
		MessageInfo target = null;
		
		if(o == null || !(o instanceof MessageInfo)) {
			return 1;
		}
		
		target = (MessageInfo) o;

		if(createdTime < target.createdTime )
			return 1;
		else if (createdTime == target.createdTime) {
			String fMsgID = target.messageID;
			if(messageID == null || fMsgID == null)
				return messageID == fMsgID ? 0 : (messageID == null ? 1 : -1);
			else {
				try {
					
					long msgNum = MessageImpl.getMessageNumber(messageID);
					long fmsgNum = MessageImpl.getMessageNumber(fMsgID);
					if (msgNum < fmsgNum) return 1;
					else if (msgNum == fmsgNum) return 0;
					else return -1;
				} catch (Exception ex) {}
			}
		} else {
			return -1;
		}
		return 0;  // means its same
	}

}
