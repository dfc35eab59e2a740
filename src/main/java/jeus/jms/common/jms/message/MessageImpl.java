package jeus.jms.common.jms.message;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.session.SessionImpl;
import jeus.jms.common.message.DataIO;
import jeus.jms.common.message.DelivableMessage;
import jeus.jms.common.util.EnumerationSet;
import jeus.jms.server.JMSServer;
import jeus.jms.server.dispatcher.MessageProcessNotifier;
import jeus.util.ErrorMsgManager;

/**
 * Implementation class of the {@link Message} specified by the JMS specification.
 */
public class MessageImpl extends DelivableMessage implements Message, Cloneable, Comparable {
    /**
     * Message non-dispatch status code
     */
    public static final int NON_DELIVERED = 0;
    /**
     * Message delivery status but not acknowledge status code
     */
    public static final int NON_ACKNOWLEDGED = 1;
    /**
     * Message acknowledge status code
     */
    public static final int ACKNOWLEDGED = 2;
    /**
     * Temporary status code before the message delivery.
     */
    public static final int BEFORE_DELIVER = 3;
    private transient int status = NON_DELIVERED;
    private String messageID;
    private String correlationID;
    private long timestamp = 0;
    private javax.jms.Destination replyTo;
    private javax.jms.Destination JMSDestination;
    private int deliveryMode = javax.jms.DeliveryMode.PERSISTENT;
    private boolean redelivered;
    private String typeClientSet;
    private long expiration = 0;
    private int priority = 0;
    public byte typeMsgClass;
    private HashMap propertyTable;
    protected boolean isReadOnlyBody;
    private boolean isReadOnlyProperty;
    protected boolean isWriteOnly = true;
    private transient SessionImpl session;
    private transient boolean disableToAcknowledge = false;
    private transient MessageProcessNotifier dispatcher;
    private transient boolean isNotifyProcessMessage;
    private transient int clientEntryID;
    private transient int byteSize = -1;
    public static final String MESSAGEID_PREFIX = "ID:";
    public static final int MESSAGEID_PREFIX_LENGTH = MESSAGEID_PREFIX.length();
    private long lastSentTime = 0;
    private long startSendTime = 0;
    /**
     * Transient object holding the delivery list of this message
     */
    public transient Object deliverList;

    public void JreadExternal(DataIO dio) throws IOException {
        messageID = dio.getString();
        correlationID = dio.getString();
        timestamp = dio.getLong();
        replyTo = DestinationImpl.JreadDestination(dio);
        JMSDestination = DestinationImpl.JreadDestination(dio);
        deliveryMode = dio.getInt();
        redelivered = dio.getBoolean();
        typeClientSet = dio.getString();
        expiration = dio.getLong();
        priority = dio.getInt();
        typeMsgClass = dio.getByte();

        if (dio.getInt() == 0) {
            propertyTable = null;
        } else {
            propertyTable = (HashMap) dio.getObject();
        }
        isReadOnlyBody = dio.getBoolean();
        isReadOnlyProperty = dio.getBoolean();

        super.JreadExternal(dio);
    }

    public void JwriteExternal(DataIO dio) throws IOException {
        dio.writeString(messageID);
        dio.writeString(correlationID);
        dio.writeLong(timestamp);
        DestinationImpl.JwriteDestination(dio, replyTo);
        DestinationImpl.JwriteDestination(dio, JMSDestination);
        dio.writeInt(deliveryMode);
        dio.writeBoolean(redelivered);
        dio.writeString(typeClientSet);
        dio.writeLong(expiration);
        dio.writeInt(priority);
        dio.writeByte(typeMsgClass);

        if (propertyTable == null) {
            dio.writeInt(0);
        } else {
            dio.writeInt(1);
            try {
                dio.writeObject(propertyTable);
            } catch (javax.jms.JMSException ex) {
                throw new IOException(ex.getMessage());
            }
        }

        dio.writeBoolean(isReadOnlyBody);
        dio.writeBoolean(isReadOnlyProperty);
        super.JwriteExternal(dio);
    }

    public static void JwriteMessage(DataIO dio, MessageImpl msg) throws IOException {
        if (msg == null) {
            dio.writeInt(0);
        } else {
            dio.writeInt(1);
            dio.writeByte(msg.typeMsgClass);
            msg.JwriteExternal(dio);
        }
    }

    public static MessageImpl JreadMessage(DataIO dio) throws IOException {
        MessageImpl msg = null;
        byte tpMsgType;

        while (dio.getInt() == 0) {
            return null;
        }
        tpMsgType = dio.getByte();

        // message class type codes
        switch (tpMsgType) {

            case 16:
                msg = new jeus.jms.common.jms.message.TextMessageImpl();
                break;

            case 17:
                msg = new jeus.jms.common.jms.message.BytesMessageImpl();
                break;

            case 18:
                msg = new jeus.jms.common.jms.message.ObjectMessageImpl();
                break;

            case 19:
                msg = new jeus.jms.common.jms.message.StreamMessageImpl();
                break;

            case 20:
                msg = new jeus.jms.common.jms.message.MapMessageImpl();
                break;

            default:
                msg = new jeus.jms.common.jms.message.MessageImpl();
                break;
        }
        msg.JreadExternal(dio);
        return msg;
    }

    /**
     * Return this Message status.
     *
     * @return the message sending status code before the acknowledge
     */
    public int getStatus() {
        return status;
    }

    /**
     * Set the notifier to call when the message is processed in the server
     *
     * @param dispatcher - Dispatcher Object, when process the message(Receive or not we cannot say) should notify with this object
     */
    public void setDispatcher(MessageProcessNotifier dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * True when message is already notified as processed
     *
     * @return -
     */
    public boolean isNotifyProcessed() {
        return isNotifyProcessMessage;
    }

    /**
     * Notify this message is processed (Meaning that this is some processed message- Not yet sure it is received)
     *
     * @throws JMSException When an Error is occurred
     */
    public void notifyProcessMessage() throws JMSException {
        if (!isNotifyProcessMessage) {
            synchronized (this) {
                if (!isNotifyProcessMessage) {
                    dispatcher.notifyProcessMessage(this);
                    isNotifyProcessMessage = true;
                }
            }
        }
    }

    /**
     * Set the Message Status code.
     *
     * @param status the status code
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Set the session to use the message acknowledgment.
     *
     * @param session the session use for message receiving
     */
    public void setSession(SessionImpl session) {
        this.session = session;
    }

    /**
     * Get the JMSMessageID by the JMS provider, which uniquely identity the message.
     *
     * @return the message ID
     * @throws JMSException if the JMS provider fails to get the message ID
     *                      due to some internal error.
     */
    public String getJMSMessageID() throws JMSException {
        return messageID;
    }

    /**
     * Set the JMSMessageID by the JMS provider.
     *
     * @param id the message ID
     * @throws JMSException if fails to set the MessageID to Message
     */
    public void setJMSMessageID(String id) throws JMSException {
        messageID = id;
    }

    /**
     * Get the JMSTimeStamp for Message Creation.
     *
     * @return the time of creating the message
     * @throws JMSException if JMS service fails to get the timestamp
     *                      due to some internal error.
     */
    public long getJMSTimestamp() throws JMSException {
        return timestamp;
    }

    /**
     * Get the time when the message was last sent.
     *
     * @return time when the message was last sent
     */
    public long getJMS_JEUS_LastSentTime() {
        return lastSentTime;
    }

    /**
     * Set the time when the message was last sent.
     *
     * @param _lastSentTime time when the message was last sent
     */
    public void setJMS_JEUS_LastSentTime(long _lastSentTime) {
        lastSentTime = _lastSentTime;
    }

    /**
     * Get the start time of transporting the message onto the network by the JMS provider.
     *
     * @return start time to transport the message onto the network
     */
    public long getJMS_JEUS_StartSendTime() {
        return startSendTime;
    }

    /**
     * Set the start time of transporting the message onto the network by the JMS provider.
     *
     * @param _startSendTime start time to transport the message onto the network.
     */
    public void setJMS_JEUS_StartSendTime(long _startSendTime) {
        startSendTime = _startSendTime;
    }

    /**
     * Set the message timestamp by the JMS provider.
     *
     * @param timestamp the message creating time
     * @throws JMSException if JMS service fails to set the timestamp
     *                      due to some internal error.
     */
    public void setJMSTimestamp(long timestamp) throws JMSException {
        this.timestamp = timestamp;
    }

    /**
     * Get the JMSCorrelataionID as the array of bytes.
     *
     * @return the correlationID byte array in this message
     * @throws JMSException if the JMS provider fails to get the array of
     *                      bytes due to some internal error.
     */
    public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
        if (correlationID == null)
            return null;
        else if (correlationID.length() == 0)
            return new byte[0];
        else
            return correlationID.getBytes();
    }

    /**
     * Set the JMSCorrelationID as the array of bytes.
     *
     * @param correlationID Set the array of bytes as the correlationID of this message
     * @throws JMSException if the JMS provider fails to set the array of bytes
     *                      internally due to some internal error.
     */
    public void setJMSCorrelationIDAsBytes(byte[] correlationID) throws JMSException {
        this.correlationID = new String(correlationID);
    }

    /**
     * Set the JMSCorrelationID
     *
     * @param correLationID the correlationID of this message
     */
    public void setJMSCorrelationID(String correLationID) throws JMSException {
        correlationID = correLationID;
    }

    /**
     * Get the JMSCorrelationID header field for linking one message with another,
     * typically a reply to previous message.
     *
     * @return the message correLationID
     */
    public String getJMSCorrelationID() throws JMSException {
        return correlationID;
    }

    /**
     * Get the Destination object to which a reply to this message should be sent.
     *
     * @return the message reply destination
     * @throws JMSException if the JMS service fails to return the ReplyTo
     *                      due to some internal error.
     */
    public Destination getJMSReplyTo() throws JMSException {
        return replyTo;
    }

    /**
     * Set the Destination Object to which a reply to this message should be sent.
     *
     * @param replyTo the destination to which this message should be reply
     */
    public void setJMSReplyTo(Destination replyTo) throws JMSException {
        this.replyTo = replyTo;
    }

    /**
     * Get the Destination which the message is to be delivered.
     *
     * @return the destination which the message is sent
     * @throws JMSException if the JMS provider fails for any reason
     *                      to return the destination due to some internal error.
     */
    public Destination getJMSDestination() throws JMSException {
        return JMSDestination;
    }

    /**
     * Set the Destination Object
     *
     * @param destination the destination which the message is to be delivered
     * @throws JMSException if the JMS provider fails to set internally.
     */
    public void setJMSDestination(Destination destination) throws JMSException {
        JMSDestination = destination;
    }

    /**
     * Get the DeliveryMode indicating
     * Message delivery mode as persistent or not.
     *
     * @return the delivery mode
     */
    public int getJMSDeliveryMode() throws JMSException {
        return deliveryMode;
    }

    /**
     * Set the DeliveryMode value.
     *
     * @param deliveryMode the delivery mode
     */
    public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
        this.deliveryMode = deliveryMode;
    }

    /**
     * Get an indication of whether this message is redelivered.
     *
     * @return whether this message is redelivered
     * @throws JMSException if the JMS service fails to return the Redelivered
     *                      due to some internal error.
     */
    public boolean getJMSRedelivered() throws JMSException {
        return redelivered;
    }

    /**
     * Set an indication of whether this message is redelivered.
     *
     * @param redelivered an indication of whether this message is redelivered
     */
    public void setJMSRedelivered(boolean redelivered) throws JMSException {
        this.redelivered = redelivered;
    }

    /**
     * Get the type of a message.
     *
     * @return the type of message
     * @throws JMSException if the JMS service fails to return the type due to some internal error.
     */
    public String getJMSType() throws JMSException {
        return typeClientSet;
    }

    /**
     * Set the type of a message
     *
     * @param type the type of a message
     * @throws JMSException if the JMS service fails to set the type internally.
     */
    public void setJMSType(String type) throws JMSException {
        typeClientSet = type;
    }

    /**
     * Get the message consumption expiration value
     *
     * @return the message expiration time
     * @throws JMSException if fails to get internally.
     */
    public long getJMSExpiration() throws JMSException {
        return expiration;
    }

    /**
     * Set the message consumption expiration value
     *
     * @param expiration the message expiration time
     * @throws JMSException if fails to set internally.
     */
    public void setJMSExpiration(long expiration) throws JMSException {
        this.expiration = expiration;
    }

    /**
     * Get the message priority level.
     *
     * @return the message priority
     * @throws JMSException if fails to get internally.
     */
    public int getJMSPriority() throws JMSException {
        return priority;
    }

    /**
     * Set the message priority level.
     *
     * @param priority the message priority
     * @throws JMSException if fails to set internally.
     */
    public void setJMSPriority(int priority) throws JMSException {
        this.priority = priority;
    }

    /**
     * Clear the property values.
     *
     * @exception javax.jms.JMSException If there is a problem with the method.
     */
    public void clearProperties() throws JMSException {
        isReadOnlyProperty = false;
        if (propertyTable != null)
            propertyTable.clear();
    }

    /**
     * Check whether the property exists.
     *
     * @param name the key name for property value
     * @return the value whether the property exists
     * @exception javax.jms.JMSException If there is a problem with the method.
     */
    public boolean propertyExists(String name) throws JMSException {
        if (propertyTable != null)
            return propertyTable.containsKey(name);
        return false;
    }

    /**
     * Return the property table storing property fields of the Message internally.
     *
     * @return the property table, or null if no property has been set
     * @throws JMSException If there is a problem with Service.
     */
    public HashMap getPropertyTable() throws JMSException {
        return propertyTable;
    }
    public void setPropertyTable(HashMap table) throws JMSException {
        propertyTable = table;
    }
    /**
     * Return the value in Boolean form of the property value already set.
     *
     * @param name the key name of the value to return
     * @return the value of the property as boolean
     * @throws JMSException When type of key not supported
     *                      Or for Internal Error
     */
    public boolean getBooleanProperty(String name) throws JMSException {
        checkPropertySetting();
        Object temp = propertyTable.get(name);

        if (temp != null) {
            //analysis Object value
            if (temp instanceof Boolean)
                return ((Boolean) temp).booleanValue();
            else if (temp instanceof String)
                return Boolean.valueOf((String) temp).booleanValue();
            throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4228));
        }
        return Boolean.valueOf(null).booleanValue();
    }
    /**
     * Confirm whether the propertyTable for message is already generated.
     * If there is no propertyTable, a exception occurs
     *
     * @exception javax.jms.JMSException If no property table exists.
     */
    private void checkPropertySetting() throws JMSException {
        if (propertyTable == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4229));

    }

    /**
     * Return the value in Byte type of the propery value already set.
     *
     * @param name the key name of the value to return
     * @return the value of the property as byte
     * @throws JMSException When type of key not supported
     *                      Or for Internal Error
     */
    public byte getByteProperty(String name) throws JMSException {
        checkPropertySetting();
        Object temp = propertyTable.get(name);

        if (temp != null) {
            //analysis Object value
            if (temp instanceof Byte)
                return ((Byte) temp).byteValue();
            else if (temp instanceof String)
                return Byte.valueOf((String) temp).byteValue();
            throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4228));
        }
        return Byte.valueOf(null).byteValue();
    }

    /**
     * Return the value in short form of the property value already set.
     *
     * @param name the key name of the value to return
     * @return the value of the property as short
     * @throws JMSException When type of key not supported
     *                      Or for Internal Error
     */
    public short getShortProperty(String name) throws JMSException {
        checkPropertySetting();
        Object temp = propertyTable.get(name);

        if (temp != null) {
            //analysis Object value
            if (temp instanceof Short)
                return ((Short) temp).shortValue();
            else if (temp instanceof Byte)
                return (short) ((Byte) temp).byteValue();
            else if (temp instanceof String)
                return Short.valueOf((String) temp).shortValue();
            throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4228));
        }
        return Short.valueOf(null).shortValue();
    }

    /**
     * Return the value in int form of the property value already set.
     *
     * @param name the key name of the value to return
     * @return the value of the property as int
     * @throws JMSException When type of key not supported
     *                      Or for Internal Error
     */
    public int getIntProperty(String name) throws JMSException {
        checkPropertySetting();
        Object temp = propertyTable.get(name);

        if (temp != null) {
            //analysis Object value
            if (temp instanceof Integer)
                return ((Integer) temp).intValue();
            else if (temp instanceof Byte)
                return (int) ((Byte) temp).byteValue();
            else if (temp instanceof Short)
                return (int) ((Short) temp).shortValue();
            else if (temp instanceof String)
                return Integer.valueOf((String) temp).intValue();
            throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4228));
        }
        return Integer.valueOf(null).intValue();
    }

    /**
     * Returns the value in long form of the property value already set.
     *
     * @param name the key name of the value to return
     * @return the value of the property as long
     * @throws JMSException When type of key not supported
     *                      Or for Internal Error
     */
    public long getLongProperty(String name) throws JMSException {
        checkPropertySetting();
        Object temp = propertyTable.get(name);

        if (temp != null) {
            //analysis Object value
            if (temp instanceof Long)
                return ((Long) temp).longValue();
            else if (temp instanceof Byte)
                return (long) ((Byte) temp).byteValue();
            else if (temp instanceof Short)
                return (long) ((Short) temp).shortValue();
            else if (temp instanceof Integer)
                return (long) ((Integer) temp).intValue();
            else if (temp instanceof String)
                return Long.valueOf((String) temp).longValue();
            throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4228));
        }
        return Long.valueOf(null).longValue();
    }

    /**
     * Return the value in Float form of the property value already set.
     *
     * @param name the key name of the value to return
     * @return the value of the property as float
     * @throws JMSException When type of key not supported
     *                      Or for Internal Error
     */
    public float getFloatProperty(String name) throws JMSException {
        checkPropertySetting();
        Object temp = propertyTable.get(name);

        if (temp != null) {
            //analysis Object value
            if (temp instanceof Float)
                return ((Float) temp).floatValue();
            else if (temp instanceof String)
                return Float.valueOf((String) temp).floatValue();
            throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4228));
        }
        return Float.valueOf(null).floatValue();
    }

    /**
     * Return the value in double form of the property value already set.
     *
     * @param name the key name of the value to return
     * @return the value of the property as double
     * @throws JMSException When type of key not supported
     *                      Or for Internal Error
     */
    public double getDoubleProperty(String name) throws JMSException {
        checkPropertySetting();
        Object temp = propertyTable.get(name);

        if (temp != null) {
            //analysis Object value
            if (temp instanceof Double)
                return ((Double) temp).doubleValue();
            else if (temp instanceof Float)
                return (double) ((Float) temp).floatValue();
            else if (temp instanceof String)
                return Double.valueOf((String) temp).doubleValue();
            throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4228));
        }
        return Double.valueOf(null).doubleValue();
    }

    /**
     * Return the value in String form of the property value already set.
     *
     * @param name the key name of the value to return
     * @return the value of the property as String
     * @throws JMSException When no property table exists
     */
    public String getStringProperty(String name) throws JMSException {
        checkPropertySetting();
        Object temp = propertyTable.get(name);

        if (temp != null) {
            if (temp instanceof String)
                return (String) temp;
            else
                return temp.toString();
        }
        return null;
    }

    /**
     * Return the value in Object form of the property value already set.
     *
     * @param name the key name of the value to return
     * @return the value of the property that take the type value of Object
     * @throws JMSException When no property table exists
     */
    public Object getObjectProperty(String name) throws JMSException {
        checkPropertySetting();
        Object temp = propertyTable.get(name);
        return temp;
    }

    /**
     * @return Return the names of the properties already set.
     * @throws JMSException When Internal Error
     */
    @SuppressWarnings("unchecked")
    public Enumeration getPropertyNames() throws JMSException {
        Set key;
        if (propertyTable == null)
            propertyTable = new HashMap();
        key = propertyTable.keySet();

        return new EnumerationSet(key);
    }

    /**
     * Store the value in Boolean form.
     * If the key already exists, the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When the name is null, the properties are read-only
     *                      or for Internal Error
     */
    public void setBooleanProperty(String name, boolean value) throws JMSException {
        checkFirstProperty();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        propertyTable.put(name, new Boolean(value));
    }

    /**
     * Store the value in Byte form. If the key already exists,
     * the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When the name is null, the properties are read-only
     *                      or for Internal Error
     */
    public void setByteProperty(String name, byte value) throws JMSException {
        checkFirstProperty();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        propertyTable.put(name, new Byte(value));
    }

    /**
     * Store the value in Short form. If the key already exists,
     * the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When the name is null, the properties are read-only
     *                      or for Internal Error
     */
    public void setShortProperty(String name, short value) throws JMSException {
        checkFirstProperty();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        propertyTable.put(name, new Short(value));
    }

    /**
     * Store the value in Integer form. If the key already exists,
     * the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When the name is null, the properties are read-only
     *                      or for Internal Error
     */
    public void setIntProperty(String name, int value) throws JMSException {
        checkFirstProperty();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        propertyTable.put(name, new Integer(value));
    }

    /**
     * Store the value in Long form. If the key already exists,
     * the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When the name is null, the properties are read-only
     *                      or for Internal Error
     */
    public void setLongProperty(String name, long value) throws JMSException {
        checkFirstProperty();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        propertyTable.put(name, new Long(value));
    }

    /**
     * Store the value in Long form, ignoring the read-only state of the properties.
     * If the key already exists, the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When the name is null
     */
    public void setJEUSProperty(String name, long value) throws JMSException {
        if (propertyTable == null)
            propertyTable = new HashMap();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        propertyTable.remove(name);
        propertyTable.put(name, new Long(value));
    }

    /**
     * Store the value in Float form. If the key already exists,
     * the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When the name is null, the properties are read-only
     *                      or for Internal Error
     */
    public void setFloatProperty(String name, float value) throws JMSException {
        checkFirstProperty();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        propertyTable.put(name, new Float(value));
    }

    /**
     * Store the value in Double form. If the key already exists,
     * the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When the name is null, the properties are read-only
     *                      or for Internal Error
     */
    public void setDoubleProperty(String name, double value) throws JMSException {
        checkFirstProperty();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        propertyTable.put(name, new Double(value));
    }

    /**
     * Store the value in String form. If the key already exists,
     * the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When the name is null, the properties are read-only
     *                      or for Internal Error
     */
    public void setStringProperty(String name, String value) throws JMSException {
        checkFirstProperty();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        propertyTable.put(name, new String(value));
    }

    /**
     * Store a copy of the given primitive wrapper or String value. If the key already exists,
     * the value of this key will be overwritten
     *
     * @param name  Key name for the value just set
     * @param value Value corresponding to the key name
     * @throws JMSException When type of value not supported, the name is null,
     *                      the properties are read-only or for Internal Error
     */
    public void setObjectProperty(String name, Object value) throws JMSException {
        checkFirstProperty();
        if (name == null)
            throw new JMSException(ErrorMsgManager.getLocalizedString(4227));
        if (value == null)
            propertyTable.put(name, value);
        else if (value instanceof Byte)
            propertyTable.put(name, new Byte(((Byte) value).byteValue()));
        else if (value instanceof Double)
            propertyTable.put(name, new Double(((Double) value).doubleValue()));
        else if (value instanceof Float)
            propertyTable.put(name, new Float(((Float) value).floatValue()));
        else if (value instanceof Integer)
            propertyTable.put(name, new Integer(((Integer) value).intValue()));
        else if (value instanceof Long)
            propertyTable.put(name, new Long(((Long) value).longValue()));
        else if (value instanceof Short)
            propertyTable.put(name, new Short(((Short) value).shortValue()));
        else if (value instanceof Boolean)
            propertyTable.put(name, new Boolean(((Boolean) value).booleanValue()));
        else if (value instanceof String)
            propertyTable.put(name, new String((String) value));
        else
            throw new MessageFormatException(ErrorMsgManager.getLocalizedString(4223));
    }

    /**
     * Acknowledges through the session when it is in client acknowledge mode
     * and not transacted; otherwise this method does nothing.
     *
     * @throws JMSException when the session fails to finish acknowledgment for some reason.
     */
    public void acknowledge() throws JMSException {
        if (session.getAcknowledgeMode() == javax.jms.Session.CLIENT_ACKNOWLEDGE && disableToAcknowledge == false && !session.isTransacted) {
            disableToAcknowledge = true;
            session.acknowledge();
        }
    }

    /**
     * Acknowledges the Message through the session. This prevents duplicated calls.
     */
    public void acknowledgeFromSession() throws JMSException {
        if (disableToAcknowledge)
            return;
        disableToAcknowledge = true;
        session.acknowledge();
    }

    /**
     * Disable the acknowledgement for that message.
     *
     * @throws JMSException when there is an internal error
     */
    public void disableAcknowledge() throws JMSException {
        disableToAcknowledge = true;
    }

    /**
     * Check whether or not the acknowledgement for the message is disabled.
     *
     * @return TRUE if the acknowledgement is disabled or FALSE otherwise
     */
    public boolean isDisableAcknowledge() {
        return disableToAcknowledge;
    }

    /**
     * Returns a hash code value for this Message.
     * The hash code is computed from the number in the message ID,
     * or the observer ID if there is no message ID.
     *
     * @return Message hash code value
     */
    public int hashCode() {
        if (messageID != null) {
            String code = messageID.substring(3).trim();
            Long temp = new Long(code);
            return temp.hashCode();
        }
        return getObserverID();
    }

    /**
     * Returns the cloned object of the Message instance.
     *
     * @return Message clone object
     */
    public Object clone() {
        MessageImpl msgClone = new MessageImpl();
        setInnerData(msgClone);
        return msgClone;
    }

    /**
     * Copies the data values of this Message instance to the given object.
     *
     * @param cloneObject Message clone object to which the data values of the Message instance
     *                    are assigned
     */
    public void setInnerData(MessageImpl cloneObject) {
        cloneObject.messageID = messageID;
        cloneObject.correlationID = correlationID;
        cloneObject.timestamp = timestamp;
        cloneObject.replyTo = replyTo;
        cloneObject.JMSDestination = JMSDestination;
        cloneObject.deliveryMode = deliveryMode;
        cloneObject.redelivered = redelivered;
        cloneObject.typeClientSet = typeClientSet;
        cloneObject.expiration = expiration;
        cloneObject.priority = priority;
        cloneObject.typeMsgClass = typeMsgClass;
        cloneObject.isReadOnlyBody = isReadOnlyBody;
        cloneObject.isReadOnlyProperty = isReadOnlyProperty;

        cloneObject.propertyTable = (propertyTable == null) ? null : (HashMap) propertyTable.clone();
        super.setInnerData(cloneObject);
    }

    /**
     * Called when message's body is cleared
     *
     * @throws JMSException when there is an internal JMS provider error
     */
    public void clearBody() throws JMSException {
        isReadOnlyBody = false;
        isWriteOnly = true;
    }

    /**
     * Sets isWriteOnly to false.
     */
    public void releaseWriteOnlyMode() {
        isWriteOnly = false;
    }

    /**
     * Makes the body read-only and clears the write-only mode.
     */
    public void setReadOnlyMode() {
        isReadOnlyBody = true;
        isWriteOnly = false;
    }

    /**
     * Compares the messageID value of Message objects to determine whether two messages are
     * the same.
     *
     * @param obj Message class object
     * @return whether or not the two Message objects are the same
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof javax.jms.Message))
            return false;

        MessageImpl target = (MessageImpl) obj;

        if (messageID == null)
            return this == obj;
        if (messageID.equals(target.messageID))
            return true;
        return false;
    }

    /**
     * Orders two messages by redelivery flag, priority, timestamp and message number.
     *
     * @param obj message type Object
     * @return -1, 0 or 1 according to the ordering
     */
    public int compareTo(Object obj) {
        MessageImpl target = (MessageImpl) obj;
        try {
            if (redelivered != target.getJMSRedelivered()) {
                if (redelivered)
                    return 1;
                else
                    return -1;
            }

            if (priority < target.getJMSPriority())
                return -1;
            if (priority > target.getJMSPriority())
                return 1;

            if (timestamp < target.getJMSTimestamp())
                return 1;
            else if (timestamp != target.getJMSTimestamp()) {
                return -1;
            } else {
                String fMsgID = target.getJMSMessageID();
                if (messageID == null || fMsgID == null)
                    return messageID == fMsgID ? 0 : (messageID == null ? 1 : -1);
                else {
                    try {
                        long msgNum = getMessageNumber(messageID);
                        long fmsgNum = getMessageNumber(fMsgID);
                        if (msgNum < fmsgNum)
                            return 1;
                        else if (msgNum > fmsgNum)
                            return -1;
                        else
                            return 0;
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (javax.jms.JMSException ex) {
            return 0;
        }
        return 0; // means its same
    }

    /**
     * Returns the size of Property.
     *
     * @return property size
     */
    public int sizeOfProperty() {
        return (propertyTable == null) ? 0 : propertyTable.size();
    }

    /**
     * Checks whether a property value may be set, and creates the property table if needed.
     *
     * @throws MessageNotWriteableException If the properties are read-only
     */
    private void checkFirstProperty() throws JMSException {
        if (isReadOnlyProperty)
            throw new MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4225));
        if (propertyTable == null)
            propertyTable = new HashMap();
    }

    /**
     * Makes the properties read-only.
     */
    public void setReadOnlyProperty() {
        isReadOnlyProperty = true;
    }

    /**
     * Returns the MessageID of Message instance, and the timestamp and hashcode.
     *
     * @return String containing the MessageID, the timestamp and hashcode
     */
    public String toString() {
        return new StringBuffer().append(messageID).append(", ").append(timestamp).append(", ").append(hashCode()).toString();
    }

    /**
     * Set the client entry ID
     *
     * @param _clientEntryID the entry ID of the client
     */
    public void setClientEntryID(int _clientEntryID) {
        clientEntryID = _clientEntryID;
    }

    /**
     * Get the numeric ID for the client
     *
     * @return the numeric ID for the client
     */
    public int getClientEntryID() {
        return clientEntryID;
    }

    /**
     * Get the byte size of the message.
     *
     * @return the byte size of the message, unset value is -1
     */
    public int getByteSize() {
        return byteSize;
    }

    /*
    * set message byte size
    *
    * @param _byteSize  byte size of message
    */
    public void setByteSize(int _byteSize) {
        byteSize = _byteSize;
    }

    /**
     * Reset the host address and port of the message's Destination.
     *
     * @param message      Message to reset
     * @param newIpAddress newIpAddress
     * @param newPort      newPort
     */
    public static void resetMessage(MessageImpl message, String newIpAddress, int newPort) {
        try {
            DestinationImpl dest = (DestinationImpl) message.getJMSDestination();
            dest.resetHostAddressPort(newIpAddress, newPort);
        } catch (JMSException ex) {
            JMSServer.log("[JMS] MessageImpl problem in resetting message destination information", ex);
        }
    }

    /**
     * Return message number without checking for null and length.
     *
     * @param messageID null, length check has done.
     * @return messageNumber
     */
    public static long getMessageNumber(String messageID) {
        return Long.parseLong(messageID.substring(MESSAGEID_PREFIX_LENGTH));
    }
}
