/*
 * JMS queue destination with type code 81, adding a preference, two distribute-type bytes and a
 * multiple-receiver flag to the fields inherited from JeusDestination. readExternal and
 * writeExternal append these four fields after the superclass data in one fixed order, so reader
 * and writer must agree on that layout. createReference builds a JNDI Reference that names this
 * class and DestinationOF as its factory. getReference in JeusDestination then fills that
 * Reference with the broker and local names.
 */
package jeus.jms.common.destination;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.jms.Queue;
import javax.naming.Reference;

public class JeusQueue extends JeusDestination implements Queue {
	/**
	 * Starts at 1 for a newly built queue; readExternal overwrites it with the transmitted value.
	 */
	private int preference = 1;

	private byte distributeType;

	private byte localDistributeType;

	private boolean permitMultipleReceiver;

	public JeusQueue() {
		super((byte) 81);
	}

	public JeusQueue(String brokerName, String queueName) {
		super((byte) 81, brokerName, queueName);
	}

	public String getQueueName() {
		return getLocalName();
	}

	/**
	 * get preference
	 * 
	 * @return preference
	 */
	public int getPreference() {
		return preference;
	}

	/**
	 * set preference
	 * 
	 * @param preference
	 */
	public void setPreference(int preference) {
		this.preference = preference;
	}

	/**
	 * get distribute type
	 * 
	 * @return distribute type
	 */
	public byte getDistributeType() {
		return distributeType;
	}

	public byte getLocalDistributeType() {
		return localDistributeType;
	}

	public void setLocalDistributeType(byte localDistributeType) {
		this.localDistributeType = localDistributeType;
	}

	/**
	 * set distribute type
	 * 
	 * @param distributeType
	 */
	public void setDistributeType(byte distributeType) {
		this.distributeType = distributeType;
	}

	public void setPermitMultipleReceiver(boolean isMultiReceiver) {
		this.permitMultipleReceiver = isMultiReceiver;
	}

	public boolean isPermitMultipleReceiver() {
		return permitMultipleReceiver;
	}

	protected Reference createReference() {
		// Both class names come from Class objects loaded lazily and cached in static fields; the
		// null third argument gives no factory location, so the factory is found by class name
		// alone.
		return new Reference(((queueClass == null) ? (queueClass = loadClass("jeus.jms.common.destination.JeusQueue"))
				: queueClass).getName(), ((destinationOFClass == null) ? (destinationOFClass = loadClass("jeus.jms.common.destination.DestinationOF"))
				: destinationOFClass).getName(), null);
	}

	public void readExternal(DataInput in) throws IOException {
		super.readExternal(in);
		// read preference
		preference = in.readInt();
		// read distribute type
		distributeType = in.readByte();

		// Field order must match writeExternal exactly: preference, distributeType,
		// localDistributeType, then the receiver flag.
		localDistributeType = in.readByte();
		
		permitMultipleReceiver = in.readBoolean();
	}

	public void writeExternal(DataOutput out) throws IOException {
		super.writeExternal(out);
		// write preference
		out.writeInt(preference);
		// write distribute type
		out.writeByte(distributeType);

		out.writeByte(localDistributeType);
		
		out.writeBoolean(permitMultipleReceiver);
	}

	/**
	 * Filled on the first createReference call and reused afterwards; concurrent first calls may
	 * each load the class but end up with the same Class object.
	 */
	static Class queueClass;
	static Class destinationOFClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException
			// kept as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
