/*
 * Carries the JMS header fields of a message and serializes them in a fixed order: correlation ID,
 * destination, reply-to, delivery mode, type, priority, then a flag byte. The flag byte, metaInfo,
 * records which of expiration, timestamp and schedule follow, and only those longs are written.
 * readExternal therefore must read the flags before the optional fields. The setters for
 * timestamp, expiration and schedule keep the matching flag in step with whether the value is
 * nonzero. Destinations are held as DestinationIdentity and turned into plain Destination by the
 * JMS getters.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.jms.DeliveryMode;
import javax.jms.Destination;

import jeus.jms.common.destination.DestinationFactory;
import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.util.ProtocolUtil;

public class MessageHeader implements ISerializable, Cloneable
{
	// bits of metaInfo telling which optional fields are present
	public static final byte TIMESTAMP		 = 0x01;
	public static final byte EXPIRE			 = 0x02;
	public static final byte SCHEDULE		 = 0x04; 

	private String correlationID;
	private DestinationIdentity replyTo;
	private DestinationIdentity destination;
	/**
	 * Defaults to persistent until it is set or read from a stream.
	 */
	private int deliveryMode = DeliveryMode.PERSISTENT;
	private String jmsType;
	private long expiration;
	private int priority;
	// flags for the timestamp, expiration and schedule fields
	private byte metaInfo;
	private long schedule;
	private long timestamp;

	public MessageHeader() {
	}

	public MessageHeader(DataInput in) throws IOException
	{
		this.readExternal(in);
	}

	public void readExternal(DataInput in) throws IOException
	{
		this.correlationID = ProtocolUtil.readString(in);
		this.destination = DestinationFactory.readDestination(in);		
		this.replyTo = DestinationFactory.readDestination(in);
		this.deliveryMode = in.readInt();
		this.jmsType = ProtocolUtil.readString(in);
		this.priority = in.readInt();
		// The flags must be read first; the optional longs follow in the order expiration,
		// timestamp, schedule, matching writeExternal.
		this.metaInfo = in.readByte();
		if(isExpire()) this.expiration = in.readLong();
		if(isTimestamped()) this.timestamp = in.readLong();
		if(isScheduled()) this.schedule = in.readLong();
	}

	public void writeExternal(DataOutput out) throws IOException
	{
		ProtocolUtil.writeString(correlationID, out);
		DestinationFactory.writeDestination(destination, out);
		DestinationFactory.writeDestination(replyTo, out);
		out.writeInt(deliveryMode);
		ProtocolUtil.writeString(jmsType, out);
		out.writeInt(priority);
		out.writeByte(metaInfo);
		// Writes the optional longs in the same order readExternal expects; changing either order
		// corrupts the stream.
		if(isExpire()) out.writeLong(expiration);
		if(isTimestamped()) out.writeLong(timestamp);
		if(isScheduled()) out.writeLong(schedule);
	}

	public void setJMSMessageID(String id) {
		// the header does not keep the message ID
	}

	public long getJMSTimestamp() {
		return timestamp;
	}

	/**
	 * A zero timestamp clears the TIMESTAMP flag, so it is then neither written nor used as the
	 * base for expiration.
	 */
	public void setJMSTimestamp(long timestamp) {
		this.timestamp = timestamp;
		setValue(TIMESTAMP, (timestamp != 0));
	}

	public byte[] getJMSCorrelationIDAsBytes() {
		// Encodes with the platform default charset, as the byte-array setter below also does.
		return correlationID == null ? null : correlationID.getBytes();
	}

	public void setJMSCorrelationIDAsBytes(byte[] correlationID) {
		// A null array throws NullPointerException here.
		this.correlationID = new String(correlationID);
	}

	public void setJMSCorrelationID(String correlationID) {
		this.correlationID = correlationID;
	}

	public String getJMSCorrelationID() {
		return correlationID;
	}

	public Destination getJMSReplyTo() {
		// Returns the wrapped destination, whereas getReplyTo returns the identity itself.
		return replyTo == null ? null : replyTo.getDestination();
	}

	public Destination getReplyTo() {
		return replyTo;
	}

	public void setJMSReplyTo(Destination replyTo) {
		// Any Destination that is not a DestinationIdentity fails with ClassCastException.
		this.replyTo = (DestinationIdentity)replyTo;
	}

	public Destination getJMSDestination() {
		return destination == null ? null : destination.getDestination();
	}

	/**
	 * @return A Reference of the DestinationIdentity. Never try to modify its contents.
	 */
	public DestinationIdentity getDestination() {
		return destination;
	}

	public void setJMSDestination(Destination destination) {
		this.destination = (DestinationIdentity)destination;
	}

	public void setDestination(DestinationIdentity destination) {
		this.destination = destination;
	}

	public int getJMSDeliveryMode() {
		return deliveryMode;
	}

	public int getDeliveryMode() {
		return deliveryMode;
	}

	public void setJMSDeliveryMode(int deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	public String getJMSType() {
		return jmsType;
	}

	public void setJMSType(String type) {
		this.jmsType = type;
	}

	public long getJMSExpiration() {
		return expiration;
	}

	public long getExpiration() {
		return expiration;
	}

	/**
	 * Takes a relative expiration and stores it as an absolute time, based on
	 * the timestamp if one is set, otherwise on the current time.
	 */
	public void setJMSExpiration(long expiration) {
		// Example: with timestamp 1000 set, an expiration of 500 becomes 1500 and EXPIRE is set; 0
		// stays 0 and clears EXPIRE. Setting the timestamp before this call makes the timestamp
		// the base.
		if(expiration != 0)
			expiration += isTimestamped() ? timestamp : System.currentTimeMillis();
		this.expiration = expiration;
		setValue(EXPIRE, expiration != 0);
	}

	public int getJMSPriority() {
		return priority;
	}

	public void setJMSPriority(int priority) {
		this.priority = priority;
	}

	public boolean isTimestamped() {
		return isSet(TIMESTAMP);
	}
	
	public boolean isScheduled(){
		return isSet(SCHEDULE);
	}
	
	public void setScheduled(boolean scheduled){
		setValue(SCHEDULE, scheduled);
	}

	public boolean isExpire() {
		return isSet(EXPIRE);
	}

	public long getScheduledTime() {
		return schedule;
	}
	

	/**
	 * A nonzero time sets SCHEDULE; zero clears it, so the field is left off the stream.
	 */
	public void setScheduledTime(long scheduleTime) {
		this.schedule = scheduleTime;
		this.setScheduled(scheduleTime != 0);
	}

	/**
	 * Sets or clears the bits of mask in metaInfo without touching the other flags.
	 */
	private void setValue(byte mask, boolean toggle) {
		if (toggle) {
			metaInfo |= mask;
		} else {
			metaInfo &= ~mask;
		}
	}

	private boolean isSet(byte mask) {
		return (metaInfo & mask) != 0;
	}
	
	/**
	 * Copies field by field; the two DestinationIdentity references are shared with this header,
	 * not duplicated.
	 */
	public MessageHeader getClone() 
	{
		MessageHeader clone = new MessageHeader();
		clone.correlationID = correlationID;
		clone.replyTo = replyTo;
		clone.destination = destination;	
		clone.deliveryMode = deliveryMode;
		clone.jmsType = jmsType;
		
		clone.expiration = expiration;
		clone.priority = priority;		
		clone.timestamp = timestamp;
		clone.metaInfo = metaInfo;
		clone.schedule = schedule;
		return clone;
	}
}
