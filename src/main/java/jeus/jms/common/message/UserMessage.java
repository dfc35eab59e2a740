package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JMS;

/**
 * Base for JEUS JMS messages: message ID, header, properties and recovery count are handled here,
 * and subclasses add the body. Header and properties can be saved and later restored so that a
 * message can be redelivered.
 */
public abstract class UserMessage extends MessageContainer implements Message {

	protected MessageID messageID;

	protected MessageHeader msgHeader;

	protected MessageProperty properties;

	// true, compress
	protected boolean compress;

	protected int recoveryCount;

	/**
	 * These flags are not part of the form written by writeHeader.
	 */
	private transient boolean userCompaction;

	private transient boolean isReadOnlyProperty;

	private transient boolean isReadOnlyBody;

	// property table saved by clearProperties(), restored by recoverContents()
	private MessageProperty originalPropertyTable;

	// header saved by backupContents(), restored by recoverContents()
	private MessageHeader originalHeader;

	public UserMessage(byte type) {
		super(new MetaHeader(type));
		msgHeader = new MessageHeader();
	}

	/**
	 * Leaves the message ID and header null until readHeader fills them.
	 */
	public UserMessage(MetaHeader metaHeader) {
		super(metaHeader);
	}

	public MessageHeader getHeader() {
		return msgHeader;
	}

	public MessageProperty getProperties() {
		return properties;
	}

	public byte getMessageType() {
		return metaHeader.getMessageType();
	}

	/**
	 * Requires the message ID to be set, since it is dereferenced directly.
	 */
	public boolean isTransacted() {
		return messageID.isTransacted();
	}

	public void setTransacted(boolean transacted) {
		messageID.setTransacted(transacted);
	}

	//
	// ==========================================================================
	//
	//
	// Externalizable
	//
	//
	// ==========================================================================
	//
	//

	public void writeExternal(DataOutput out) throws IOException {
		writeMessage(out);
	}

	public void readExternal(DataInput in) throws IOException {
		readMessage(in);
	}

	public void writeMessage(DataOutput out) throws IOException {
		writeHeader(out);
		writeBody(out);
	}

	public void readMessage(DataInput in) throws IOException {
		readHeader(in);
		readBody(in);
	}

	/**
	 * Wire order is message ID, header, a presence flag (0 = no properties, 1 = properties
	 * follow), the properties, then the recovery count. readHeader must read in exactly this
	 * order.
	 */
	public void writeHeader(DataOutput out) throws IOException {
		messageID.writeExternal(out);
		msgHeader.writeExternal(out);
		
		if (properties == null) {
			out.writeInt(0);
		} else {
			out.writeInt(1);
			properties.writeExternal(out);
		}
		
		out.writeInt(recoveryCount);
	}

	public void readHeader(DataInput in) throws IOException {
		messageID = new MessageID(in);
		msgHeader = new MessageHeader(in);
		
		// Any nonzero flag is taken to mean properties follow.
		if (in.readInt() == 0) { //null
			properties = null;
		} else {
			properties = new MessageProperty();
			properties.readExternal(in);
		}
		recoveryCount = in.readInt();
	}

	/**
	 * Empty for bodiless messages; subclasses with a body override this and readBody with matching
	 * field order.
	 */
	public void writeBody(DataOutput out) throws IOException {
		// implemented by subclass
	}

	public void readBody(DataInput out) throws IOException {
		// implemented by subclass
	}

	//
	// ==========================================================================
	//
	//
	// javax.jms.Message
	//
	//
	// ==========================================================================
	//
	//

	public String getJMSMessageID() throws JMSException {
		if (messageID != null) {
			return messageID.getJMSMessageID();
		} else {
			throw new JMSException("message id is not set");
		}
	}

	public void setJMSMessageID(String id) {
		msgHeader.setJMSMessageID(id);
	}

	public long getJMSTimestamp() {
		return msgHeader.getJMSTimestamp();
	}

	public void setJMSTimestamp(long timestamp) {
		msgHeader.setJMSTimestamp(timestamp);
	}

	public byte[] getJMSCorrelationIDAsBytes() {
		return msgHeader.getJMSCorrelationIDAsBytes();
	}

	public void setJMSCorrelationIDAsBytes(byte[] correlationID) {
		msgHeader.setJMSCorrelationIDAsBytes(correlationID);
	}

	public void setJMSCorrelationID(String correlationID) {
		msgHeader.setJMSCorrelationID(correlationID);
	}

	public String getJMSCorrelationID() {
		return msgHeader.getJMSCorrelationID();
	}

	public Destination getJMSReplyTo() throws JMSException {
		return msgHeader.getJMSReplyTo();
	}

	public void setJMSReplyTo(Destination replyTo) {
		msgHeader.setJMSReplyTo(replyTo);
	}

	public Destination getJMSDestination() throws JMSException {
		return msgHeader.getJMSDestination();
	}

	public void setJMSDestination(Destination destination) {
		msgHeader.setJMSDestination(destination);
	}

	public int getJMSDeliveryMode() {
		return msgHeader.getJMSDeliveryMode();
	}

	public void setJMSDeliveryMode(int deliveryMode) {
		msgHeader.setJMSDeliveryMode(deliveryMode);
	}

	/**
	 * The redelivered flag lives in the meta header, which writeHeader does not write.
	 */
	public boolean getJMSRedelivered() {
		return metaHeader.isRedelivered();
	}

	public void setJMSRedelivered(boolean redelivered) {
		metaHeader.setRedelivered(redelivered);
	}

	public String getJMSType() {
		return msgHeader.getJMSType();
	}

	public void setJMSType(String type) {
		msgHeader.setJMSType(type);
	}

	public long getJMSExpiration() {
		return msgHeader.getJMSExpiration();
	}

	public void setJMSExpiration(long expiration) {
		msgHeader.setJMSExpiration(expiration);
	}

	public int getJMSPriority() {
		return msgHeader.getJMSPriority();
	}

	public void setJMSPriority(int priority) {
		msgHeader.setJMSPriority(priority);
	}

	public void clearProperties() {
		// Only the first call saves the table and swaps in a fresh one; later calls clear the
		// fresh one in place, so the saved table survives repeated calls. If properties was null,
		// nothing is saved and the next call saves the table created here.
		if (originalPropertyTable == null) {
			originalPropertyTable = properties;
			properties = new MessageProperty();
		} else {
			properties.clear();
		}

		// Clearing properties makes them writable again, even on a received read-only message.
		setReadOnlyProperty(false);
	}

	/**
	 * Unlike the getters, this does not create an empty table, so a null table simply reports
	 * false.
	 */
	public boolean propertyExists(String name) {
		return properties != null && properties.containsKey(name);
	}

	public boolean getBooleanProperty(String name) throws JMSException {
		// Creates an empty table on demand, so getters on a message without properties look up an
		// empty table instead of failing on null.
		checkPropertyTable();
		return properties.getBooleanProperty(name);
	}

	public byte getByteProperty(String name) throws JMSException {
		checkPropertyTable();
		return properties.getByteProperty(name);
	}

	public short getShortProperty(String name) throws JMSException {
		checkPropertyTable();
		return properties.getShortProperty(name);
	}

	public int getIntProperty(String name) throws JMSException {
		checkPropertyTable();
		return properties.getIntProperty(name);
	}

	public long getLongProperty(String name) throws JMSException {
		checkPropertyTable();
		return properties.getLongProperty(name);
	}

	public float getFloatProperty(String name) throws JMSException {
		checkPropertyTable();
		return properties.getFloatProperty(name);
	}

	public double getDoubleProperty(String name) throws JMSException {
		checkPropertyTable();
		return properties.getDoubleProperty(name);
	}

	public String getStringProperty(String name) throws JMSException {
		checkPropertyTable();
		return properties.getStringProperty(name);
	}

	public Object getObjectProperty(String name) throws JMSException {
		checkPropertyTable();
		return properties.getObjectProperty(name);
	}

	public Enumeration getPropertyNames() throws JMSException {
		checkPropertyTable();
		return properties.getPropertyNames();
	}

	private void checkReadOnlyProperty() throws MessageNotWriteableException {
		if (isReadOnlyProperty) {
			throw new MessageNotWriteableException(
					ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4225));
		}
	}

	// returns true for JEUS-specific property names, which are not stored in the property table
	private boolean checkJeusProperty(String key, boolean value) {
		if (key.equalsIgnoreCase("JMS_JEUS_COMPACTION")) {
			setCompress(value);
			userCompaction = true;
		}
		return key.startsWith("JMS_JEUS_");
	}

	private boolean checkJeusProperty(String key, int value) {
		if (key.equalsIgnoreCase("JMS_JEUS_RECOVERY")) {
			setRecoveryCount(value);
		}
		return key.startsWith("JMS_JEUS_");
	}

	private boolean checkJeusProperty(String key, long value) {
		if (key.equalsIgnoreCase("JMS_JEUS_SCHEDULE")) {
			setScheduledTime(value);
		}
		return key.startsWith("JMS_JEUS_");
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public boolean userCompaction() {
		return userCompaction;
	}

	/**
	 * Sets a <CODE>boolean</CODE> property value with the given name into the
	 * message.
	 * 
	 * @param name
	 *            the name of the <CODE>boolean</CODE> property
	 * @param value
	 *            the <CODE>boolean</CODE> property value to set
	 * @exception JMSException
	 *                if the JMS provider fails to set the property due to some
	 *                internal error.
	 * @exception MessageNotWriteableException
	 *                if properties are read-only
	 */
	public void setBooleanProperty(String name, boolean value)
			throws JMSException {
		// The read-only check comes first, so JEUS-specific names are rejected on a read-only
		// message too.
		checkReadOnlyProperty();
		if (checkJeusProperty(name, value)) {
			return;
		}

		checkPropertyTable();
		properties.setBooleanProperty(name, value);
	}

	/**
	 * Sets a <CODE>byte</CODE> property value with the given name into the
	 * message.
	 * 
	 * @param name
	 *            the name of the <CODE>byte</CODE> property
	 * @param value
	 *            the <CODE>byte</CODE> property value to set
	 * @exception JMSException
	 *                if the JMS provider fails to set the property due to some
	 *                internal error.
	 * @exception MessageNotWriteableException
	 *                if properties are read-only
	 */
	public void setByteProperty(String name, byte value) throws JMSException {
		// Only the boolean, int and long setters recognise JEUS-specific names; here a "JMS_JEUS_"
		// name is stored as an ordinary property.
		checkReadOnlyProperty();

		checkPropertyTable();
		properties.setByteProperty(name, value);
	}

	/**
	 * Sets a <CODE>short</CODE> property value with the given name into the
	 * message.
	 * 
	 * @param name
	 *            the name of the <CODE>short</CODE> property
	 * @param value
	 *            the <CODE>short</CODE> property value to set
	 * @exception JMSException
	 *                if the JMS provider fails to set the property due to some
	 *                internal error.
	 * @exception MessageNotWriteableException
	 *                if properties are read-only
	 */
	public void setShortProperty(String name, short value) throws JMSException {
		checkReadOnlyProperty();

		checkPropertyTable();
		properties.setShortProperty(name, value);
	}

	/**
	 * Sets an <CODE>int</CODE> property value with the given name into the
	 * message.
	 * 
	 * @param name
	 *            the name of the <CODE>int</CODE> property
	 * @param value
	 *            the <CODE>int</CODE> property value to set
	 * @exception JMSException
	 *                if the JMS provider fails to set the property due to some
	 *                internal error.
	 * @exception MessageNotWriteableException
	 *                if properties are read-only
	 */
	public void setIntProperty(String name, int value) throws JMSException {
		checkReadOnlyProperty();
		if (checkJeusProperty(name, value)) {
			return;
		}

		checkPropertyTable();
		properties.setIntProperty(name, value);
	}

	/**
	 * Sets a <CODE>long</CODE> property value with the given name into the
	 * message.
	 * 
	 * @param name
	 *            the name of the <CODE>long</CODE> property
	 * @param value
	 *            the <CODE>long</CODE> property value to set
	 * @exception JMSException
	 *                if the JMS provider fails to set the property due to some
	 *                internal error.
	 * @exception MessageNotWriteableException
	 *                if properties are read-only
	 */
	public void setLongProperty(String name, long value) throws JMSException {
		checkReadOnlyProperty();
		if (checkJeusProperty(name, value)) {
			return;
		}

		checkPropertyTable();
		properties.setLongProperty(name, value);
	}

	/**
	 * Sets a <CODE>float</CODE> property value with the given name into the
	 * message.
	 * 
	 * @param name
	 *            the name of the <CODE>float</CODE> property
	 * @param value
	 *            the <CODE>float</CODE> property value to set
	 * @exception JMSException
	 *                if the JMS provider fails to set the property due to some
	 *                internal error.
	 * @exception MessageNotWriteableException
	 *                if properties are read-only
	 */
	public void setFloatProperty(String name, float value) throws JMSException {
		checkReadOnlyProperty();

		checkPropertyTable();
		properties.setFloatProperty(name, value);
	}

	/**
	 * Sets a <CODE>double</CODE> property value with the given name into the
	 * message.
	 * 
	 * @param name
	 *            the name of the <CODE>double</CODE> property
	 * @param value
	 *            the <CODE>double</CODE> property value to set
	 * @exception JMSException
	 *                if the JMS provider fails to set the property due to some
	 *                internal error.
	 * @exception MessageNotWriteableException
	 *                if properties are read-only
	 */
	public void setDoubleProperty(String name, double value)
			throws JMSException {
		checkReadOnlyProperty();

		checkPropertyTable();
		properties.setDoubleProperty(name, value);
	}

	/**
	 * Sets a <CODE>String</CODE> property value with the given name into the
	 * message.
	 * 
	 * @param name
	 *            the name of the <CODE>String</CODE> property
	 * @param value
	 *            the <CODE>String</CODE> property value to set
	 * @exception JMSException
	 *                if the JMS provider fails to set the property due to some
	 *                internal error.
	 * @exception MessageNotWriteableException
	 *                if properties are read-only
	 */
	public void setStringProperty(String name, String value)
			throws JMSException {
		checkReadOnlyProperty();

		checkPropertyTable();
		properties.setStringProperty(name, value);
	}

	/**
	 * Sets a Java object property value with the given name into the message.
	 * 
	 * @param name
	 *            the name of the Java object property
	 * @param value
	 *            the Java object property value to set
	 * @exception JMSException
	 *                if the JMS provider fails to set the property due to some
	 *                internal error.
	 * @exception MessageNotWriteableException
	 *                if properties are read-only
	 */
	public void setObjectProperty(String name, Object value)
			throws JMSException {
		// A JEUS-specific name passed with a wrapper value, for example Boolean for compaction, is
		// stored as a property and has no special effect.
		checkReadOnlyProperty();

		checkPropertyTable();
		properties.setObjectProperty(name, value);
	}

	/**
	 * Replaces the property table with one built from the given map.
	 * 
	 * @param properties
	 *            the property map
	 * @exception JMSException
	 *                if the property table cannot be built.
	 */
	public void setProperties(Map properties) throws JMSException {
		// Replaces the table without the read-only check and leaves any table saved by
		// clearProperties in place.
		this.properties = new MessageProperty(properties);
	}

	public void acknowledge() throws JMSException {

	}

	/**
	 * Clears out the message body. Clearing a message's body does not clear its
	 * header values or property entries.
	 */
	public void clearBody() {
		// subclass will guarantee consistency
		isReadOnlyBody = false;
	}

	/**
	 * Lazily creates the table so that callers never see a null properties field after this
	 * returns.
	 */
	private synchronized void checkPropertyTable() {
		if (properties == null) {
			properties = new MessageProperty();
		}
	}

	/**
	 * The body can be read only in read-only mode, the state of a received message; checkWriteMode
	 * enforces the opposite.
	 */
	protected void checkReadMode() throws MessageNotReadableException {
		if (!isReadOnlyBody) {
			throw (MessageNotReadableException) JMSExceptionFactory
					.createJMSException(JeusMessage_JMS._3131, null, 5);
		}
	}

	protected void checkWriteMode() throws MessageNotWriteableException {
		if (isReadOnlyBody) {
			throw (MessageNotWriteableException) JMSExceptionFactory
					.createJMSException(JeusMessage_JMS._3132, null, 6);
		}
	}

	public int getRecoveryCount() {
		return recoveryCount;
	}

	public void setRecoveryCount(int recoveryCount) {
		this.recoveryCount = recoveryCount;
	}

	boolean isReadOnlyBody() {
		return isReadOnlyBody;
	}

	public void setReadOnlyBody(boolean value) {
		isReadOnlyBody = value;
	}

	public void setReadOnlyProperty(boolean value) {
		isReadOnlyProperty = value;
	}

	/**
	 * this method is called to save current header, so that it is restored by
	 * <code>recoverContents()</code> when needed.
	 * 
	 */
	public void backupContents() {
		// Later header setters change the clone, not the saved original, which is what lets
		// recoverContents undo them.
		originalHeader = msgHeader;
		msgHeader = msgHeader.getClone();
	}

	public DestinationIdentity getDestination() {
		return msgHeader.getDestination();
	}

	public boolean isPersistent() {
		// 2 is the persistent delivery mode
		return msgHeader.getDeliveryMode() == 2;
	}

	public MessageID getMessageID() {
		return messageID;
	}

	public void setMessageID(MessageID messageID) {
		this.messageID = messageID;
	}

	public boolean isExpire() {
		return msgHeader.isExpire();
	}

	public long getExpiration() {
		return msgHeader.getExpiration();
	}

	/**
	 * delivery delay for message.
	 * 
	 * @return true, if message has delivery delay.
	 */
	public boolean isScheduled() {
		return msgHeader.isScheduled();
	}

	public long getScheduledTime() {
		return msgHeader.getScheduledTime();
	}

	public void setScheduledTime(long schedule) {
		msgHeader.setScheduledTime(schedule);
	}

	public void clearMetaHeader() {
		metaHeader.clear();
	}

	/**
	 * check whether it is possible to write body part or not.
	 */
	void checkOutputStream() throws MessageNotWriteableException {
		if (isReadOnlyBody()) {
			throw new MessageNotWriteableException(
					ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4225));
		}
	}

	/**
	 * Restores the saved header and, if clearProperties saved one, the property table. The header
	 * is assigned unconditionally, so backupContents must run first or the header becomes null.
	 * The saved table is dropped afterwards, so the next clearProperties saves again.
	 */
	public void recoverContents() {
		// restore header and properties saved before
		msgHeader = originalHeader;

		if (originalPropertyTable != null) {
			properties = originalPropertyTable;
			originalPropertyTable = null;
		}

		// Runs after header and properties are restored so subclasses see the recovered state.
		recoverBody();

		// mark as redelivered and make body and properties read-only again
		setJMSRedelivered(true);
		setReadOnlyBody(true);
		setReadOnlyProperty(true);
	}

	/**
	 * this method is called when recovering body contents of message
	 * 
	 */
	protected void recoverBody() {
	}

	//
	// ==========================================================================
	//
	//
	// Object
	//
	//
	// ==========================================================================
	//
	//

	public String toString() {
		// Example output: "{N:{id}" + super.toString() + "->dest->reply}"; with no ID it starts
		// "{N:{--}", and the reply part is omitted when there is no reply-to.
		StringBuffer b = new StringBuffer(48);

		b.append("{N:{").append(messageID == null ? "--}" : (messageID + "}"));
		b.append(super.toString());

		if (msgHeader != null) {
			b.append("->").append(msgHeader.getDestination());
			Destination reply = msgHeader.getReplyTo();
			if (reply != null) {
				b.append("->").append(reply);
			}
		}

		b.append('}');

		return b.toString();
	}
}
