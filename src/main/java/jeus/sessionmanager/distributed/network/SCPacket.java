/*
 * Forms the base for session-cluster packets: a 32-byte header, a manager name and an abstract
 * body with writers, readers and sendBody. The name is kept both as a String and as bytes,
 * converted with the platform default charset. recv checks an incoming message and always returns
 * an SCSimplePacket. send passes a non-null stream on to the subclass's sendBody.
 */
package jeus.sessionmanager.distributed.network;

import java.io.IOException;

import jeus.net.helper.MsgSync;
import jeus.net.impl.SocketStream14;

public abstract class SCPacket implements SCConstants {
	/**
	 * The header is final, but its contents are changed in place by the handlers and by sendBody.
	 */
	public final SCPacketHeader header;

	private String smName;

	private byte[] smNameBytes;

	SCPacket() {
		header = new SCPacketHeader();
	}

	protected SCPacket(SCPacketHeader header) {
		this.header = header;
	}

	/**
	 * A null name is ignored and the previous name stays. Otherwise both forms are updated
	 * together, as setNameBytes also does.
	 */
	public void setName(String name) {
		if (name == null)
			return;

		this.smName = name;
		this.smNameBytes = name.getBytes();
	}

	public String getName() {
		return smName;
	}

	public void setNameBytes(byte[] name) {
		if (name == null)
			return;

		this.smNameBytes = name;
		this.smName = new String(name);
	}

	public byte[] getNameBytes() {
		return smNameBytes;
	}

	/**
	 * @return error message for the given error code
	 */
	static String getErrorMessage(int no) {
		// Looks up ERRCODE for codes 0 to 5. Any other code, such as 7, gives "unknown : 7".
		if (no < 0 || no >= 6)
			return "unknown : " + no;
		else
			return ERRCODE[no];
	}

	/**
	 * With a null stream, nothing is sent and no error is raised.
	 */
	void send(SocketStream14 outorg, MsgSync reply) throws IOException {
		if (outorg == null)
			return;

		sendBody(outorg, reply);
	}

	/**
	 * Rejects a message shorter than 32 bytes or with wrong magic or version (checked inside
	 * header.recv). It also rejects a name length larger than the bytes after the header; a
	 * 40-byte message, for example, allows names up to 8 bytes.
	 */
	public static SCPacket recv(byte[] message) throws IOException {
		if (message == null || message.length < 32)
			throw new IOException("<distributed-session> a message is null or invalid header length");

		SCPacketHeader header = new SCPacketHeader();
		header.recv(message);

		if (header.getNameLen() > message.length - 32)
			throw new IOException("<distributed-session> invalid name length : " + header.getNameLen());

		return new SCSimplePacket(header, message);
	}

	/**
	 * Clears both the header and the body, so the packet can be built again from scratch.
	 */
	void reset() {
		header.reset();
		resetBody();
	}

	public abstract void resetBody();

	abstract void sendBody(SocketStream14 out, MsgSync reply) throws IOException;

	abstract void addBodyInt(int value);

	abstract void addBodyLong(long value);

	public abstract void addBodyString(String value);

	public abstract void addBody(byte[] value);

	void setBody(byte[] value) {
		setBody(value, 0, value.length);
	}

	public abstract void setBody(byte[] value, int off, int len);

	abstract int getBodyInt();

	abstract long getBodyLong();

	public abstract String getBodyString();

	abstract byte[] getBody(int len);

	public abstract byte[] getBody();

	public String toString() {
		return "Packet[" + (header == null ? "" : "0x"
		 + Integer.toHexString(header.getOpcode()) + "," 
		 + header.getSeqno())
		 + "]";
	}
}
