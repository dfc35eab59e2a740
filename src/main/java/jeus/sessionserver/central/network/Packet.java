/*
 * Encodes and decodes one session-protocol message: a 16-byte header followed by the name, key and
 * value bytes. Each setter writes the matching header field as it stores its bytes, so
 * getByteBufferSessionMsg can copy header and payload into a buffer taken from the SocketStream.
 * receive does the reverse from a byte array, checking the magic number and every length against
 * the array. The value can also hold a count followed by serialized entries, built with
 * setEmptyValue and dumpEntry and read back with getEntryList.
 */
package jeus.sessionserver.central.network;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

import jeus.net.ReplyListener;
import jeus.net.SocketStream;
import jeus.sessionserver.central.Entry;
import jeus.util.ErrorMsgManager;
import jeus.util.cnet.NetUtil;
import jeus.util.message.JeusMessage_Session1;

/**
 * 
 * Session packet class to exchange the session message
 */
public final class Packet implements SMCode {
	/**
	 * The sum of the fields below: 2 + 2 + 4 + 2 + 2 + 4 = 16.
	 */
	private static final int HEADER_SIZE = 16;

	private final static int MAGIC_NUMBER = 1204; // magic number
	private final static int MAGIC_OFFSET = 0; // magic number offset
	private final static int OPCODE_OFFSET = 2; // opcode offset
	private final static int SEQNO_OFFSET = 4; // sequence number offset
	private final static int NAMELEN_OFFSET = 8; // session manager name length offset
	private final static int KEYLEN_OFFSET = 10; // key length offset
	private final static int VALUELEN_OFFSET = 12; // value length offset

	/* packet contents */
	private byte[] header; // packet header(16)
	private byte[] smName; // session manager name(variable)
	private byte[] key; // key(variable)
	private byte[] value; // value(variable)

	/**
	 * Bytes of value in use, which can be fewer than value.length. dumpEntry appends at this
	 * offset, and sending copies this many bytes.
	 */
	private int valueLength;

	public Packet() {
		header = new byte[HEADER_SIZE];
		smName = null;
		key = null;
		value = null;
		valueLength = 0;

		// Every packet carries the magic number from construction on, and receive rejects headers
		// without it.
		NetUtil.writeShort(header, MAGIC_OFFSET, MAGIC_NUMBER);
	}

	public Packet(int opcode) {
		this();

		setOpcode(opcode);
	}

	/**
	 * 
	 * generates packet to be sent to session manager for the session
	 * distribution
	 */
	public static Packet makePacket(int opcode, int seqno, String name,
			Object key, byte[] value) {
		Packet packet = new Packet(opcode);

		packet.setSequenceNumber(seqno);
		packet.setName(name);
		packet.setKey(key);
		packet.setValue(value);

		return packet;
	}

	public static Packet makePacket(int opcode, int seqno, String name,
			Object key, byte[] value, int len) {
		Packet packet = new Packet(opcode);

		packet.setSequenceNumber(seqno);
		packet.setName(name);
		packet.setKey(key);
		packet.setValue(value, len);

		return packet;
	}

	public static Packet makePacket(int opcode, int seqno, String name, int value) {
		Packet packet = new Packet(opcode);

		packet.setSequenceNumber(seqno);
		packet.setName(name);

		// The int becomes a 4-byte value, the same encoding as setValue(int).
		byte[] value2 = new byte[4];
		NetUtil.writeInt(value2, 0, value);
		packet.setValue(value2);

		return packet;
	}

	/* sets packet element */
	public void setOpcode(int opcode) {
		NetUtil.writeShort(header, OPCODE_OFFSET, opcode);
	}

	private void setSequenceNumber(int seqno) {
		NetUtil.writeInt(header, SEQNO_OFFSET, seqno);
	}

	private void setName(String name) {
		if (name != null) {
			// Encoded with the platform default charset; getName decodes with the same default.
			this.smName = name.getBytes();
			NetUtil.writeShort(header, NAMELEN_OFFSET, smName.length);
		} else {
			this.smName = null;
			NetUtil.writeShort(header, NAMELEN_OFFSET, 0);
		}
	}

	public void setKey(Object key) {
		if (key != null) {
			// The key must be a String; any other type fails the cast with ClassCastException.
			this.key = ((String) key).getBytes();
			NetUtil.writeShort(header, KEYLEN_OFFSET, this.key.length);
		} else {
			this.key = null;
			NetUtil.writeShort(header, KEYLEN_OFFSET, 0);
		}
	}

	public void setValue(byte[] buf) {
		// Null and empty arrays are both stored as no value with length 0.
		if (buf == null || buf.length == 0) {
			NetUtil.writeInt(header, VALUELEN_OFFSET, 0);
			value = null;
			valueLength = 0;
		} else {
			NetUtil.writeInt(header, VALUELEN_OFFSET, buf.length);
			value = buf;
			valueLength = buf.length;
		}
	}

	public void setValue(byte[] buf, int len) {
		// len can be smaller than buf, leaving spare room after it; getByteBufferSessionMsg never
		// sends more than buf.length bytes.
		NetUtil.writeInt(header, VALUELEN_OFFSET, len);
		valueLength = len;
		value = buf;
	}

	public void setValue(int val) {
		value = new byte[4];
		NetUtil.writeInt(value, 0, val);
		valueLength = 4;
		NetUtil.writeInt(header, VALUELEN_OFFSET, 4);
	}

	private void setValueLength(int size) {
		NetUtil.writeInt(header, VALUELEN_OFFSET, size);
		valueLength = size;
	}

	public boolean isShutdownMessage() {
		int c = getOpcode();
		return (c == SHUTDOWN_REQUEST || c == SHUTDOWN_REPLY);
	}

	public boolean hasMoreBackupData() {
		return (getOpcode() == BACKUP_DATA_MORE);
	}

	public boolean hasMoreBackupDataDB() {
		return (getOpcode() == BACKUP_DATA_DB_MORE);
	}

	/* gets packet element */
	private short getMagic() {
		return NetUtil.readShort(header, MAGIC_OFFSET);
	}

	public short getOpcode() {
		return NetUtil.readShort(header, OPCODE_OFFSET);
	}

	public int getSequenceNumber() {
		return NetUtil.readInt(header, SEQNO_OFFSET);
	}

	private short getNameLength() {
		return NetUtil.readShort(header, NAMELEN_OFFSET);
	}

	private short getKeyLength() {
		return NetUtil.readShort(header, KEYLEN_OFFSET);
	}

	private int getValueLength() {
		return NetUtil.readInt(header, VALUELEN_OFFSET);
	}

	public String getName() {
		if (smName == null) {
			return null;
		}

		return new String(smName);
	}

	public Object getKey() {
		if (key == null) {
			return null;
		}

		return new String(key);
	}

	public byte[] getValue() {
		return value;
	}

	/**
	 * 
	 * backup - dump the entry
	 */
	public boolean dumpEntry(Entry entry) {
		long accessTime = entry.lastAccessTime;
		byte[] keyBytes = ((String) entry.key).getBytes();
		byte[] contents = entry.contents;
		int contlen = (contents == null ? 0 : contents.length);

		if (keyBytes != null) {
			// A record is 8 bytes of access time, a 4-byte key length, the key, a 4-byte contents
			// length and the contents; e.g. a 3-byte key with 10 bytes of contents needs 29 bytes.
			int total = 8 + 4 + keyBytes.length + 4 + contlen;
			// Returns false without writing when the record would pass the end of value. value
			// must already be allocated, as setEmptyValue(byte[]) does.
			if ((total + valueLength) > (value.length)) {
				return false;
			}

			// write access time, key length, key, contents length and contents
			NetUtil.writeLong(value, valueLength, accessTime);
			valueLength += 8;
			NetUtil.writeInt(value, valueLength, keyBytes.length);
			valueLength += 4;
			System.arraycopy(keyBytes, 0, value, valueLength, keyBytes.length); 
			valueLength += keyBytes.length;
			if (contents != null) {
				NetUtil.writeInt(value, valueLength, contlen);
				valueLength += 4;
				System.arraycopy(contents, 0, value, valueLength, contlen);
				valueLength += contlen;
			} else {
				// Null contents are written as length 0, which getEntryList reads back as null
				// contents.
				NetUtil.writeInt(value, valueLength, 0);
				valueLength += 4;
			}
			// The header length follows each record, so the packet is sendable between calls.
			NetUtil.writeInt(header, VALUELEN_OFFSET, valueLength);
			return true;
		}
		return true;

	}

	/**
	 * @return vector of restored session entry(element:access time, key,
	 *         contents)
	 */
	public Vector getEntryList() {
		// The first int of value is the record count, as written by setEmptyValue or
		// setValueIndex.
		if (value == null || value.length < 4)
			return new Vector();

		int size = NetUtil.readInt(value, 0);
		int bufcnt = 4;

		if (size <= 0) {
			return new Vector();
		}

		// add entry
		Vector list = new Vector(Math.min(size, (value.length - 4) / 16));

		// Stops at the first record that would read past value and returns only complete records.
		// The capacity above allows at most one record per 16 bytes, so a large claimed count does
		// not force a large allocation.
		for (int i = 0; i < size; i++) {
			if (value.length - bufcnt < 16) {
				break;
			}

			// restore access time
			long accessTime = NetUtil.readLong(value, bufcnt);
			bufcnt += 8;

			// restore key
			int keylen = NetUtil.readInt(value, bufcnt);
			bufcnt += 4;

			// keylen must leave room for the 4-byte contents length that follows.
			if (keylen < 0 || keylen > value.length - bufcnt - 4) {
				break;
			}

			byte[] keyBytes = new byte[keylen];
			System.arraycopy(value, bufcnt, keyBytes, 0, keylen);
			bufcnt += keylen;

			// restore contents
			int contlen = NetUtil.readInt(value, bufcnt);
			bufcnt += 4;

			byte[] cont = null;
			// A negative contlen passes this check and is read back as null contents, with no
			// bytes skipped.
			if (contlen > value.length - bufcnt) {
				break;
			}
			if (contlen > 0) {
				cont = new byte[contlen];
				System.arraycopy(value, bufcnt, cont, 0, contlen);
				bufcnt += contlen;
			}

			Entry entry = new Entry(new String(keyBytes), cont, accessTime);

			list.add(entry);
		}

		return list;
	}

	/**
	 * The entries a dump reply lists as not updated, in the getEntryList layout.
	 */
	public Vector getUpdateFailedList() {
		return getEntryList();
	}

	/**
	 * Bounds-checked write used for the leading count; it fails if value is absent or shorter than
	 * off + 4.
	 */
	private void writeValueInt(int off, int val) throws IOException {
		if (value == null) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session1._2000));
		}

		if (value.length < off + 4) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session1._2001));
		}

		NetUtil.writeInt(value, off, val);
	}

	private int readValueInt(int off) throws IOException {
		if (value == null) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session1._2000));
		}

		if (value.length < off + 4) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session1._2001));
		}

		return NetUtil.readInt(value, off);
	}

	/* peer communication method */
	/**
	 * 
	 * sending type of packet
	 */
	private static final int SEND_REQUEST		= 1;
	private static final int SEND_REPLY_REQUEST	= 2;
	private static final int SEND_REPLY_RESPONSE	= 3;

	public void send(SocketStream out) throws IOException {
		// Each send type asks the stream for a different buffer: a plain write, a write expecting
		// a reply, or a reply to a request.
		out.write(getByteBufferSessionMsg(out, SEND_REQUEST));
	}

	public void send(SocketStream out, ReplyListener reply) throws IOException {
		out.write(getByteBufferSessionMsg(out, SEND_REPLY_REQUEST), reply);
	}

	/**
	 * 
	 * session server(message receiver) send the response message
	 */
	public void sendReply(SocketStream out) throws IOException {
		out.writeReply(getByteBufferSessionMsg(out, SEND_REPLY_RESPONSE), null);
	}

	/**
	 * 
	 * transform byte message into byte buffer message
	 */
	private ByteBuffer getByteBufferSessionMsg(SocketStream out, int sendType) {
		ByteBuffer buffer = null;

		int smNameSize = 0;
		int keySize = 0;
		int valueSize = 0;

		if (smName != null) {
			// Name and key sizes come from the header, and the value size from valueLength; each
			// is clamped to its stored array.
			smNameSize = getNameLength();
			if (smNameSize > smName.length) {
				smNameSize = smName.length;
			}
		}
		if (key != null) {
			keySize = getKeyLength();
			if (keySize > key.length) {
				keySize = key.length;
			}
		}
		if (value != null) {
			valueSize = valueLength;
			if (valueSize > value.length) {
				valueSize = value.length;
			}
		}

		// e.g. a 4-byte name, 3-byte key and 29-byte value give 16 + 4 + 3 + 29 = 52.
		int totalSize = HEADER_SIZE + smNameSize + keySize + valueSize;
		
		switch (sendType) {
		case SEND_REQUEST:
			buffer = out.getByteBuffer(totalSize);
			break;
		case SEND_REPLY_REQUEST:
			buffer = out.getReqeustByteBuffer(totalSize);
			break;
		case SEND_REPLY_RESPONSE:
			buffer = out.getReplyByteBuffer(totalSize);
			break;
		default:
			// An unknown send type falls back to a plain buffer.
			buffer = out.getByteBuffer(totalSize);
			break;
		}

		// The order must match receive: header, name, key, value.
		buffer.put(header, 0, HEADER_SIZE);

		if (smNameSize > 0) {
			buffer.put(smName, 0, smNameSize);
		}

		if (keySize > 0) {
			buffer.put(key, 0, keySize);
		}

		if (valueSize > 0) {
			buffer.put(value, 0, valueSize);
		}

		return buffer;
	}

	/**
	 * 
	 * receive the message from the receiver
	 */
	public void receive(byte[] message) throws IOException {
		int offset = 0;

		// Each length is checked against the bytes left before copying, so a short or corrupt
		// message throws IOException rather than an array index error.
		checkLength(message, offset, HEADER_SIZE);
		System.arraycopy(message, offset, header, 0, HEADER_SIZE);
		offset += HEADER_SIZE;

		short magic = getMagic();

		if (magic != MAGIC_NUMBER) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session1._2002, String.valueOf(magic)));
		}

		short namelen = getNameLength();

		// A zero or negative header length means the field is absent.
		if (namelen > 0) {
			checkLength(message, offset, namelen);
			smName = new byte[namelen];
			System.arraycopy(message, offset , smName, 0, namelen);
			offset += namelen;
		} else {
			smName = null;
		}

		short keylen = getKeyLength();

		if (keylen > 0) {
			checkLength(message, offset, keylen);
			key = new byte[keylen];
			System.arraycopy(message, offset, key, 0, keylen);
			offset += keylen;
		} else {
			key = null;
		}

		int valuelen = getValueLength();

		if (valuelen > 0) {
			checkLength(message, offset, valuelen);
			value = new byte[valuelen];
			System.arraycopy(message, offset, value, 0, valuelen);
			offset += valuelen;
		} else {
			value = null;
		}
	}

	private static void checkLength(byte[] message, int offset, int len) throws IOException {
		// Comparing against message.length - offset avoids the overflow that offset + len could
		// reach.
		if (message == null || len < 0 || len > message.length - offset) {
			throw new IOException("Invalid packet length: " + len);
		}
	}

	public void setEmptyValue(byte[] buffer) {
		// Leaves the value holding just a zero count with 4 bytes used, ready for dumpEntry to
		// append records. If the buffer is null or shorter than 4 bytes, the zero is not written,
		// but the length still becomes 4.
		setValue(buffer);
		try {
			writeValueInt(0, 0);
		} catch(IOException ignored) {
		}
		setValueLength(4);
	}

	/**
	 * Same as above, but keeps the current value buffer.
	 */
	public void setEmptyValue() {
		try {
			writeValueInt(0, 0);
		} catch(IOException ignored) {
		}
		setValueLength(4);
	}

	/**
	 * The leading int of value, which getEntryList reads as the record count.
	 */
	public int getValueIndex() throws IOException {
		return readValueInt(0);
	}

	public void setValueIndex(int index) throws IOException {
		writeValueInt(0, index);
	}
}
