/*
 * Encodes a stream message body as a run of fields, each a one-byte type tag followed by the
 * value, in a growable byte buffer. Write methods append to that buffer through a
 * DataOutputStream. reset() wraps the written bytes in a DataInputStream and marks the body
 * read-only, after which each typed read decodes one MessageFieldEntry. A conversion that fails
 * rewinds to the start of that field, so it can be read again with another method. A byte[] field
 * can be consumed over several readBytes calls, and the other reads are refused until that field
 * is drained. clearBody and recoverBody save and restore the encoded bytes.
 */
package jeus.jms.common.message;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.StreamMessage;

import jeus.jms.common.util.JMSByteArrayOutputStream;
import jeus.jms.common.util.ProtocolUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JMS;

public class StreamMessageImpl extends ClientMessage implements StreamMessage,
		Cloneable {

	/**
	 * getOffest gives the count of valid bytes, which can be below the backing array's length;
	 * every reader of the buffer uses that count.
	 */
	private JMSByteArrayOutputStream bao;

	/**
	 * Writes into bao; it is rebuilt whenever bao is replaced.
	 */
	private transient DataOutputStream out;

	/**
	 * Set by reset() or clone(); reads before either find it unset.
	 */
	private transient DataInputStream in;

	/**
	 * Copy of the encoded bytes taken by the first clearBody; recoverBody restores from it.
	 */
	private transient byte[] oldData;

	/**
	 * The byte[] field that readBytes is part-way through, or null when none is in progress.
	 */
	private transient byte[] field;

	/**
	 * Number of bytes of field already handed out.
	 */
	private transient int offset;

	public StreamMessageImpl() {
		super((byte) 83);
		bao = new JMSByteArrayOutputStream(32);
		out = new DataOutputStream(bao);

	}

	public StreamMessageImpl(MetaHeader metaHeader) {
		// Leaves bao and both streams unset; unmarshal supplies bao.
		super(metaHeader);
	}

	public Object clone() {
		StreamMessageImpl message = (StreamMessageImpl) getMessageClone();
		// The copy gets its own copy of the written bytes and new streams over it, so its writes
		// and reads do not touch this message's buffer.
		message.bao = cloneData();
		message.in = new DataInputStream(new ByteArrayInputStream(
				message.bao.getBuf()));
		message.out = new DataOutputStream(message.bao);
		return message;
	}

	private JMSByteArrayOutputStream cloneData() {
		// Copies only the valid bytes. For example, a 32-byte buffer holding 10 written bytes
		// yields a 10-byte array with offset 10.
		byte[] data = bao.getBuf();
		int offset = bao.getOffest();
		byte[] clone = new byte[offset];
		System.arraycopy(data, 0, clone, 0, offset);
		return new JMSByteArrayOutputStream(clone, offset);
	}

	void marshal(DataOutput out) throws IOException {
		// Sends only the valid bytes, not the spare capacity.
		ProtocolUtil.writeBytes(bao.getBuf(), 0, bao.getOffest(), out);
	}

	void unmarshal(DataInput in) throws IOException {
		byte[] data = ProtocolUtil.readBytes(in);
		// The whole array counts as written, so a following reset() exposes all of it.
		bao = new JMSByteArrayOutputStream(data, data.length);
	}

	private MessageFieldEntry readEntry() throws JMSException {
		// The mark is taken before the field is parsed, so the error paths and the typed readers
		// can reset to the start of this field. The mark stays valid because ByteArrayInputStream
		// ignores the read limit.
		in.mark(0);
		try {
			return new MessageFieldEntry(in);
		} catch (EOFException ioe) {
			ioe.printStackTrace();
			try {
				in.reset();
			} catch (IOException ioe1) {
			}
			// Running out of data maps to MessageEOFException, while any other decode error maps
			// to MessageFormatException.
			JMSException ex = new MessageEOFException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4221));
			ex.setLinkedException(ioe);
			throw ex;
		} catch (IOException ioe) {
			try {
				in.reset();
			} catch (IOException ioe1) {
			}
			JMSException ex = new MessageFormatException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4221));
			ex.setLinkedException(ioe);
			throw ex;
		}
	}

	public boolean readBoolean() throws JMSException {
		// This pattern is shared by the typed readers: decode one entry, then convert it. On
		// NumberFormatException the stream is reset to the mark from readEntry, so the field stays
		// unread before the exception is rethrown.
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		try {
			return entry.getBoolean();
		} catch (NumberFormatException me) {
			try {
				in.reset();
			} catch (IOException ioe) {
			}
			throw me;
		}
	}

	public byte readByte() throws JMSException {
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		try {
			return entry.getByte();
		} catch (NumberFormatException me) {
			try {
				in.reset();
			} catch (IOException ioe) {
			}
			throw me;
		}
	}

	public short readShort() throws JMSException {
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		try {
			return entry.getShort();
		} catch (NumberFormatException me) {
			try {
				in.reset();
			} catch (IOException ioe) {
			}
			throw me;
		}
	}

	public char readChar() throws JMSException {
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		// This check comes before the try block, so a null field is not rewound before the
		// NullPointerException.
		if (entry.getValue() == null)
			throw new NullPointerException("null value poped up for char");
		try {
			return entry.getChar();
		} catch (NumberFormatException me) {
			try {
				in.reset();
			} catch (IOException ioe) {
			}
			throw me;
		}
	}

	public int readInt() throws JMSException {
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		try {
			return entry.getInt();
		} catch (NumberFormatException me) {
			try {
				in.reset();
			} catch (IOException ioe) {
			}
			throw me;
		}
	}

	public long readLong() throws JMSException {
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		try {
			return entry.getLong();
		} catch (NumberFormatException me) {
			try {
				in.reset();
			} catch (IOException ioe) {
			}
			throw me;
		}
	}

	public float readFloat() throws JMSException {
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		try {
			return entry.getFloat();
		} catch (NumberFormatException me) {
			try {
				in.reset();
			} catch (IOException ioe) {
			}
			throw me;
		}
	}

	public double readDouble() throws JMSException {
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		try {
			return entry.getDouble();
		} catch (NumberFormatException me) {
			try {
				in.reset();
			} catch (IOException ioe) {
			}
			throw me;
		}
	}

	public String readString() throws JMSException {
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		try {
			return entry.getString();
		} catch (NumberFormatException me) {
			try {
				in.reset();
			} catch (IOException ioe) {
			}
			throw me;
		}
	}

	public int readBytes(byte[] value) throws JMSException {
		// checkReadMode is used here instead of checkInputStream because continuing a partly read
		// byte[] field is exactly what is allowed.
		checkReadMode();
		if (field != null) {
			return _readBytes(value);
		}

		MessageFieldEntry entry = readEntry();
		// A null entry value yields -1, and an empty array yields 0 with no field left pending.
		field = entry.getBytes(false);

		if (field == null) {
			return -1;
		}
		if (field.length == 0) {
			field = null;
			return 0;
		}
		return _readBytes(value);
	}

	/**
	 * Copies min(remaining, value.length) bytes. A short copy means the field is finished;
	 * otherwise offset advances. For example, a 10-byte field read into a 4-byte buffer returns 4,
	 * 4, then 2, and the last call clears the state. An 8-byte field returns 4 and 4, then 0 on
	 * the third call, which also clears it.
	 */
	private int _readBytes(byte[] value) {
		// Moving the mark past the byte[] entry keeps a later reset from stepping back into this
		// field.
		in.mark(0);
		int remain = field.length - offset;
		int length = Math.min(remain, value.length);
		System.arraycopy(field, offset, value, 0, length);
		if (length < value.length) {
			offset = 0;
			field = null;
		} else {
			offset += length;
		}
		return length;
	}

	public Object readObject() throws JMSException {
		checkInputStream();
		MessageFieldEntry entry = readEntry();
		return entry.getObject();
	}

	public void writeBoolean(boolean value) throws JMSException {
		// This pattern is shared by the writers: check write mode, write the type tag, then write
		// the value. Any IOException is wrapped as a JMSException with the cause linked.
		checkWriteMode();
		try {
			out.writeByte(2);
			out.writeBoolean(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeByte(byte value) throws JMSException {
		checkWriteMode();
		try {
			out.writeByte(3);
			out.writeByte(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeShort(short value) throws JMSException {
		checkWriteMode();
		try {
			out.writeByte(8);
			out.writeShort(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeChar(char value) throws JMSException {
		checkWriteMode();
		try {
			out.writeByte(9);
			out.writeChar(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeInt(int value) throws JMSException {
		checkWriteMode();
		try {
			out.writeByte(1);
			out.writeInt(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeLong(long value) throws JMSException {
		checkWriteMode();
		try {
			out.writeByte(7);
			out.writeLong(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeFloat(float value) throws JMSException {
		checkWriteMode();
		try {
			out.writeByte(4);
			out.writeFloat(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeDouble(double value) throws JMSException {
		checkWriteMode();
		try {
			out.writeByte(5);
			out.writeDouble(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeString(String value) throws JMSException {
		checkWriteMode();
		try {
			out.writeByte(6);
			ProtocolUtil.writeString(value, out);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeBytes(byte[] value) throws JMSException {
		// A null array throws NullPointerException here, before any mode check.
		writeBytes(value, 0, value.length);
	}

	public void writeBytes(byte[] value, int offset, int length)
			throws JMSException {
		checkWriteMode();
		try {
			out.writeByte(10);
			ProtocolUtil.writeBytes(value, offset, length, out);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public void writeObject(Object value) throws JMSException {
		// Each supported wrapper type goes to its typed writer. null is written as a null string,
		// and any other type is rejected with MessageFormatException.
		checkWriteMode();
		if (value instanceof Boolean)
			writeBoolean(((Boolean) value).booleanValue());
		else if (value instanceof Byte)
			writeByte(((Byte) value).byteValue());
		else if (value instanceof Character)
			writeChar(((Character) value).charValue());
		else if (value instanceof Double)
			writeDouble(((Double) value).doubleValue());
		else if (value instanceof Float)
			writeFloat(((Float) value).floatValue());
		else if (value instanceof Integer)
			writeInt(((Integer) value).intValue());
		else if (value instanceof Long)
			writeLong(((Long) value).longValue());
		else if (value instanceof Short)
			writeShort(((Short) value).shortValue());
		else if (value instanceof String)
			writeString((String) value);
		else if (value instanceof byte[])
			writeBytes((byte[]) value);
		else if (value == null)
			writeString((String) null);
		else {
			throw new MessageFormatException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4223));
		}
	}

	public void reset() {
		in = new DataInputStream(new ByteArrayInputStream(bao.getBuf(), 0,
				bao.getOffest()));
		field = null;
		offset = 0;
		setReadOnlyBody(true);
	}

	public void clearBody() {
		// Only the first clear saves the bytes, so a second clear cannot replace the saved body
		// with an empty one.
		if (oldData == null)
			oldData = bao.toByteArray();
		bao = new JMSByteArrayOutputStream(32);
		out = new DataOutputStream(bao);
		super.clearBody();
	}

	protected void recoverBody() {
		if (oldData != null) {
			// The restored buffer starts full, with the saved length as its offset, and a fresh
			// output stream is placed over it.
			bao = new JMSByteArrayOutputStream(oldData, oldData.length);
			out = new DataOutputStream(bao);
			oldData = null;
		}
	}

	private void checkInputStream() throws JMSException {
		checkReadMode();
		// Typed reads are refused while a byte[] field has unread bytes. A field whose offset
		// equals its length passes, so no byte[] data is skipped.
		if (field != null && field.length > offset) {
			throw new MessageFormatException(
					"current byte[] field is still remaining");
		}
	}

	public String toString() {
		return new StringBuffer().append("StreamMessage ").append(
				super.toString()).toString();
	}

}
