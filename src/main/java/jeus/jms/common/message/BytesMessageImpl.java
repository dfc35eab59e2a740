package jeus.jms.common.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;

import jeus.jms.common.util.ProtocolUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_JMS;

public class BytesMessageImpl extends ClientMessage implements BytesMessage, Cloneable {
	private transient ByteArrayOutputStream output = new ByteArrayOutputStream();
	private transient DataOutputStream out = new DataOutputStream(output);
	private transient ByteArrayInputStream input;
	private transient DataInputStream in;

	private byte[] data;
	private byte[] oldData;

	public BytesMessageImpl() {
		// 'B': bytes message type
		super((byte) 66);
	}

	public BytesMessageImpl(MetaHeader metaHeader) {
		super(metaHeader);
	}
	
	@Override
	public Object clone() {
		BytesMessageImpl message = (BytesMessageImpl)getMessageClone();
		message.data = data==null?output.toByteArray():data;
		return message;
	}
	
	void marshal(DataOutput out) throws IOException {
		if(data==null)
			this.data = output.toByteArray();
		ProtocolUtil.writeBytes(data, out);
	}

	void unmarshal(DataInput in) throws IOException {
		data = ProtocolUtil.readBytes(in);
	}

	public  byte[] getData() {
		if(data==null)
			data = output.toByteArray();
		return data;
	}

	public void setData(byte[] newData) {
		this.data = newData;
	}

	/**
	 * Reads a <CODE>boolean</CODE> from the bytes message stream.
	 * 
	 * @return The <CODE>boolean</CODE> value read.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageEOFException
	 *                if an end of bytes stream has been reached.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public boolean readBoolean() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readBoolean();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reads a signed 8-bit value from the bytes message stream.
	 * 
	 * @return The next byte from the bytes message stream as a signed 8-bit
	 *         <CODE>byte</CODE>.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageEOFException
	 *                if an end of bytes stream has been reached.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public byte readByte() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readByte();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reads a signed two-byte integer value from the bytes message stream.
	 * 
	 * @return A signed 16-bit number.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageEOFException
	 *                if an end of bytes stream has been reached.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public short readShort() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readShort();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reads a Unicode character value from the bytes message stream.
	 * 
	 * @return A Unicode character
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageEOFException
	 *                if an end of bytes stream has been reached.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public char readChar() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readChar();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reads a signed 32-bit integer from the bytes message stream.
	 * 
	 * @return A signed 32-bit integer
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageEOFException
	 *                if an end of bytes stream has been reached.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public int readInt() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readInt();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reads a signed 64-bit integer from the bytes message stream.
	 * 
	 * @return A signed 64-bit integer
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageEOFException
	 *                if an end of bytes stream has been reached.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public long readLong() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readLong();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reads a <CODE>float</CODE> from the bytes message stream.
	 * 
	 * @return A <CODE>float</CODE> from the bytes message stream.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageEOFException
	 *                if an end of bytes stream has been reached.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public float readFloat() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readFloat();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reads a <CODE>double</CODE> from the bytes message stream.
	 * 
	 * @return A <CODE>double</CODE> value from the bytes message stream.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageEOFException
	 *                if an end of bytes stream has been reached.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public double readDouble() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readDouble();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reads a byte array from the bytes message stream.
	 * 
	 * <P>
	 * If the length of the array value is less than the length of the array, the
	 * only remaining bytes to the array are filled in. If the length of the array
	 * value is more than the length of the array argument, the additional bytes
	 * are ignored.
	 * 
	 * @param value
	 *          The buffer into which the data is read.
	 * 
	 * @return The total number of bytes read into the bytes array. If the length
	 *         of the array value is less than the length of the array, the number
	 *         returned, is only the remaining bytes to the array are filled in.
	 *         -1 is returned if the array value has no bytes.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public int readBytes(byte[] value) throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.read(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Writes a <CODE>boolean</CODE> to the bytes message stream as a 1-byte
	 * value.
	 * 
	 * @param value
	 *          The <CODE>boolean</CODE> value to be written.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeBoolean(boolean value) throws JMSException {
		checkWriteMode();
		try {
			checkOutputStream();
			out.writeBoolean(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Writes a signed <CODE>byte</CODE> to the bytes message stream as an 8-bit
	 * value.
	 * 
	 * @param value
	 *          The signed <CODE>byte</CODE> to be written.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeByte(byte value) throws JMSException {
		
		checkWriteMode();
		try {
			checkOutputStream();
			out.writeByte(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Writes a signed <CODE>short</CODE> to the bytes message stream as a
	 * signed 16-bit integer.
	 * 
	 * @param value
	 *          The <CODE>short</CODE> number to be written.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeShort(short value) throws JMSException {
		checkWriteMode();
		try {
			checkOutputStream();
			out.writeShort(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Writes a <CODE>char</CODE> to the byte message stream as a 16-bit
	 * Unicode character.
	 * 
	 * @param value
	 *          The signed <CODE>char</CODE> number to be written.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeChar(char value) throws JMSException {
		checkWriteMode();
		try {
			checkOutputStream();
			out.writeChar(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Writes an <CODE>int</CODE> to the byte message stream as a signed 32-bit
	 * integer.
	 * 
	 * @param value
	 *          The signed <CODE>int</CODE> number to be written.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeInt(int value) throws JMSException {
		checkWriteMode();
		try {
			
			checkOutputStream();
			out.writeInt(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Writes an <CODE>long</CODE> to the byte message stream as a signed 64-bit
	 * integer.
	 * 
	 * @param value
	 *          The signed <CODE>long</CODE> number to be written.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeLong(long value) throws JMSException {
		checkWriteMode();
		try {
			checkOutputStream();
			out.writeLong(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Writes a <CODE>float</CODE> to the bytes message stream as a
	 * single-precision <CODE>float</CODE> value.
	 * 
	 * @param value
	 *          The <CODE>float</CODE> number to be written.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeFloat(float value) throws JMSException {
		checkWriteMode();
		try {
			checkOutputStream();
			out.writeFloat(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Writes a <CODE>double</CODE> to the bytes message stream as a
	 * double-precision <CODE>double</CODE> value.
	 * 
	 * @param value
	 *          The <CODE>double</CODE> number to be written.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeDouble(double value) throws JMSException {
		checkWriteMode();
		try {
			checkOutputStream();
			out.writeDouble(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Writes a byte array to the bytes message stream.
	 * 
	 * @param value
	 *          The byte array to be written.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeBytes(byte[] value) throws JMSException {
		checkWriteMode();
		try {
			checkOutputStream();
			out.write(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Write a portion of a byte array to the byte message stream.
	 * 
	 * @param value
	 *          The byte array value to be written.
	 * @param offset
	 *          The initial offset within the byte array.
	 * @param length
	 *          The number of bytes to use.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 */
	public void writeBytes(byte[] value, int offset, int length) throws JMSException {
		checkWriteMode();
		try {
			checkOutputStream();
			out.write(value, offset, length);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4222));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	
	/**
	 * Writes a Java object to the bytes message stream.
	 * 
	 * Java objects for this method are limited as followings:
	 * Boolean, Byte, Character, Double, Float, Integer, Long, Short, String, byte[]
	 * 
	 * @param value
	 *          The Java object that must be a valid JMS value.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotWriteableException
	 *                if the message is in read-only mode.
	 * @exception MessageFormatException
	 *                if the object is in an invalid class.
	 * @exception NullPointerException
	 *                If argument is <CODE>null</CODE>.
	 */
	public void writeObject(Object value) throws JMSException {
		
		checkWriteMode();
		if (value == null) 
			throw new NullPointerException("null object in ByteMessageImpl.writeObject");
		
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
			writeUTF((String)value);
		else if (value instanceof byte[])		
			writeBytes((byte[])value);
		else
			throw new MessageFormatException("Invalid type");
	}

	/**
	 * Reset the message to the beginning and position of the read-only. This
	 * method can be called to re-read the message.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 */
	public void reset() throws JMSException {
		if (data == null) {
			data = output.toByteArray();
		} else {
			input = null;
			in = null;
		}
		
		setReadOnlyBody(true);
		
		output = null;
		out = null;
	}

	/**
	 * Clears out the message body. Clearing a message's body does not clear its
	 * header values or property entries.
	 */
	public void clearBody() {
		if (oldData == null)
			oldData = data;

		data = null;
		input = null;
		in = null;
		output = new ByteArrayOutputStream();
		out = new DataOutputStream(output);

		super.clearBody();
	}

	protected void recoverBody() {
		if (oldData != null) {
			this.data = oldData;
			oldData = null;
		}
	}

	private void checkInputStream() throws JMSException {
		checkReadMode();
		if (input == null) {
			if (data == null)
				data = output.toByteArray();
			input = new ByteArrayInputStream(data);
			in = new DataInputStream(input);
		}
	}
	
	public int readUnsignedByte() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readUnsignedByte();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public int readUnsignedShort() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readUnsignedShort();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public String readUTF() throws JMSException {
		checkReadMode();
		try {
			checkInputStream();
			return in.readUTF();
		} catch (EOFException ex) {
			throw new MessageEOFException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4220));
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Reads a portion of the bytes message stream.
	 * 
	 * <P>
	 * If the length of the array value is less than the length parameter, the
	 * remaining bytes to the array are filled in. If the length of the array
	 * value is more than the length parameter, the additional bytes are ignored.
	 * 
	 * @param value
	 *          The buffer into which the data is read.
	 * @param length
	 *          The number of bytes to read.
	 * 
	 * @return The total number of bytes read into the buffer. If the length of
	 *         the array value is less than length, the number returned is only
	 *         the remaining bytes to the array, are filled in. -1 is returned if
	 *         the array value has no bytes.
	 * 
	 * @exception JMSException if an internal error is occurred in JMSProvider.
	 * @exception MessageNotReadableException
	 *                if the message is in write-only mode.
	 */
	public int readBytes(byte[] value, int length) throws JMSException {
		checkReadMode();
		
		if ((length < 0) || (length > value.length))
			throw new IndexOutOfBoundsException();

		try {
			checkInputStream();
			return in.read(value, 0, length);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4221));
			temp.setLinkedException(ex);
			throw temp;
		}
	}
	
	public void writeUTF(String value) throws JMSException {
		checkWriteMode();
		try {
			checkOutputStream();
			out.writeUTF(value);
		} catch (IOException ex) {
			JMSException temp = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4231));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public long getBodyLength() throws JMSException {
		checkReadMode();
		return getEstimatedLength();
	}
	
	@Override
	public long getEstimatedLength() {
		if(data==null)
			data = output.toByteArray();
		
		if(data==null) 
			return 0L;
		else 
			return (long) data.length;
	}
	
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(super.toString());
		b.append(",");b.append("bytes=");
		b.append("{"); b.append(data==null?"null":(data.length + ":: " + Utility.getDump(data, 16))); b.append("}");
		return b.toString();
	}
}
