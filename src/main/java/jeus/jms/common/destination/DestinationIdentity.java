/*
 * Identifies a JMS destination by a type byte, a broker name and a local name, plus a numeric ID
 * that matters for temporary types. There are two encodings. readExternal/writeExternal always
 * carry the ID. readIdentity/writeIdentity carry it only when isTemporary() holds, so a reader
 * must use the pair that matches the writer. getDestination turns the identity into a concrete
 * queue, topic or temporary destination by type code. getDestinationType gives the short tag used
 * by toString.
 */
package jeus.jms.common.destination;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import javax.jms.Destination;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.jms.common.message.ISerializable;
import jeus.jms.common.util.ProtocolUtil;

public class DestinationIdentity implements ISerializable, Destination, Serializable {
	public static final String BROKER_NAME = "brokerName";
	public static final String LOCAL_NAME = "localName";

	private byte type;

	private String brokerName;

	private String localName;

	/**
	 * Stays -1 until set; readIdentity leaves it unchanged for non-temporary types, so a fresh
	 * instance read that way keeps -1.
	 */
	private long destinationID = -1;

	public DestinationIdentity() {
	}

	public DestinationIdentity(byte type) {
		this.type = type;
	}

	public DestinationIdentity(byte type, String brokerName, String name) {
		this.type = type;
		this.brokerName = brokerName;
		localName = name;
	}

	public String getLocalName() {
		return localName;
	}

	public String getBrokerName() {
		return brokerName;
	}

	public byte getType() {
		return type;
	}

	public long getDestinationID() {
		return destinationID;
	}

	public void setDestinationID(long destinationID) {
		this.destinationID = destinationID;
	}

	public boolean isTemporary() {
		// 113: temporary queue, 116: temporary topic
		return type == 113 || type == 116;

	}

	/**
	 * read Destination info
	 */
	public void readExternal(DataInput in) throws IOException {
		// read destination type
		type = in.readByte();
		// read brokerName
		brokerName = ProtocolUtil.readString(in);

		// read localName
		localName = ProtocolUtil.readString(in);

		// destination id
		destinationID = in.readLong();
	}

	/**
	 * write Destination info
	 */
	public void writeExternal(DataOutput out) throws IOException {
		// write destination type
		out.writeByte(type);
		// write brokerName
		ProtocolUtil.writeString(brokerName, out);

		// write localName
		ProtocolUtil.writeString(localName, out);

		// destination id
		out.writeLong(destinationID);
	}

	/**
	 * read Destination info
	 */
	public final void readIdentity(DataInput in) throws IOException {
		// read destination type
		type = in.readByte();
		// read brokerName
		brokerName = ProtocolUtil.readString(in);

		// read localName
		localName = ProtocolUtil.readString(in);

		// destination id
		if (isTemporary()) {
			// The type byte read first decides whether the ID follows, mirroring writeIdentity, so
			// both sides stay aligned on the stream.
			destinationID = in.readLong();
		}
	}

	/**
	 * write Destination info
	 */
	public final void writeIdentity(DataOutput out) throws IOException {
		// write destination type
		out.writeByte(getType());
		// write brokerName
		ProtocolUtil.writeString(brokerName, out);

		// write localName
		ProtocolUtil.writeString(localName, out);

		// destination id
		if (isTemporary()) {
			out.writeLong(destinationID);
		}
	}

	public Destination getDestination() {
		// Codes 81 and 84 give a JeusQueue or JeusTopic without an ID, 113 and 116 also pass
		// destinationID, and any other code returns null.
		switch (type) {
			case 81:
				return new JeusQueue(brokerName, localName);
			case 84:
				return new JeusTopic(brokerName, localName);
			case 113:
				return new JeusTemporaryQueue(brokerName, localName, destinationID);
			case 116:
				return new JeusTemporaryTopic(brokerName, localName, destinationID);
		}
		return null;

	}

	/**
	 * Example: type 113 yields "TQ", so toString prints TQ(broker:name).
	 */
	public String getDestinationType() {
		switch (type) {
			case 81:
				return "Q";
			case 84:
				return "T";
			case 113:
				return "TQ";
			case 116:
				return "TT";
		}
		return "D"; // UNKNOWN; should not be here.
	}

	/**
	 * Adds the broker and local names at positions 0 and 1 and returns 2, the next free index;
	 * DestinationOF later looks these addresses up by the same names.
	 */
	public int addReferenceInfo(Reference ref) {
		int n = 0;
		ref.add(n++, new StringRefAddr(BROKER_NAME, brokerName));
		ref.add(n++, new StringRefAddr(LOCAL_NAME, localName));
		return n;
	}

	public int hashCode() {
		// Hashes localName only; equals also requires that, so equal objects still share a hash
		// code.
		return localName.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof DestinationIdentity))
			return false;

		DestinationIdentity target = (DestinationIdentity) obj;

		// Type and destinationID are not compared, so a queue and a topic with the same broker and
		// local names count as equal.
		return brokerName.equals(target.brokerName) && localName.equals(target.localName);
	}

	public String toString() {
		return getDestinationType() + "(" + brokerName + ":" + localName + ")";
	}
}
