/*
 * Holds a single Serializable object as the message body. setObject stores a copy made by
 * serializing and then deserializing the argument with Serializer, so later changes to the
 * caller's object do not reach the body. Any failure in that round trip surfaces as a
 * MessageFormatException with the cause linked. clearBody saves the current body once, and
 * recoverBody puts it back. marshal and unmarshal move the body through ProtocolUtil.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

import jeus.jms.common.util.ProtocolUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.Serializer;
import jeus.util.message.JeusMessage_JMS;

public class ObjectMessageImpl extends ClientMessage implements ObjectMessage {

	private Serializable object;

	/**
	 * Body saved by the first clearBody since the last recoverBody; non-null means there is a body
	 * to restore.
	 */
	private Serializable oldObject;

	public ObjectMessageImpl() {
		super((byte) 79);
	}

	public ObjectMessageImpl(MetaHeader metaHeader) {
		super(metaHeader);
	}

	public ObjectMessageImpl(Serializable object) throws JMSException {
		super((byte) 79);
		setObject(object);
	}

	public Object clone() {
		// The copy points at the same body object as this message.
		ObjectMessageImpl message = (ObjectMessageImpl) getMessageClone();
		message.object = this.object;
		return message;
	}

	public void setObject(Serializable object) throws JMSException {
		// Runs before any change, so if it throws the current body is left untouched.
		checkOutputStream();
		// A null body is stored as is, with no serialization round trip.
		if (object == null) {
			this.object = null;
			return;
		}
		// Store a copy made by serializing and deserializing the object
		try {
			Serializer serial = new Serializer();
			byte[] byteObject = serial.serialize(object);
			this.object = deserializeInnerData(byteObject);

		} catch (Exception ex) {
			JMSException temp = new MessageFormatException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4230));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	/**
	 * Second half of the copy made in setObject; wraps any failure, including a failed cast, as a
	 * MessageFormatException.
	 */
	private Serializable deserializeInnerData(byte[] byteObject)
			throws JMSException {
		try {
			Serializer serial = new Serializer();
			return (Serializable) serial.deserialize(byteObject);
		} catch (Exception ex) {
			JMSException temp = new MessageFormatException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4230));
			temp.setLinkedException(ex);
			throw temp;
		}
	}

	public Serializable getObject() throws JMSException {
		return object;
	}

	public void clearBody() {
		// Only the first clear saves the body, so repeated clears keep it. For example, with body
		// A the first clear sets oldObject to A and object to null, and a second clear leaves
		// oldObject at A instead of overwriting it with null.
		if (oldObject == null)
			oldObject = object;
		object = null;
		super.clearBody();
	}

	protected void recoverBody() {
		// Resetting oldObject lets a later clearBody save the restored body again.
		if (oldObject != null) {
			object = oldObject;
			oldObject = null;
		}
	}

	public void marshal(DataOutput out) throws IOException {
		ProtocolUtil.writeObject(object, out);
	}

	public void unmarshal(DataInput in) throws IOException {
		// A decoded value that is not Serializable fails this cast with ClassCastException.
		object = (Serializable) ProtocolUtil.readObject(in);
	}

	public String toString() {
		return new StringBuffer().append("ObjectMessage ").append(
				super.toString()).toString();
	}

}
