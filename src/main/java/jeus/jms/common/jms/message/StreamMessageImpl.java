/*
 * Implements a JMS stream message whose body is a sequence of typed fields, each stored as a
 * one-byte type tag followed by the value in DataOutputStream format in an in-memory buffer.
 * Writes append to out until the buffer is captured into the byte array data. That capture happens
 * on the first read, on reset, on JwriteExternal, getData or setInnerData, and only while data is
 * null. Reads wrap data in a DataInputStream on demand, check each tag and convert where the
 * switch allows. Most failures rewind to a mark taken before the tag. readBytes keeps a
 * remaining-byte count across calls so one byte-array field can be read in chunks.
 */
package jeus.jms.common.jms.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;
import javax.jms.StreamMessage;

import jeus.jms.common.message.DataIO;
import jeus.util.ErrorMsgManager;

public class StreamMessageImpl extends MessageImpl implements StreamMessage,
		Cloneable {
	/**
	 * Write buffer and its writer; every writeXXX appends a tag and value here.
	 */
	transient ByteArrayOutputStream output;
	transient DataOutputStream out;
	/**
	 * Read side over data, built on the first read or by reset, and null again after clearBody.
	 */
	transient ByteArrayInputStream input;
	transient DataInputStream in;
	/**
	 * True once readBytes has used up a byte-array field, so a following readBytes on a non-array
	 * field returns -1 instead of throwing; any other readXXX clears it in checkInputStream.
	 */
	private transient boolean isReadBytesBefore = false;

	/**
	 * Captured body. It is rebuilt from output only while it is null, so writes made after a
	 * capture are not in it.
	 */
	byte[] data;
	/**
	 * While non-null, checkInputStream rejects every read except readBytes; clearBody sets it back
	 * to null.
	 */
	transient byte[] remainedByteArray;
	/**
	 * first_time_readBytes is true when the next readBytes must read a new tag and length prefix;
	 * available_bytes counts the bytes of the current array field not yet returned.
	 */
	private boolean first_time_readBytes;
	private int available_bytes;

	public StreamMessageImpl() {
		this.output = new ByteArrayOutputStream();
		this.out = new DataOutputStream(this.output);
		this.first_time_readBytes = true;
	}

	/**
	 * Builds a fresh message and lets setInnerData fill in the body and the inherited state.
	 */
	public Object clone() {
		StreamMessageImpl msgClone = new StreamMessageImpl();
		setInnerData(msgClone);
		return msgClone;
	}

	/**
	 * Captures the buffer if needed, then gives the clone the same data array reference and the
	 * same out writer. The clone's input stays null, so its reads start at the first field.
	 */
	public void setInnerData(StreamMessageImpl cloneObject) {
		try {
			if (data == null) {
				out.flush();
				data = output.toByteArray();
			}
			cloneObject.data = data;
			cloneObject.out = out;
		} catch (Exception e) {
			// Reached when flushing fails: data stays null and the clone gets this message's
			// output buffer instead.
			cloneObject.output = output;
		}
		super.setInnerData(cloneObject);
	}

	public void JreadExternal(DataIO dio) throws IOException {
		// Inherited fields come first and the body bytes second, the same order JwriteExternal
		// writes them.
		super.JreadExternal(dio);
		data = dio.getBytes();
	}

	public void JwriteExternal(DataIO dio) throws IOException {
		super.JwriteExternal(dio);
		// Pending writes are captured first so the serialized bytes match what a reader of this
		// message would get.
		if (data == null) {
			out.flush();
			data = output.toByteArray();
		}
		dio.writeBytes(data);
	}

	/**
	 * Returns the field itself, capturing the write buffer first if nothing has been captured yet.
	 */
	public byte[] getData() throws JMSException {
		if (data == null) {
			try {
				out.flush();
			} catch (IOException e) // should not reach here
			{
				throw new JMSException("Error while flushing");
			}
			data = output.toByteArray();
		}

		return data;
	}

	public void setData(byte[] newData) throws JMSException {
		// Only the array is replaced: an input stream already built over the old array keeps
		// reading it until reset or clearBody.
		data = newData;
	}

	/**
	 * Method for Object readXXX
	 * Type tags: 1 boolean, 2 byte, 3 char, 4 double, 5 float, 6 int,
	 * 7 long, 8 short, 9 string, 10 byte array.
	 */
	public boolean readBoolean() throws JMSException {
		boolean ret = false;
		try {
			checkInputStream(false);
			// Marks the spot before the tag. DataInputStream passes the mark to the
			// ByteArrayInputStream, which is what input.reset() returns to, so after a failure the
			// same field can be read again with another readXXX.
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			case 1: // boolean
				ret = in.readBoolean();
				break;
			case 9: // string
				// A string tag is followed by a presence byte (0 for null, as written by
				// writeString). A null string cannot convert, so NullPointerException propagates
				// and the stream is not rewound.
				if (in.readByte() == 0) {
					throw new NullPointerException(
							"Null while reading readBoolean");
				}
				String s = in.readUTF();
				// Boolean.valueOf gives true for "true" in any letter case and false for every
				// other string.
				ret = Boolean.valueOf(s).booleanValue();
				break;
			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (NumberFormatException nfe) {
			try {
				in.reset();
			} catch (Exception e) {
			}
			throw nfe;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			// Other I/O failures rewind to the mark and carry the cause as the linked exception.
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			// Type mismatches and mode errors rewind too; input can still be null if
			// checkInputStream threw before building it.
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public byte readByte() throws JMSException {
		byte ret = (byte) 0;
		try {
			checkInputStream(false);
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			case 2: // byte
				ret = in.readByte();
				break;
			case 9: // string
				if (in.readByte() == 0) {
					throw new NullPointerException(
							"Null while reading readByte");
				}
				String s = in.readUTF();
				// Byte.valueOf parses decimal text; "300" or "abc" throws NumberFormatException,
				// which rewinds and propagates unchanged.
				ret = Byte.valueOf(s).byteValue();
				break;
			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (NumberFormatException nfe) {
			try {
				in.reset();
			} catch (Exception e) {
			}
			throw nfe;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public short readShort() throws JMSException {
		short ret = (short) 0;
		try {
			checkInputStream(false);
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			// A byte field widens to short; no other numeric tag is accepted.
			case 2: // byte
				ret = (short) in.readByte();
				break;
			case 8: // short
				ret = in.readShort();
				break;
			case 9: // string
				if (in.readByte() == 0) {
					throw new NullPointerException(
							"Null while reading readShort");
				}
				String s = in.readUTF();
				ret = Short.valueOf(s).shortValue();
				break;
			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (NumberFormatException nfe) {
			try {
				in.reset();
			} catch (Exception e) {
			}
			throw nfe;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public char readChar() throws JMSException {
		char ret = (char) 0;
		try {
			checkInputStream(false);
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			// Only a char field yields a value here.
			case 3: // char
				ret = in.readChar();
				break;
			case 9: // string
				if (in.readByte() == 0) {
					throw new NullPointerException(
							"Null while reading readChar");
				}
			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public int readInt() throws JMSException {
		int ret = 0;
		try {
			checkInputStream(false);
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			// Byte and short fields widen to int; long, float and double tags fall to the default
			// branch.
			case 2: // byte
				ret = in.readByte();
				break;
			case 8: // short
				ret = in.readShort();
				break;
			case 6: // int
				ret = in.readInt();
				break;
			case 9: // string
				if (in.readByte() == 0) {
					throw new NullPointerException(
							"Null while reading readInt");
				}
				String s = in.readUTF();
				// Integer.valueOf("12") gives 12; non-numeric or out-of-range text throws
				// NumberFormatException.
				ret = Integer.valueOf(s).intValue();
				break;
			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (NumberFormatException nfe) {
			try {
				in.reset();
			} catch (Exception e) {
			}
			throw nfe;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public long readLong() throws JMSException {
		long ret = 0;
		try {
			checkInputStream(false);
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			// Every integral tag except char widens to long.
			case 2: // byte
				ret = (long) in.readByte();
				break;
			case 8: // short
				ret = (long) in.readShort();
				break;
			case 6: // int
				ret = (long) in.readInt();
				break;
			case 7: // long
				ret = (long) in.readLong();
				break;
			case 9: // string
				if (in.readByte() == 0) {
					throw new NullPointerException(
							"Null while reading readLong");
				}
				String s = in.readUTF();
				ret = Long.valueOf(s).longValue();
				break;
			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (NumberFormatException nfe) {
			try {
				in.reset();
			} catch (Exception e) {
			}
			throw nfe;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public float readFloat() throws JMSException {
		float ret = (float) 0.0;
		try {
			checkInputStream(false);
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			// Only float or string: a double field is rejected, not narrowed.
			case 5: // float
				ret = in.readFloat();
				break;
			case 9: // string
				if (in.readByte() == 0) {
					throw new NullPointerException(
							"Null while reading readFloat");
				}
				String s = in.readUTF();
				ret = Float.valueOf(s).floatValue();
				break;

			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (NumberFormatException nfe) {
			try {
				in.reset();
			} catch (Exception e) {
			}
			throw nfe;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public double readDouble() throws JMSException {
		double ret = (double) 0.0;
		try {
			checkInputStream(false);
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			case 5: // float
				// A float field widens exactly, so 0.1f reads as 0.10000000149011612.
				ret = (double) in.readFloat();
				break;
			case 4: // double
				ret = in.readDouble();
				break;
			case 9: // string
				if (in.readByte() == 0) {
					throw new NullPointerException(
							"Null while reading readDouble");
				}
				String s = in.readUTF();
				ret = Double.valueOf(s).doubleValue();
				break;

			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (NumberFormatException nfe) {
			try {
				in.reset();
			} catch (Exception e) {
			}
			throw nfe;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public String readString() throws JMSException {
		String ret = null;
		try {
			checkInputStream(false);
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			case 1: // boolean
				// Each primitive tag converts through String.valueOf; an int field 42 gives "42".
				ret = String.valueOf(in.readBoolean());
				break;
			case 2: // byte
				ret = String.valueOf(in.readByte());
				break;
			case 8: // short
				ret = String.valueOf(in.readShort());
				break;
			case 3: // char
				ret = String.valueOf(in.readChar());
				break;
			case 6: // int
				ret = String.valueOf(in.readInt());
				break;
			case 7: // long
				ret = String.valueOf(in.readLong());
				break;
			case 5: // float
				ret = String.valueOf(in.readFloat());
				break;
			case 4: // double
				ret = String.valueOf(in.readDouble());
				break;
			case 9: // string
				// Presence byte 0 yields null, matching writeString(null); byte-array fields fall
				// to the default branch.
				if (in.readByte() != 0)
					return in.readUTF();
				else
					return (String) null;
			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public int readBytes(byte value[]) throws JMSException {
		int ret = -1;
		try {
			// Passing true keeps isReadBytesBefore and skips the remainedByteArray check that
			// blocks other reads.
			checkInputStream(true);
			byte type = 10;

			// The tag and length are read only at the start of a field; mid-way through a chunked
			// read the stream already sits on payload bytes.
			if (first_time_readBytes == true) {
				in.mark(4);
				type = in.readByte();

				if (type != 10) {
					// Not a byte array, so rewind to leave the field readable. Right after a fully
					// read array this reports -1, the end of that array; otherwise it is a type
					// error.
					in.reset();

					if (isReadBytesBefore)
						return -1;
					else
						throw new MessageFormatException(
								"type conversion is invalid");
				}

				// Length prefix written by writeBytes.
				available_bytes = in.readInt();
			}

			isReadBytesBefore = true;

			// An empty array returns 0 and leaves first_time_readBytes true, so the next call
			// moves on to the next field.
			if (first_time_readBytes == true && available_bytes == 0)
				return 0;
			else if (first_time_readBytes == false && available_bytes == 0)
				return -1;

			// If the buffer holds the rest, read it all and get ready for the next field;
			// otherwise fill the buffer and keep the remainder. Example: a 10-byte field read into
			// a 4-byte buffer returns 4, 4, then 2, with available_bytes at 6, 2, then 0.
			if (value.length >= available_bytes) {
				ret = in.read(value, 0, available_bytes);
				available_bytes = 0;
				first_time_readBytes = true;
			} else if (value.length < available_bytes) {
				ret = in.read(value, 0, value.length);
				available_bytes = available_bytes - value.length;
				first_time_readBytes = false;
			}
			return ret;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		} catch (JMSException e) {
			if (input != null)
				input.reset();
			throw e;
		}
	}

	public Object readObject() throws JMSException {
		Object ret = null;
		try {
			// Returns each value boxed in its own wrapper type with no conversion; strings come
			// back as String and byte arrays as byte[].
			checkInputStream(false);
			in.mark(4);
			byte type = in.readByte();

			switch (type) {
			case 2: // byte
				ret = new Byte(in.readByte());
				break;
			case 1: // boolean
				ret = new Boolean(in.readBoolean());
				break;
			case 8: // short
				ret = new Short(in.readShort());
				break;
			case 3: // char
				ret = new Character(in.readChar());
				break;
			case 6: // int
				ret = new Integer(in.readInt());
				break;
			case 7: // long
				ret = new Long(in.readLong());
				break;
			case 5: // float
				ret = new Float(in.readFloat());
				break;
			case 4: // double
				ret = new Double(in.readDouble());
				break;
			case 9: // string
				if (in.readByte() == 0)
					return (Object) null;
				else
					return (Object) in.readUTF();
			case 10: // byte array
				int length = in.readInt();
				// A negative length, or one larger than the bytes left, becomes
				// MessageEOFException before any array is allocated.
				if (length < 0 || length > in.available()) {
					throw new EOFException();
				}
				// This local array shadows the field data; the message body itself is unchanged.
				byte data[] = new byte[length];
				in.read(data, 0, length);
				return (Object) data;
			default:
				throw new MessageFormatException(
						"type conversion is invalid");
			}
			return ret;
		} catch (NumberFormatException nfe) {
			try {
				in.reset();
			} catch (Exception e) {
			}
			throw nfe;
		} catch (EOFException e) {
			throw new MessageEOFException(ErrorMsgManager
					.getLocalizedString(4220));
		} catch (IOException e) {
			input.reset();
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4221));
			temp.setLinkedException(e);
			throw temp;
		}
	}

	/**
	 * Method for Object writeXXX
	 */
	public void writeBoolean(boolean value) throws JMSException {
		try {
			// Each writer checks writability first, then writes the tag that the readXXX switches
			// expect, then the value.
			checkOutputStream();

			out.writeByte(1);
			out.writeBoolean(value);
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		// Runs only after a completed write; an IOException skips it.
		releaseWriteOnlyMode();
	}

	public void writeByte(byte value) throws JMSException {
		try {
			checkOutputStream();

			out.writeByte(2);
			out.writeByte(value);
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeShort(short value) throws JMSException {
		try {
			checkOutputStream();

			// Tag 8, accepted by readShort, readInt, readLong, readString and readObject.
			out.writeByte(8);
			out.writeShort(value);
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeChar(char value) throws JMSException {
		try {
			checkOutputStream();

			// Tag 3; only readChar, readString and readObject accept it.
			out.writeByte(3);
			out.writeChar(value);
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeInt(int value) throws JMSException {
		try {
			checkOutputStream();

			// Tag 6 followed by four big-endian bytes, so 258 is stored as 06 00 00 01 02.
			out.writeByte(6);
			out.writeInt(value);
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeLong(long value) throws JMSException {
		try {
			checkOutputStream();

			// Tag 7 with eight bytes; readLong, readString and readObject accept it.
			out.writeByte(7);
			out.writeLong(value);
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeFloat(float value) throws JMSException {
		try {
			checkOutputStream();

			// Tag 5; readFloat, readDouble, readString and readObject accept it.
			out.writeByte(5);
			out.writeFloat(value);
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeDouble(double value) throws JMSException {
		try {
			checkOutputStream();

			// Tag 4; readFloat rejects it.
			out.writeByte(4);
			out.writeDouble(value);
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeString(String value) throws JMSException {
		try {
			checkOutputStream();

			out.writeByte(9);
			// 0 marks a null string, 1 a present one
			if (value == null) {
				out.writeByte(0);
			} else {
				out.writeByte(1);
				// writeUTF adds a two-byte length and throws UTFDataFormatException, an
				// IOException, for text that encodes to more than 65535 bytes; that becomes a
				// JMSException here.
				out.writeUTF(value);
			}
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeBytes(byte value[]) throws JMSException {
		// A null array throws NullPointerException here, before any tag is written.
		writeBytes(value, 0, value.length);
	}

	public void writeBytes(byte value[], int offset, int length)
			throws JMSException {
		try {
			checkOutputStream();

			// Tag 10, then the length, then only the slice: offset 2 and length 3 of a 10-byte
			// array store the length 3 followed by 3 bytes.
			out.writeByte(10);
			out.writeInt(length);
			out.write(value, offset, length);
		} catch (IOException e) {
			JMSException temp = new JMSException(ErrorMsgManager
					.getLocalizedString(4222));
			temp.setLinkedException(e);
			throw temp;
		}
		releaseWriteOnlyMode();
	}

	public void writeObject(Object value) throws JMSException {
		// Checking writability first means a read-only message reports not-writeable even for an
		// unsupported type. Each branch delegates to the matching writer so the tags are the same,
		// and null is stored as a null string.
		checkOutputStream();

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
		else
			throw new MessageFormatException(ErrorMsgManager
					.getLocalizedString(4223));
		releaseWriteOnlyMode();
	}

	public void reset() throws JMSException {
		// Captures pending writes and rebuilds the read stream at the start of data, so reads
		// restart at the first field.
		if (data == null) {
			try {
				out.flush();
			} catch (IOException e) // should not reach here
			{
				throw new JMSException("Error while flushing");
			}
			data = output.toByteArray();
		}
		input = new ByteArrayInputStream(data);
		in = new DataInputStream(input);

		// Drops any partial byte-array read, and marking the body read-only makes later writes
		// throw.
		first_time_readBytes = true;
		isReadOnlyBody = true;
		releaseWriteOnlyMode();
	}

	public void clearBody() throws JMSException {
		// Drops the captured body and the read side and starts an empty buffer, then the inherited
		// clearBody runs.
		data = null;
		input = null;
		in = null;
		remainedByteArray = null;

		output = new ByteArrayOutputStream();
		out = new DataOutputStream(output);
		super.clearBody();
	}

	private void checkInputStream(boolean isReadByte) throws JMSException {
		// Reading needs both inherited flags: not write-only, and a read-only body.
		if (isWriteOnly)
			throw new MessageNotReadableException(
					"Not readable because no writeXXX method was not called");
		if (!isReadOnlyBody) {
			throw new MessageNotReadableException(
					ErrorMsgManager
							.getLocalizedString(4224));
		}
		// While remainedByteArray is set, only readBytes (isReadByte true) may go on.
		if (!isReadByte && remainedByteArray != null) {
			throw new MessageFormatException(
					ErrorMsgManager
							.getLocalizedString(4233));
		}
		// Any non-byte read ends the just-finished-array state, so a later readBytes on a
		// non-array field throws instead of returning -1.
		if (!isReadByte) {
			isReadBytesBefore = false;
		}

		// First read: build the stream over data, capturing the write buffer if nothing has been
		// captured yet.
		if (input == null) {
			if (data == null) {
				try {
					out.flush();
				} catch (IOException e) // should not reach here
				{
					throw new JMSException("Error while flushing");
				}
				data = output.toByteArray();
			}
			input = new ByteArrayInputStream(data);
			in = new DataInputStream(input);
		}
	}

	private void checkOutputStream() throws JMSException {
		// Writes are refused while isReadOnlyBody is set, as reset sets it.
		if (isReadOnlyBody) {
			throw new MessageNotWriteableException(
					ErrorMsgManager
							.getLocalizedString(4225));
		}
	}

	public String toString() {
		return new StringBuffer().append("StreamMessage ").append(
				super.toString()).toString();
	}
}
