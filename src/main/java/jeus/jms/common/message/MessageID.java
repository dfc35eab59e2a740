/*
 * Identifies a message by broker ID, connection ID and sequence number, and carries a byte of
 * status flags alongside. The textual form is built in each constructor and backs toString and
 * hashCode, while equals compares the three numeric parts, so status never affects identity.
 * writeExternal and readExternal move the status and the three numbers in a fixed layout.
 * parseMessageID rebuilds an ID from its text with the status cleared.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.jms.JMSException;

public class MessageID implements Cloneable, ISerializable
{
	private static final String PREFIX = "ID"; 
	private static final String DELIMITER = ":"; 
	
	private static final byte PERSISTED	= 0x01;
	private static final byte TRANSACTED	= 0x02;	// Transacted
	private static final byte CONSUMED	= 0x04;
	private static final byte POISONED		= 0x08;
	/**
	 * Matches the serialized size: 1 status byte + 2 for the short + 8 for the long + 4 for the
	 * int = 15.
	 */
	public static final int KEY_SIZE		= 15;
	
	public static final MessageID NULL 	= new MessageID((short) 0, 0, 0);
	
	private byte status;
	private short brokerID;
	private long connectionID;
	private int sequence;
	/**
	 * Cached textual form; the stream constructor rebuilds it after readExternal.
	 */
	private transient String messageID;
	
	public MessageID(short brokerID, long connectionID, int sequence)
	{
		this.brokerID = brokerID;
		this.connectionID = connectionID;
		this.sequence = sequence;
		setJMSMessageID();
	}

	public MessageID(DataInput in) throws IOException
	{
		this.readExternal(in);
		setJMSMessageID();
	}
		
	public short getBrokerID()
	{
		return this.brokerID;
	}
		
	public long getConnectionID()
	{
		return this.connectionID;
	}
	
	public int getSequenceNumber()
	{
		return this.sequence;
	}
	
	/**
	 * Example: broker 1, connection 42 and sequence 7 give "ID:1:42:7".
	 */
	private void setJMSMessageID(){
		messageID = new StringBuffer().append(PREFIX).append(DELIMITER)
										.append(brokerID).append(DELIMITER)
										.append(connectionID).append(DELIMITER)
										.append(sequence).toString();
	}
	
	public String getJMSMessageID()
	{
		return messageID;
	}
	
	public boolean isPersisted() {
		return isSet(PERSISTED);
	}
	
	public void setPersisted(boolean persisted) {
		setValue(PERSISTED, persisted);
	}
	
	public boolean isTransacted()
	{
		return isSet(TRANSACTED);
	}
	
	public void setTransacted(boolean isTransacted)
	{
		setValue(TRANSACTED, isTransacted);
	}
	
	public boolean isConsumed()
	{
		return isSet(CONSUMED);
	}
	
	public void setConsumed(boolean consumed)
	{
		setValue(CONSUMED, consumed);
	}
	
	public boolean isPoisoned()
	{
		return isSet(POISONED);
	}
	
	public void setPoisoned(boolean isSet)
	{
		setValue(POISONED, isSet);
	}
	
	/**
	 * Sets or clears only the bits in mask, leaving the other status flags as they were.
	 */
	private void setValue(byte mask, boolean value)
	{
		if(value) {
			this.status |= mask;
		} else {
			this.status &= ~mask;
		}	
	}
	
	private boolean isSet(byte mask)
	{
		return (this.status & mask) != 0;
	}
	
	public void writeExternal(DataOutput out) throws IOException 
	{
		out.writeByte(status);
		out.writeShort(brokerID);
		out.writeLong(connectionID);
		out.writeInt(sequence);	
	}
	
	public void readExternal(DataInput in) throws IOException
	{
		status = in.readByte();
		brokerID = in.readShort();
		connectionID = in.readLong();
		sequence = in.readInt();
	}
	
	/**
	 * Builds the string anew through the constructor and then copies status, which the constructor
	 * does not take.
	 */
	public MessageID getClone()
	{
		MessageID messageID = new MessageID(brokerID, connectionID, sequence);
		messageID.status = status;
		return messageID;
	}

	/**
	 * status is left out, so a consumed and an unconsumed copy of the same ID are equal.
	 */
	public boolean equals(Object another)
	{
		if( !(another instanceof MessageID) ){
			return false;
		}
		
		MessageID id = (MessageID) another;
		return 
			(id.brokerID == brokerID) && 
			(id.connectionID == connectionID) &&
			(id.sequence == sequence);
	}
	
	/**
	 * Hashes the string form, which is built from the same three fields that equals compares, so
	 * the two stay consistent.
	 */
	public int hashCode()
	{
		return messageID.hashCode();
	}
	
	public String toString()
	{
		return messageID;
	}
	
	/**
	 * Parses a message id of the form ID:brokerID:connectionID:sequence.
	 * The status flags are not part of the string and stay cleared.
	 * @param messageID
	 * @return MessageID
	 * @throws JMSException if the string is not a valid message id
	 */
	public static MessageID parseMessageID(String messageID) throws JMSException
	{
		try {
			// Any failure here, such as too few tokens, a null input or a number out of range, is
			// caught below and turned into a JMSException carrying the input text; for example,
			// "ID:1:42" runs out of tokens.
			StringTokenizer tokenizer = new StringTokenizer(messageID, DELIMITER);
			String id = tokenizer.nextToken();
			if( !(PREFIX.equals(id)) ){
				throw new JMSException("invalid message id "  + messageID);
			}
			short brokerID = Short.parseShort(tokenizer.nextToken());
			long connectionID = Long.parseLong(tokenizer.nextToken());
			int sequence = Integer.parseInt(tokenizer.nextToken());
			return new MessageID(brokerID, connectionID, sequence);
		} catch( Throwable t ){
			throw new JMSException("invalid message id " + messageID);
		}
	}
	
}
