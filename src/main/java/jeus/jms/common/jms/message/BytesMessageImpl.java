/*
 * Implements a BytesMessage body: writes go through a DataOutputStream into an in-memory buffer,
 * and reads come back through a DataInputStream over a byte array snapshot held in data. reset,
 * getData, getBodyLength, cloning, DataIO serialization and the first read each copy the buffer
 * into data if it is still null. Write methods check isReadOnlyBody and read methods check
 * isWriteOnly. Both wrap stream IOExceptions in a JMSException with a linked cause. clearBody
 * discards the snapshot and the streams and starts a fresh buffer.
 */
package jeus.jms.common.jms.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

import jeus.jms.common.message.DataIO;
import jeus.util.ErrorMsgManager;

public class BytesMessageImpl extends MessageImpl implements BytesMessage, Cloneable{
	/**
	 * Transient write buffer and its data stream. reset sets both to null, and only clearBody
	 * recreates them.
	 */
	transient ByteArrayOutputStream output = new ByteArrayOutputStream();
	transient DataOutputStream out = new DataOutputStream(output);
	/**
	 * Created lazily by checkInputStream over data and then reused, so the read position carries
	 * across calls.
	 */
	transient ByteArrayInputStream input;
	transient DataInputStream in;
	/**
	 * Body snapshot taken from output when first needed. Reads, getData, getBodyLength and
	 * JwriteExternal all use it, and clearBody sets it back to null.
	 */
	byte[] data;

	/**
	 * The clone shares this message's data array by reference rather than copying it.
	 */
	public Object clone(){
		BytesMessageImpl msgClone=new BytesMessageImpl();
		setInnerData(msgClone);
		return msgClone;
	}

	public void setInnerData(BytesMessageImpl cloneObject){
	    // Freezing the buffer first lets the clone get the bytes written so far, even if this
	    // message was never reset.
	    if(this.data == null) data = output.toByteArray();
		cloneObject.data = this.data;
		super.setInnerData(cloneObject);
	}

	/**
	 * Body bytes follow the superclass fields, in the order JwriteExternal writes them.
	 */
	public void JreadExternal(DataIO dio) throws IOException{
		super.JreadExternal(dio);
		data = dio.getBytes();
	}

	public void JwriteExternal(DataIO dio) throws IOException{
		super.JwriteExternal(dio);
		// A message still being written is sent with its current buffer contents, which also
		// freezes data.
		if(data == null) data = output.toByteArray();
		dio.writeBytes(data);
	}

	public byte[] getData()throws JMSException{
	    if(data == null) data = output.toByteArray();
	    return data;
	}
	
	/**
	 * Replaces the snapshot directly. An input stream already created keeps reading the previous
	 * array until reset or clearBody drops it.
	 */
	public void setData(byte[] newData) throws JMSException{
	    data = newData;
	}

	/**
	 * Every typed read follows this pattern. checkInputStream refuses write-only messages and
	 * opens the stream. Running out of bytes becomes MessageEOFException, and any other
	 * IOException becomes a JMSException linked to its cause.
	 */
	public boolean readBoolean() throws JMSException {
		try {
			checkInputStream();
			return in.readBoolean();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public byte readByte() throws JMSException {
		try {
			checkInputStream();
			return in.readByte();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public short readShort() throws JMSException {
		try {
			checkInputStream();
			return in.readShort();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public char readChar() throws JMSException {
		try {
			checkInputStream();
			return in.readChar();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public int readInt() throws JMSException {
		try {
			checkInputStream();
			return in.readInt();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Needs eight bytes. After only writeInt(7) and reset, four bytes exist, so this throws
	 * MessageEOFException.
	 */
	public long readLong() throws JMSException {
		try {
			checkInputStream();
			return in.readLong();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public float readFloat() throws JMSException {
		try {
			checkInputStream();
			return in.readFloat();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));

		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public double readDouble() throws JMSException {
		try {
			checkInputStream();
			return in.readDouble();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * End of body is not an error here. InputStream.read returns -1 once every byte is consumed,
	 * and returns a short count for a partial tail: 10 bytes left and a 16-byte array give 10, and
	 * the next call gives -1.
	 */
	public int readBytes(byte[] value) throws JMSException {
		try {
			checkInputStream();
			return in.read(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Every write follows this pattern. checkOutputStream refuses a read-only body, the value goes
	 * to out in DataOutputStream's big-endian form, and an IOException is wrapped with a linked
	 * cause. releaseWriteOnlyMode runs only after the write succeeds.
	 */
	public void writeBoolean(boolean value) throws JMSException {
		try {
			checkOutputStream();
			out.writeBoolean(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeByte(byte value) throws JMSException {
		try {
			checkOutputStream();
			out.writeByte(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeShort(short value) throws JMSException {

		try {
			checkOutputStream();
			out.writeShort(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}

		releaseWriteOnlyMode();
	}

	public void writeChar(char value) throws JMSException {
		try {
			checkOutputStream();
			out.writeChar(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	/**
	 * Four bytes, high byte first: 258 is stored as 00 00 01 02.
	 */
	public void writeInt(int value) throws JMSException {
		try {
			checkOutputStream();
			out.writeInt(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeLong(long value) throws JMSException {
		try {
			checkOutputStream();
			out.writeLong(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeFloat(float value) throws JMSException {
		try {
			checkOutputStream();
			out.writeFloat(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeDouble(double value) throws JMSException {
		try {
			checkOutputStream();
			out.writeDouble(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	/**
	 * Raw bytes with no length prefix, so the reader must already know how many to read back.
	 */
	public void writeBytes(byte[] value) throws JMSException {
		try {
			checkOutputStream();
			out.write(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	/**
	 * Bounds are checked by the underlying stream, which throws IndexOutOfBoundsException rather
	 * than a JMSException when offset and length fall outside value.
	 */
	public void writeBytes(byte[] value, int offset, int length)
			throws JMSException {
		try {
			checkOutputStream();
			out.write(value, offset, length);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4222));
			temp.setLinkedException(ex);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	/**
	 * Dispatches on the boxed type to the matching write, so Integer 5 becomes writeInt(5). A
	 * String goes through writeUTF with its length prefix, and a byte[] is written raw. Any other
	 * type, such as a Date, fails with MessageFormatException.
	 */
	public void writeObject(Object value) throws JMSException {
		if (value == null)
			throw new NullPointerException(
					"null object in ByteMessageImpl.writeObject");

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
			writeUTF((String) value);
		else if (value instanceof byte[])
			writeBytes((byte[]) value);
		else
			throw new MessageFormatException("Invalid type");
	}

	/**
	 * Freezes the body: the buffer is copied into data if it has not been already, the write
	 * streams are discarded, and the body becomes read-only, so later writes throw
	 * MessageNotWriteableException. When data already existed, dropping input and in makes the
	 * next read start again from the first byte.
	 */
	public void reset() throws JMSException {
		if(data==null) data = output.toByteArray();
		else{
	         input = null;
	         in = null;
		}
		isReadOnlyBody = true;
		output = null;
		out = null;
		releaseWriteOnlyMode();
	}
	
	/**
	 * Drops the snapshot and the read streams so nothing from the previous body can be read. A new
	 * empty buffer takes the place of the old one.
	 */
	public void clearBody() throws JMSException {
	    data = null;
        input = null;
        in = null;
        output = new ByteArrayOutputStream();
        out = new DataOutputStream(output);
        super.clearBody();
	}

	/**
	 * Read guard. It refuses while the message is write-only. On the first read it snapshots the
	 * buffer into data if needed and opens a stream positioned at its start.
	 */
	private void checkInputStream() throws JMSException {
		if (isWriteOnly) {
			throw new MessageNotReadableException(
					ErrorMsgManager.getLocalizedString(4224));
		}

		if (input == null) {
		    if(data == null) data = output.toByteArray();
			input = new ByteArrayInputStream(data);
			in = new DataInputStream(input);
		}
	}

	/**
	 * Only checks isReadOnlyBody. reset both sets that flag and nulls out, so a write after reset
	 * stops here before touching the missing stream.
	 */
	private void checkOutputStream() throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(
					ErrorMsgManager.getLocalizedString(4225));
	}

	/**
	 * Returns a value from 0 to 255, so a stored byte of -1 reads back as 255.
	 */
	public int readUnsignedByte() throws JMSException {
		try {
			checkInputStream();
			return in.readUnsignedByte();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Returns a value from 0 to 65535, so a short written as -2 reads back as 65534.
	 */
	public int readUnsignedShort() throws JMSException {
		try {
			checkInputStream();
			return in.readUnsignedShort();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Expects the two-byte length prefix and modified UTF-8 that writeUTF produces: "ab" occupies
	 * four bytes, 00 02 61 62.
	 */
	public String readUTF() throws JMSException {
		try {
			checkInputStream();
			return in.readUTF();
		} catch (EOFException ex) {
			throw new MessageEOFException(
					ErrorMsgManager.getLocalizedString(4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * length must lie in 0..value.length, or IndexOutOfBoundsException is thrown before the stream
	 * is touched. A 4-byte array with length 6 throws, and with length 3 at most three bytes land
	 * in value[0..2].
	 */
	public int readBytes(byte[] value, int length) throws JMSException {
		if (length < 0 || length > value.length)
			throw new IndexOutOfBoundsException();

		try {
			checkInputStream();
			return in.read(value, 0, length);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * A string whose modified UTF-8 form exceeds 65535 bytes makes DataOutputStream throw
	 * UTFDataFormatException, which is wrapped here like any other IOException.
	 */
	public void writeUTF(String value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(
					ErrorMsgManager.getLocalizedString(4225));

		try {
			checkOutputStream();
			out.writeUTF(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(
					ErrorMsgManager.getLocalizedString(4231));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reports only the frozen snapshot, so a body still sitting in the write buffer shows as null.
	 */
	public String toString() {
		return "ByteMessage data :" + (data == null ? " null"
				: (" length " + data.length)) + ", " + super.toString();
	}    

	/**
	 * Freezes the buffer as a side effect, so the length counts the bytes written up to this call.
	 */
	public long getBodyLength() throws JMSException {
        if(data == null) data = output.toByteArray();
	    if(data == null) return 0;
	    return data.length;
    }
}
