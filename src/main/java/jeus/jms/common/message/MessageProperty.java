/*
 * Holds a message's named property values in a map and converts them the way typed JMS property
 * accessors expect. Typed setters check the name and store a boxed value. Typed getters return the
 * stored type, widen a smaller one, parse a String, or throw MessageFormatException for any other
 * stored type. writeExternal and readExternal turn the map into an entry count followed by a name,
 * a one-byte type tag and a value for each entry, and back again, so both must keep the same tag
 * numbering.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

import jeus.jms.common.util.EnumerationSet;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.ProtocolUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JMS;

/**
 * Keys are property names and values are boxed primitives or Strings; the inherited put and the
 * Map constructor store entries without the name and type checks the setters apply.
 */
public class MessageProperty extends HashMap implements ISerializable {
    /**
     * Prefix of the provider-specific property names defined below, so SCHEDULE, for example, is
     * "JMS_JEUS_SCHEDULE".
     */
    public static final String JEUS_PROPERTY = "JMS_JEUS_";
    public static final String SCHEDULE = JEUS_PROPERTY + "SCHEDULE";
    public static final String RECOVERY = JEUS_PROPERTY + "RECOVERY";
    public static final String COMPACTION = JEUS_PROPERTY + "COMPACTION";
    public static final String MSG_TRACE = JEUS_PROPERTY + "TRACE";

    public MessageProperty() {
    }

    public MessageProperty(Map m) {
        super(m);
    }

    /**
     * A missing name is handled by converting a null string, which parses as false; stored Strings
     * are parsed the same way, so only "true" in any letter case gives true.
     */
    boolean getBooleanProperty(String name) throws JMSException {
        Object temp = get(name);
        if (temp == null)
            return new Boolean(null).booleanValue();
        if (temp instanceof Boolean)
            return ((Boolean)temp).booleanValue();
        if (temp instanceof String)
            return new Boolean((String)temp).booleanValue();
        throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4228));
    }

    /**
     * A missing name reaches the Byte(String) constructor with null and fails with
     * NumberFormatException, as in the short, int and long getters; a String that is not a decimal
     * in byte range also throws NumberFormatException rather than JMSException.
     */
    byte getByteProperty(String name) throws JMSException {
        Object temp = get(name);
        if (temp == null)
            return new Byte(null).byteValue();
        if (temp instanceof Byte)
            return ((Byte)temp).byteValue();
        if (temp instanceof String)
            return new Byte((String)temp).byteValue();
        throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4228));
    }

    /**
     * Accepts Short, widens Byte and parses String; any other stored type, such as Integer, is a
     * MessageFormatException even when the number would fit.
     */
    short getShortProperty(String name) throws JMSException {
        Object temp = get(name);
        if (temp == null)
            return new Short(null).shortValue();
        if (temp instanceof Short)
            return ((Short)temp).shortValue();
        if (temp instanceof Byte)
            return ((Byte)temp).shortValue();
        if (temp instanceof String)
            return new Short((String)temp).shortValue();
        throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4228));
    }

    /**
     * A stored Long is refused rather than narrowed, e.g. Long 5 throws MessageFormatException.
     */
    int getIntProperty(String name) throws JMSException {
        Object temp = get(name);
        if (temp == null)
            return new Integer(null).intValue();
        if (temp instanceof Integer)
            return ((Integer)temp).intValue();
        if (temp instanceof Byte)
            return ((Byte)temp).intValue();
        if (temp instanceof Short)
            return ((Short)temp).intValue();
        if (temp instanceof String)
            return new Integer((String)temp).intValue();
        throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4228));
    }

    long getLongProperty(String name) throws JMSException {
        Object temp = get(name);
        if (temp == null)
            return new Long(null).longValue();
        if (temp instanceof Long)
            return ((Long)temp).longValue();
        if (temp instanceof Byte)
            return ((Byte)temp).longValue();
        if (temp instanceof Short)
            return ((Short)temp).longValue();
        if (temp instanceof Integer)
            return ((Integer)temp).longValue();
        if (temp instanceof String)
            return new Long((String)temp).longValue();
        throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4228));
    }

    /**
     * Missing names fail with NullPointerException here and in getDoubleProperty, because parsing
     * a null string as a floating-point number throws it; stored integer types are refused.
     */
    float getFloatProperty(String name) throws JMSException {
        Object temp = get(name);
        if (temp == null)
            return new Float(null).floatValue();
        if (temp instanceof Float)
            return ((Float)temp).floatValue();
        if (temp instanceof String)
            return new Float((String)temp).floatValue();
        throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4228));
    }

    /**
     * Widens a stored Float, so 1.5f returns 1.5.
     */
    double getDoubleProperty(String name) throws JMSException {
        Object temp = get(name);
        if (temp == null)
            return new Double(null).doubleValue();
        if (temp instanceof Double)
            return ((Double)temp).doubleValue();
        if (temp instanceof Float)
            return ((Float)temp).doubleValue();
        if (temp instanceof String)
            return new Double((String)temp).doubleValue();
        throw new MessageFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4228));
    }

    /**
     * Every non-null value converts through toString, so Integer 42 gives "42" and this never
     * throws; a missing name returns null.
     */
    String getStringProperty(String name) throws JMSException {
        Object temp = get(name);
        if (temp == null)
            return null;
        if (temp instanceof String)
            return (String)temp;
        return temp.toString();
    }

    Object getObjectProperty(String name) throws JMSException {
        return get(name);
    }

    /**
     * Names come from the map's key set, so they follow HashMap iteration order, not insertion
     * order.
     */
    Enumeration getPropertyNames() throws JMSException {
        Set key = keySet();
        return new EnumerationSet(key);
    }

    /**
     * Each setter checks the name first, then replaces any earlier value of any type stored under
     * that name.
     */
    void setBooleanProperty(String name, boolean value) {
        checkArgument(name);
        put(name, value ? Boolean.TRUE : Boolean.FALSE);
    }

    void setByteProperty(String name, byte value) {
        checkArgument(name);
        put(name, new Byte(value));
    }

    void setShortProperty(String name, short value) {
        checkArgument(name);
        put(name, new Short(value));
    }

    void setIntProperty(String name, int value) {
        checkArgument(name);
        put(name, new Integer(value));
    }

    void setLongProperty(String name, long value) {
        checkArgument(name);
        put(name, new Long(value));
    }

    void setFloatProperty(String name, float value) {
        checkArgument(name);
        put(name, new Float(value));
    }

    void setDoubleProperty(String name, double value) {
        checkArgument(name);
        put(name, new Double(value));
    }

    void setStringProperty(String name, String value) {
        checkArgument(name);
        put(name, value);
    }

    /**
     * Only null, String and the seven primitive wrapper types are accepted, so every value has a
     * tag in writeExternal; anything else, such as a Character or a List, raises a JMSException.
     */
    void setObjectProperty(String name, Object value) throws JMSException {
        checkArgument(name);
        if (((value == null)
                || (value instanceof String)
                || (value instanceof Byte)
                || (value instanceof Double)
                || (value instanceof Float)
                || (value instanceof Integer)
                || (value instanceof Long)
                || (value instanceof Short)
                || (value instanceof Boolean)) == false)
            throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4223, null, 8);
        put(name, value);
    }

    /**
     * Rejects null, empty and all-whitespace names such as "  " with IllegalArgumentException,
     * which is unchecked, so callers of the typed setters get it without a throws clause.
     */
    private void checkArgument(String name) throws IllegalArgumentException {
        if (name == null || name.trim().equals(""))
            throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._3130));
    }

    public void readExternal(DataInput in) throws IOException {
        // Existing entries are dropped first, so the map ends up holding only what the stream
        // carries.
        clear();
        String name;
        // The count written by writeExternal drives the loop; each entry is a name, a one-byte tag
        // and a value whose width the tag sets.
        int size = in.readInt();
        while (size-- > 0) {
            name = ProtocolUtil.readString(in);
            byte type = in.readByte();
            // Tags are 1 Integer, 2 Boolean, 3 Byte, 4 Float, 5 Double, 6 String, 7 Long and 8
            // Short, matching writeExternal; a tag outside this range stores nothing for that
            // name.
            switch (type) {
            case 1:
                put(name, new Integer(in.readInt()));
                break;
            case 2:
                put(name, in.readBoolean() ? Boolean.TRUE : Boolean.FALSE);
                break;
            case 3:
                put(name, new Byte(in.readByte()));
                break;
            case 4:
                put(name, new Float(in.readFloat()));
                break;
            case 5:
                put(name, new Double(in.readDouble()));
                break;
            case 6:
                put(name, ProtocolUtil.readString(in));
                break;
            case 7:
                put(name, new Long(in.readLong()));
                break;
            case 8:
                put(name, new Short(in.readShort()));
                break;
            }
        }
    }

    public void writeExternal(DataOutput out) throws IOException {
        // The entry count goes first so readExternal knows how many name, tag and value triples
        // follow.
        out.writeInt(size());
        String name;
        Object value;
        for (Iterator it = keySet().iterator(); it.hasNext();) {
            // Keys are cast to String, so a non-String key put through the inherited map methods
            // throws ClassCastException here.
            name = (String)it.next();
            value = this.get(name);
            ProtocolUtil.writeString(name, out);
            // A null value shares tag 6 with Strings and is handed to ProtocolUtil.writeString as
            // null.
            if (value == null) {
                out.writeByte(6);
                ProtocolUtil.writeString((String)value, out);
            } else if (value instanceof String) {
                out.writeByte(6);
                ProtocolUtil.writeString((String)value, out);
            } else if (value instanceof Byte) {
                out.writeByte(3);
                out.writeByte(((Byte)value).byteValue());
            } else if (value instanceof Double) {
                out.writeByte(5);
                out.writeDouble(((Double)value).doubleValue());
            } else if (value instanceof Float) {
                out.writeByte(4);
                out.writeFloat(((Float)value).floatValue());
            } else if (value instanceof Integer) {
                out.writeByte(1);
                out.writeInt(((Integer)value).intValue());
            } else if (value instanceof Long) {
                out.writeByte(7);
                out.writeLong(((Long)value).longValue());
            } else if (value instanceof Short) {
                out.writeByte(8);
                out.writeShort(((Short)value).shortValue());
            } else if (value instanceof Boolean) {
                out.writeByte(2);
                out.writeBoolean(((Boolean)value).booleanValue());
            }
        }
    }

    public MessageProperty getClone() {
        // Builds a new map holding the same keys and value objects, so later puts on either map
        // leave the other unchanged while the values themselves are shared.
        MessageProperty clone = new MessageProperty();
        Map.Entry e;
        Iterator i = this.entrySet().iterator();
        while (i.hasNext()) {
            e = (Map.Entry)i.next();
            clone.put(e.getKey(), e.getValue());
        }
        return clone;
    }
}
