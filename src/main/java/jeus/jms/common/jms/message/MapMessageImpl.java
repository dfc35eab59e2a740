/*
 * Holds a map message body as a HashMap from item names to boxed primitives, Strings or byte
 * arrays. Every setter first refuses a read-only body and a null name, then stores its own copy of
 * the value. Getters look the name up and hand the stored value to MessageConversion, which
 * applies the allowed type conversions. Byte arrays are copied on the way in and on the way out,
 * so callers never share the stored array. The map may become null through setMap or
 * deserialization; getters then fail in checkMapKey, while getMapNames replaces it with an empty
 * map.
 */
package jeus.jms.common.jms.message;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageNotWriteableException;

import jeus.jms.common.message.DataIO;
import jeus.jms.common.util.EnumerationSet;
import jeus.util.ErrorMsgManager;

public class MapMessageImpl extends MessageImpl implements MapMessage, Cloneable {
	/**
	 * Values are only the types setObject accepts, or null; a null value still counts as a present
	 * key.
	 */
	HashMap map = new HashMap();

	public Object clone() {
		// Starts from an empty instance; setInnerData then fills in both the map and the
		// superclass state.
		MapMessageImpl msgClone = new MapMessageImpl();
		setInnerData(msgClone);
		return msgClone;
	}

	public void setInnerData(MapMessageImpl cloneObject) {
		// The clone gets its own copy of the HashMap, so a put or clear on one message is not
		// visible in the other.
		cloneObject.map = (map == null) ? null : new HashMap(map);
		super.setInnerData(cloneObject);
	}

	public void JreadExternal(DataIO dio) throws IOException {
		// The superclass fields are read before the map, matching the order JwriteExternal writes
		// them; changing one side alone breaks deserialization.
		super.JreadExternal(dio);
		map = (HashMap)dio.getObject();
	}

	public void JwriteExternal(DataIO dio) throws IOException {
		super.JwriteExternal(dio);
		try {
			dio.writeObject(map);
		} catch (JMSException e) {
			// Only the message text of the JMSException carries over into the IOException.
			throw new IOException(e.getMessage());
		}
	}

	public HashMap getMap() throws JMSException {
		// Returns the live map, so changes made through it skip the read-only and null-name checks
		// the setters apply.
		return map;
	}

	public void setMap(HashMap newMap) throws JMSException {
		// Accepts null; afterwards every typed getter fails in checkMapKey until a map is set
		// again.
		map = newMap;
	}

	private void checkMapKey(String name) throws JMSException {
		// Only checks that the map exists; a missing name is handled by each getter.
		if (map == null) { 
			JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4234, new String[]{"MapMessageImp", "map"}));
			throw ex;
		}
	}
	public boolean getBoolean(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		// A missing or null item yields false instead of an error, unlike the numeric getters.
		if (temp != null)
			return MessageConversion.getBoolean(temp);
		else
			return false;
	}

	public byte getByte(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		// Only a stored Byte or a String such as "12" converts; a stored Short or Integer raises
		// MessageFormatException.
		if (temp != null)
			return MessageConversion.getByte(temp);
		else {
			JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4235, new String[]{"MapMessageImp", name}));
			throw ex;
		}
	}

	public short getShort(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		if (temp != null)
			return MessageConversion.getShort(temp);
		else {
			JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4235, new String[]{"MapMessageImp", name}));
			throw ex;
		}
	}

	public char getChar(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		// A missing char has no default, so it is reported as a NullPointerException rather than a
		// JMSException.
		if (temp != null)
			return MessageConversion.getChar(temp);
		else {
			throw new NullPointerException(ErrorMsgManager.getLocalizedString(4235, new String[]{"MapMessageImp", name} ));
		}
	}

	public int getInt(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		if (temp != null)
			return MessageConversion.getInt(temp);
		else {
			JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4235, new String[]{"MapMessageImp", name}));
			throw ex;
		}
	}

	public long getLong(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		if (temp != null)
			return MessageConversion.getLong(temp);
		else {
			JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4235, new String[]{"MapMessageImp", name}));
			throw ex;
		}
	}

	public float getFloat(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		if (temp != null)
			return MessageConversion.getFloat(temp);
		else {
			JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4235, new String[]{"MapMessageImp", name}));
			throw ex;
		}
	}

	public double getDouble(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		if (temp != null)
			return MessageConversion.getDouble(temp);
		else {
			JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4235, new String[]{"MapMessageImp", name}));
			throw ex;
		}
	}

	public String getString(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		// A missing item returns null, and any stored value except a byte array is turned into
		// text, for example Integer 42 gives "42".
		if (temp != null)
			return MessageConversion.getString(temp);
		else
			return null;
	}

	public byte[] getBytes(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		if (temp != null) {
			byte[] result = MessageConversion.getBytes(temp);
			// The caller gets a copy, so editing the returned array leaves the stored bytes
			// unchanged.
			byte[] array = new byte[result.length]; 
			System.arraycopy(result, 0, array, 0, result.length);
			return array;
		} else {
			return null;
		}
	}

	public Object getObject(String name) throws JMSException {
		checkMapKey(name);
		Object temp = map.get(name);
		if (temp != null) {
			// Only byte arrays need copying; the wrapper types and String stored here are
			// immutable, so they are returned as is.
			if (temp instanceof byte[]) {
				byte[] result = (byte[])temp;
				byte[] array = new byte[result.length]; 
				System.arraycopy(result, 0, array, 0, result.length);
				return array;
			} else {
				return temp;
			}
		} else {
			return null;
		}
	}

	public Enumeration getMapNames() throws JMSException {
		// A null map is replaced here so the caller gets an empty enumeration instead of an
		// exception.
		if(map == null)
			map = new HashMap();
		Set key = map.keySet();
		return new EnumerationSet(key);
	}

	public void setBoolean(String name, boolean value) throws JMSException {
		// The read-only check runs before the name check, so a read-only message reports
		// not-writeable even for a null name; every setter below follows this order.
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		map.put(name, new Boolean(value));
	}

	public void setByte(String name, byte value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		map.put(name, new Byte(value));
	}

	public void setShort(String name, short value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		map.put(name, new Short(value));
	}

	public void setChar(String name, char value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		map.put(name, new Character((value)));
	}

	public void setInt(String name, int value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		map.put(name, new Integer(value));
	}

	public void setLong(String name, long value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		map.put(name, new Long(value));
	}

	public void setFloat(String name, float value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		map.put(name, new Float(value));
	}

	public void setDouble(String name, double value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		map.put(name, new Double(value));
	}

	public void setString(String name, String value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		// A null value is stored as a null entry, so itemExists returns true and getString returns
		// null for it.
		map.put(name, (value == null) ? null : new String(value));
	}

	public void setBytes(String name, byte[] value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		// Copied so later changes to the caller's array do not alter the message.
		byte[] array = new byte[value.length]; 
		System.arraycopy(value, 0, array, 0, value.length);
		map.put(name, array);
	}

	public void setBytes(String name, byte[] value, int offset, int length) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		// Copies exactly length bytes starting at offset; for a 10-byte array, offset 2 and length
		// 3 store bytes 2 to 4. A range past the end makes System.arraycopy throw an
		// IndexOutOfBoundsException.
		byte[] array = new byte[length]; 
		System.arraycopy(value, offset, array, 0, length);
		map.put(name, array);
	}

	public void setObject(String name, Object value) throws JMSException {
		if (isReadOnlyBody)
			throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));

		if (name == null)
			throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
		// Each accepted type is stored as a fresh copy; any other type, such as a Date, is
		// rejected with a JMSException.
		if (value instanceof Byte) {
			map.put(name, new Byte(((Byte) value).byteValue()));
		} else if (value instanceof Double) {
			map.put(name, new Double(((Double) value).doubleValue()));
		} else if (value instanceof Float) {
			map.put(name, new Float(((Float) value).floatValue()));
		} else if (value instanceof Integer) {
			map.put(name, new Integer(((Integer) value).intValue()));
		} else if (value instanceof Long) {
			map.put(name, new Long(((Long) value).longValue()));
		} else if (value instanceof Short) {
			map.put(name, new Short(((Short) value).shortValue()));
		} else if (value instanceof Boolean) {
			map.put(name, new Boolean(((Boolean) value).booleanValue()));
		} else if (value instanceof String) {
			map.put(name, new String((String) value));
		} else if (value instanceof Character) {
			map.put(name, new Character((Character) value));
		} else if (value instanceof byte[]) {
			byte[] result = (byte[])value;
			byte[] array = new byte[result.length]; 
			System.arraycopy(result, 0, array, 0, result.length);
			map.put(name, array);
		} else if (value == null) {
			map.put(name, null);
		} else {
			throw new JMSException(ErrorMsgManager.getLocalizedString(4223));
		}
	}

	public boolean itemExists(String name) throws JMSException {
		// True for a name stored with a null value as well.
		return map.containsKey(name);
	}

	public String toString() {
		return new StringBuffer().append("MapMessage ").append(super.toString()).toString();
	}

	public void clearBody() throws JMSException {
		// The map object stays and is only emptied, then the superclass clears its own body state.
		map.clear();
		super.clearBody();
	}
}
