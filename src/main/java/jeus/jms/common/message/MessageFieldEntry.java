/*
 * Holds one typed value of a message field and moves it to and from a DataOutput or DataInput as a
 * one-byte type code followed by the payload. Strings and byte arrays are written through
 * ProtocolUtil. An entry is built either directly from a code and a value, or by reading a stream,
 * and unmarshal must see bytes in the order marshal wrote them. The typed getters apply conversion
 * rules: a value can be read as its own type, as a wider numeric type, or parsed from a string,
 * and other pairings raise MessageFormatException. Byte arrays are handed out as copies unless the
 * caller asks otherwise.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

import jeus.jms.common.util.ProtocolUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JMS;

/**
 * Type codes: 1 int, 2 boolean, 3 byte, 4 float, 5 double, 6 string,
 * 7 long, 8 short, 9 char, 10 bytes.
 */
public class MessageFieldEntry
{
	/**
	 * Type code from the table above; it decides which cast marshal and each getter apply to
	 * value, so the two must agree.
	 */
	private byte type;
	/**
	 * Boxed value matching type, a String for code 6, or a byte[] for code 10.
	 */
	private Object value;

	/**
	 * The constructor does not check that the value's class matches type; a mismatch shows up
	 * later as a ClassCastException in marshal or a getter.
	 */
	MessageFieldEntry(byte type, Object value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Fills type and value from the stream in the layout that marshal writes.
	 */
	MessageFieldEntry(DataInput in) throws IOException {
		this.unmarshal(in);
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Writes the type byte first so unmarshal can pick the reader; for example, an Integer 5 with
	 * code 1 becomes byte 1 followed by the four bytes of int 5.
	 */
	void marshal(DataOutput out) throws IOException {
		out.writeByte(type);

		switch (type) {
		case 2:
			out.writeBoolean(((Boolean) value).booleanValue());
			break;
		case 3:
			out.writeByte(((Byte) value).byteValue());
			break;
		case 8:
			out.writeShort(((Short) value).shortValue());
			break;
		case 1:
			out.writeInt(((Integer) value).intValue());
			break;
		case 7:
			out.writeLong(((Long) value).longValue());
			break;
		case 4:
			out.writeFloat(((Float) value).floatValue());
			break;
		case 5:
			out.writeDouble(((Double) value).doubleValue());
			break;
		case 9:
			out.writeChar(((Character) value).charValue());
			break;
		case 6:
			ProtocolUtil.writeString((String) value, out);
			break;
		case 10:
			ProtocolUtil.writeBytes((byte[]) value, out);
			break;
		default:
			// Unknown codes fail here after the type byte has already been written to out.
			throw new IOException("invalid type " + type);
		}
	}

	void unmarshal(DataInput in) throws IOException {
		// Reads the code first; an unknown code leaves type set to it and value unchanged before
		// the exception.
		type = in.readByte();

		switch (type) {
		case 2:
			value = new Boolean(in.readBoolean());
			break;
		case 3:
			value = new Byte(in.readByte());
			break;
		case 8:
			value = new Short(in.readShort());
			break;
		case 1:
			value = new Integer(in.readInt());
			break;
		case 7:
			value = new Long(in.readLong());
			break;
		case 4:
			value = new Float(in.readFloat());
			break;
		case 5:
			value = new Double(in.readDouble());
			break;
		case 9:
			value = new Character(in.readChar());
			break;
		case 6:
			value = ProtocolUtil.readString(in);
			break;
		case 10:
			value = ProtocolUtil.readBytes(in);
			break;
		default:
			throw new IOException("invalid type " + type +" is contained in stream");
		}
	}

    /**
     * Accepts a Boolean or a String; a string gives true only for "true" ignoring case, so "yes"
     * gives false.
     */
    public boolean getBoolean() throws JMSException {
        if (value == null)
            return new Boolean(null).booleanValue();
        switch (type) {
        case 2:
            return ((Boolean) value).booleanValue();
        case 6:
            return new Boolean((String) value).booleanValue();
        default:
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Only a Byte or a String is accepted; a String such as "300" is out of byte range, and
     * Byte.valueOf throws NumberFormatException rather than MessageFormatException.
     */
    public byte getByte() throws JMSException {
        if (value == null)
            return Byte.valueOf(null).byteValue();
        switch (type) {
        case 3:
            return ((Byte) value).byteValue();
        case 6:
            return Byte.valueOf((String) value).byteValue();
        default:
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Widens from Byte, so Byte 7 returns short 7; narrowing from Integer or Long is refused.
     */
    public short getShort() throws JMSException {
        if (value == null)
            return Short.valueOf(null).shortValue();
        switch (type) {
        case 3:
            return ((Byte) value).shortValue();
        case 6:
            return Short.valueOf((String) value).shortValue();
        case 8:
            return ((Short) value).shortValue();
        default:
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Only code 9 converts; strings are not parsed into chars.
     */
    public char getChar() throws JMSException {
        if (type == 9) {
            return ((Character) value).charValue();
        } else {
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Byte, Short, Integer and parsed String are accepted; Long is refused.
     */
    public int getInt() throws JMSException {
        if (value == null)
            return Integer.valueOf(null).intValue();
        switch (type) {
        case 3:
            return ((Byte) value).intValue();
        case 6:
            return Integer.valueOf((String) value).intValue();
        case 8:
            return ((Short) value).intValue();
        case 1:
            return ((Integer) value).intValue();
        default:
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Accepts every integral code except char; a String "42" gives 42L.
     */
    public long getLong() throws JMSException {
        if (value == null)
            return Long.valueOf(null).longValue();
        switch (type) {
        case 3:
            return ((Byte) value).longValue();
        case 6:
            return Long.valueOf((String) value).longValue();
        case 8:
            return ((Short) value).longValue();
        case 1:
            return ((Integer) value).longValue();
        case 7:
            return ((Long) value).longValue();
        default:
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Only a Float or a parsed String is accepted; a Double is refused.
     */
    public float getFloat() throws JMSException {
        if (value == null)
            return Float.valueOf(null).floatValue();
        switch (type) {
        case 4:
            return ((Float) value).floatValue();
        case 6:
            return Float.valueOf((String) value).floatValue();
        default:
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Float widens to double, so 1.5f gives 1.5.
     */
    public double getDouble() throws JMSException {
        if (value == null)
            return Double.valueOf(null).doubleValue();
        switch (type) {
        case 4:
            return ((Float) value).doubleValue();
        case 5:
            return ((Double) value).doubleValue();
        case 6:
            return Double.valueOf((String) value).doubleValue();
        default:
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Code 10 is refused; every other code goes through toString, so a Character 'a' gives "a" and
     * a Long 3 gives "3".
     */
    public String getString() throws JMSException {
        switch (type) {
        case 6:
            return (String) value;
        case 10:
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        default:
            return value.toString();
        }
    }

    /**
     * Defaults to a copy, so callers cannot alter the stored array.
     */
    public byte[] getBytes() throws JMSException {
        return this.getBytes(true);
    }

    /**
     * With clone false, the stored array itself is returned, so writes through it change this
     * entry.
     */
    public byte[] getBytes(boolean clone) throws JMSException {
        if (type == 10) {
            return this._getBytes(clone);
        } else {
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Returns null for a null value; when clone is true it returns a new array of the same length,
     * so a 4-byte array gives a fresh 4-byte array.
     */
    private byte[] _getBytes(boolean clone) {
    	if (value == null) return null;
    	byte[] forOut = (byte[]) value;
        if(clone) {
			byte[] dup = new byte[forOut.length];
			System.arraycopy(forOut, 0, dup, 0, forOut.length);
			forOut = dup;
        }
        
        return forOut;
    }

    /**
     * Returns the boxed value as stored, except byte arrays, which are copied as in getBytes().
     */
    public Object getObject() throws JMSException {
        switch (type) {
        case 2:
            return (Boolean) value;
        case 3:
            return (Byte) value;
        case 8:
            return (Short) value;
        case 1:
            return (Integer) value;
        case 7:
            return (Long) value;
        case 4:
            return (Float) value;
        case 5:
            return (Double) value;
        case 6:
            return (String) value;
        case 9:
            return (Character) value;
        case 10:
            return _getBytes(true);
        default:
			throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4240));
        }
    }

    /**
     * Prints the code and the value, for example "1:5" for an Integer 5 with code 1; a byte[]
     * prints as its array identity, not its contents.
     */
    public String toString() {
    	return type+":"+value;
    }
}
