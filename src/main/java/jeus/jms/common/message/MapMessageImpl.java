/*
 * Holds a JMS map message body as a HashMap from field name to MessageFieldEntry, where each entry
 * pairs a type code with a value. Typed setters first check that the body is writable and that the
 * name is not blank, then store a fresh entry. Primitive getters throw when the name is absent,
 * while getString, getBytes and getObject return null instead. marshal and unmarshal write and
 * read the map as a count followed by name and entry pairs. clearBody parks the current map in
 * originalMap, and recoverBody swaps it back.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageNotWriteableException;

import jeus.jms.common.util.EnumerationSet;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.ProtocolUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JMS;

public class MapMessageImpl extends ClientMessage implements MapMessage, Cloneable {

	/**
	 * Live body; the first clearBody and recoverBody replace it rather than clear it.
	 */
	private HashMap map;
	/**
	 * Body saved by the first clearBody; non-null from that call until recoverBody.
	 */
	private HashMap originalMap;

	public MapMessageImpl() {
		// 77 is the map message type
		super((byte) 77);
		map = new HashMap();
	}

	public MapMessageImpl(MetaHeader metaHeader) {
		super(metaHeader);
		map = new HashMap();
	}

	/**
	 * Lookup for the primitive getters: a missing name becomes a JMSException instead of a null
	 * entry, since a primitive cannot carry null.
	 */
	private MessageFieldEntry getEntry(String name) throws JMSException {
		checkArgument(name);
		MessageFieldEntry e = (MessageFieldEntry) map.get(name);
		if (e == null) {
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4008, name);
		}
		return e;
	}

	/**
	 * Lookup for the object getters: a missing name yields null, which the callers return as is.
	 */
	private MessageFieldEntry getObjectEntry(String name) {
		checkArgument(name);
		return ((MessageFieldEntry) map.get(name));
	}

	public boolean getBoolean(String name) throws JMSException {
		MessageFieldEntry e = getEntry(name);
		return e.getBoolean();
	}

	public byte getByte(String name) throws JMSException {
		MessageFieldEntry e = getEntry(name);
		return e.getByte();
	}

	public short getShort(String name) throws JMSException {
		MessageFieldEntry e = getEntry(name);
		return e.getShort();
	}

	public char getChar(String name) throws JMSException {
		MessageFieldEntry e = getEntry(name);
		Object value = e.getValue();
		// A field whose value is null, such as one set by setString(name, null), is reported as a
		// NullPointerException before the entry is asked for a char.
		if (value == null)
			throw new NullPointerException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4008, new String[] { name }));
		return e.getChar();
	}

	public int getInt(String name) throws JMSException {
		MessageFieldEntry e = getEntry(name);
		return e.getInt();
	}

	public long getLong(String name) throws JMSException {
		MessageFieldEntry e = getEntry(name);
		return e.getLong();
	}

	public float getFloat(String name) throws JMSException {
		MessageFieldEntry e = getEntry(name);
		return e.getFloat();
	}

	public double getDouble(String name) throws JMSException {
		MessageFieldEntry e = getEntry(name);
		return e.getDouble();
	}

	public String getString(String name) throws JMSException {
		MessageFieldEntry e = getObjectEntry(name);
		if (e == null)
			return null;

		return e.getString();
	}

	public byte[] getBytes(String name) throws JMSException {
		MessageFieldEntry e = getObjectEntry(name);
		if (e == null)
			return null;

		return e.getBytes();
	}

	public Object getObject(String name) throws JMSException {
		MessageFieldEntry e = getObjectEntry(name);
		if (e == null)
			return null;
		return e.getObject();
	}

	public Enumeration getMapNames() throws JMSException {
		if (map == null)
			map = new HashMap();
		return new EnumerationSet(map.keySet());
	}

	/**
	 * The writability check runs before the name check, so on a message that is not writable its
	 * failure comes before any argument error.
	 */
	private void checkWritable(String name) throws MessageNotWriteableException {
		checkOutputStream();
		checkArgument(name);
	}

	private void checkArgument(String name) {
		// Blank names are refused: null, "" and "  " (which trims to "") all throw
		// IllegalArgumentException.
		if (name == null || name.trim().equals("")) {
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._3130));
		}
	}

	public void setBoolean(String name, boolean value) throws JMSException {
		checkWritable(name);
		map.put(name, new MessageFieldEntry((byte) 2, Boolean.valueOf(value)));
	}

	public void setByte(String name, byte value) throws JMSException {
		checkWritable(name);
		map.put(name, new MessageFieldEntry((byte) 3, new Byte(value)));
	}

	public void setShort(String name, short value) throws JMSException {
		checkWritable(name);
		map.put(name, new MessageFieldEntry((byte) 8, new Short(value)));
	}

	public void setChar(String name, char value) throws JMSException {
		checkWritable(name);
		map.put(name, new MessageFieldEntry((byte) 9, new Character(value)));
	}

	public void setInt(String name, int value) throws JMSException {
		checkWritable(name);
		map.put(name, new MessageFieldEntry((byte) 1, new Integer(value)));
	}

	public void setLong(String name, long value) throws JMSException {
		checkWritable(name);
		map.put(name, new MessageFieldEntry((byte) 7, new Long(value)));
	}

	public void setFloat(String name, float value) throws JMSException {
		checkWritable(name);
		map.put(name, new MessageFieldEntry((byte) 4, new Float(value)));
	}

	public void setDouble(String name, double value) throws JMSException {
		checkWritable(name);
		map.put(name, new MessageFieldEntry((byte) 5, new Double(value)));
	}

	public void setString(String name, String value) throws JMSException {
		checkWritable(name);
		map.put(name, new MessageFieldEntry((byte) 6, value == null ? null : value));
	}

	public void setBytes(String name, byte[] value) throws JMSException {
		checkWritable(name);
		// The caller's array is copied, so later changes to it do not alter the stored field.
		byte[] newValue = new byte[value.length];
		System.arraycopy(value, 0, newValue, 0, value.length);
		map.put(name, new MessageFieldEntry((byte) 10, newValue));
	}

	public void setBytes(String name, byte[] value, int offset, int length) throws JMSException {
		checkWritable(name);
		// Only the slice is kept: offset 2 and length 3 copy value[2], value[3] and value[4] into
		// a new 3-byte array, and a range past the array end makes arraycopy throw
		// IndexOutOfBoundsException.
		byte[] newValue = new byte[length];
		System.arraycopy(value, offset, newValue, 0, length);
		map.put(name, new MessageFieldEntry((byte) 10, newValue));
	}

	public void setObject(String name, Object value) throws JMSException {
		checkWritable(name);
		byte type;
		// null and String both take type code 6, the code setString uses; each boxed type gets the
		// same code as its typed setter, so an Integer gets 1 like setInt.
		if (value != null && !(value instanceof String)) {
			if (value instanceof Byte) {
				type = 3;
			} else if (value instanceof Double) {
				type = 5;
			} else if (value instanceof Float) {
				type = 4;
			} else if (value instanceof Integer) {
				type = 1;
			} else if (value instanceof Long) {
				type = 7;
			} else if (value instanceof Short) {
				type = 8;
			} else if (value instanceof Boolean) {
				type = 2;
			} else if (value instanceof Character) {
				type = 9;
			} else if (value instanceof byte[]) {
				type = 10;
				// Arrays are copied as in setBytes, so the caller keeps no handle on the stored
				// bytes.
				byte[] newValue = (byte[]) value;
				byte[] bytes = new byte[newValue.length];
				System.arraycopy(newValue, 0, bytes, 0, newValue.length);
				value = bytes;
			} else {
				// Any other class, even a Serializable one, is refused.
				throw new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4223));
			}
		} else {
			type = 6;
		}

		map.put(name, new MessageFieldEntry(type, value));
	}

	public boolean itemExists(String name) throws JMSException {
		// Only the presence of the key counts, so a field stored with a null value still exists.
		return map.containsKey(name);
	}

	public void clearBody() {
		// When no originalMap is held yet, the current body is moved there instead of being
		// cleared, so recoverBody can bring it back.
		if (originalMap == null) {
			originalMap = map;
			map = new HashMap();
		} else {
			// Later calls keep the saved body and only empty the current one, so recoverBody
			// restores the state from before the first clearBody.
			map.clear();
		}

		super.clearBody();
	}

	void marshal(DataOutput os) throws IOException {
		// Layout: the field count as an int, then each field's name followed by its entry's own
		// encoding, in HashMap iteration order.
		os.writeInt(map.size());
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			String name = (String) e.getKey();
			MessageFieldEntry entry = (MessageFieldEntry) e.getValue();
			ProtocolUtil.writeString(name, os);
			entry.marshal(os);
		}
	}

	void unmarshal(DataInput is) throws IOException {
		// Existing fields are dropped first, so the result holds only what was read.
		map.clear();
		// Counts down from the stored count: zero or a negative count reads nothing, and a
		// repeated name keeps the last entry read.
		for (int i = is.readInt(); i > 0; i--) {
			String name = ProtocolUtil.readString(is);
			MessageFieldEntry entry = new MessageFieldEntry(is);
			map.put(name, entry);
		}
	}

	/**
	 * Undoes the first clearBody by putting the saved map back and forgetting it; with nothing
	 * saved, the current body stays.
	 */
	protected void recoverBody() {
		if (originalMap != null) {
			map = originalMap;
			originalMap = null;
		}
	}

	public Object clone() {
		MapMessageImpl copy = (MapMessageImpl)getMessageClone();
		// HashMap.clone is shallow: the copy gets its own map, so adding or removing fields on one
		// side leaves the other alone, but both share the same MessageFieldEntry objects.
		copy.map = (HashMap)map.clone();
		return copy;
	}

	public String toString() {
		return "MapMessage " + super.toString();
	}
}
