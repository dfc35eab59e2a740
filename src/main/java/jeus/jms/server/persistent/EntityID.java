/*
 * Identifies a stored entity by a type byte, a meta byte and a long reference ID. writeExternal
 * and readExternal use a 10-byte binary form. asString produces a string form of type char, meta
 * char and decimal ID, and the String constructor parses it back.
 */
package jeus.jms.server.persistent;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import jeus.jms.common.message.ISerializable;

public class EntityID implements ISerializable {
	public static final short KEY_SIZE=10; // 1/1/8
	public static final EntityID NULL_KEY=new EntityID((byte)65, 0L); 
	
	private byte type;
	private byte metainfo;
	private long referenceID;
	
	public EntityID(byte type, long entityID) {
		this.type=type;
		this.metainfo=79; // default..
		this.referenceID=entityID;
	}

	public EntityID(byte type, byte meta, long entityID) {
		this.type=type;
		this.metainfo=meta;
		this.referenceID=entityID;
	}
	
	public EntityID(DataInput in) throws IOException {
		readExternal(in);
	}
	
	public EntityID(String target) throws IOException { // create from packet..
		try {
			// Only the low 8 bits of the first two characters are kept. A string shorter than two
			// characters or a non-numeric tail becomes an IOException.
			this.type=(byte)(target.charAt(0) & 0xFF);
			this.metainfo=(byte)(target.charAt(1) & 0xFF);
			this.referenceID=Long.parseLong(target.substring(2));
		}
		catch(Throwable ex) {
			throw new IOException(ex.toString());
		}
	}

	public void writeExternal(DataOutput out) throws IOException {
		out.writeByte(type);
		out.writeByte(metainfo);
		out.writeLong(referenceID);
	}
	
	public void readExternal(DataInput in) throws IOException {
		this.type=in.readByte();
		this.metainfo=in.readByte();
		this.referenceID=in.readLong();
	}
	
	public byte getType() {
		return type;
	}
	
	public byte getMetaInfo() {
		return metainfo;
	}
	
	public long getReferenceID() {
		return referenceID;
	}
	
	/**
	 * Every reference ID except -1 counts as transactional.
	 */
	public boolean isTransactional() {
		return referenceID!=-1;
	}
	
	public byte[] asBytes() throws IOException {
		ByteArrayOutputStream out=new ByteArrayOutputStream(KEY_SIZE);
		writeExternal(new DataOutputStream(out));
		return out.toByteArray();
	}
	
	public String asString() { // create packet..
		return toString();
	}
	
	/**
	 * Uses only the low 32 bits of the reference ID. equals ignores metainfo, so IDs that differ
	 * only in meta compare equal and hash alike.
	 */
	public int hashCode() {
		return (int)referenceID;		
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof EntityID)) return false;

		EntityID another=(EntityID)obj;
		return type==another.type && referenceID==another.referenceID;
	}
	
	/**
	 * A type of 0 is written as 'X', so parsing that string back gives the byte of 'X' rather than
	 * 0.
	 */
	public String toString() {
		return new StringBuffer().
			append(type==0?'X':(char)type).
			append((char)metainfo).
			append(referenceID).toString();
	}
}
