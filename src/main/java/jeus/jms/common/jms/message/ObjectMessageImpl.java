/*
 * Holds a JMS object message body in two forms: serialized bytes and a live object. setObject
 * serializes the caller's object with Serializer and then deserializes those bytes, so the message
 * keeps its own copy. getObject returns that copy, or rebuilds it from the bytes when none is
 * held. setData and getData work on the raw bytes directly. The external read and write methods
 * let the superclass handle its fields first and then move the body as a single object through
 * DataIO.
 */
package jeus.jms.common.jms.message;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

import jeus.util.ErrorMsgManager;
import jeus.util.Logger;
import jeus.util.Serializer;

public class ObjectMessageImpl extends jeus.jms.common.jms.message.MessageImpl implements javax.jms.ObjectMessage {
    /**
     * Kept in step with object by setObject, setData and clearBody; a null value means the body is
     * empty.
     */
    byte[]		byteObject;
    java.io.Serializable	object;

    public ObjectMessageImpl() {
    }

    public ObjectMessageImpl(java.io.Serializable object)
        throws javax.jms.JMSException {
        this.setObject(object);
    }

    public Object clone() {
        ObjectMessageImpl msgClone = new ObjectMessageImpl();
        // The new message is empty, so the body is copied here before the superclass state.
        this.setInnerData(msgClone);
        return msgClone;
    }

    public void setInnerData(ObjectMessageImpl cloneObject) {
    	cloneObject.object = this.object;
        try {
            // Re-serializing gives the clone its own copy of the object; if this throws, the clone
            // keeps the reference assigned just above.
            cloneObject.setObject(this.object);
        } catch(JMSException e){
        	e.printStackTrace();
        }
        super.setInnerData(cloneObject);
    }

    public void JreadExternal(jeus.jms.common.message.DataIO dio) throws IOException {
        // The superclass fields are read before the body, matching the order in which
        // JwriteExternal writes them.
        super.JreadExternal(dio);
        object = (java.io.Serializable) dio.getObject();
        try {
        	// Rebuilds byteObject from the object just read; a JMSException is rethrown as
        	// IOException to fit the method's signature.
        	this.setObject(object);
        } catch (javax.jms.JMSException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public void JwriteExternal(jeus.jms.common.message.DataIO dio) throws IOException {
        super.JwriteExternal(dio);
        try {
            dio.writeObject(object);
        } catch (javax.jms.JMSException ex) {
            throw new IOException(ex.getMessage());
        }
    }


    /**
     * This method sets the object into the serialized byte array.
     *
     * @param object object that will be put into the byte array.
     * @exception MessageFormatException error occured.
     * @exception MessageNotWriteableException message is not writeable to this message.
     */
    public void setObject(java.io.Serializable object) throws javax.jms.JMSException {
        if (isReadOnlyBody) {
            throw new javax.jms.MessageNotWriteableException(ErrorMsgManager.getLocalizedString(4226));
        }
        this.object = object;
        // A null body clears both forms, so getObject later returns null.
        if(object == null) {
            this.byteObject = null;
            this.object = null;
            return;
        }
        
        try {
            Serializer serial = new Serializer();
            byteObject = (byte[])serial.serialize(object);
        } catch (Exception ex) {
            JMSException temp =
                new MessageFormatException(ErrorMsgManager.getLocalizedString(4230));
            temp.setLinkedException(ex);
            throw temp;
        }
        // The serialize and deserialize round trip means later changes to the caller's object do
        // not show in the message.
        this.object = deserializeInnerData();
    }

    private java.io.Serializable deserializeInnerData() throws JMSException {
        Serializer serial = null;
        try {
            serial = new Serializer();
            if (byteObject == null)
                return null;
            else
                return (java.io.Serializable)serial.deserialize(byteObject);
        } catch (Exception ex) {
            JMSException temp =
                new MessageFormatException(ErrorMsgManager.getLocalizedString(4230));
            temp.setLinkedException(ex);
            throw temp;
        }
    }

    /**
     * Get the serialized object contained in this message.
     *
     * @return object serialized object contained in this message.
     */
    public java.io.Serializable getObject() throws javax.jms.JMSException {
        if(object != null) {
	        return this.object;
        }	        
        else {
        	// Reached when no object is held; returns null if byteObject is also null.
        	return deserializeInnerData();
        }
    }

    public byte[] getData() throws JMSException {
        return byteObject;
    }

    /**
     * There is no read-only check here. If deserializing fails, byteObject already holds the new
     * bytes while object keeps its previous value.
     */
    public void setData(byte[] data) throws JMSException {
        this.byteObject = data;
        try {
            Serializer serial = new Serializer();
            if (byteObject != null)
                object = (java.io.Serializable)serial.deserialize(byteObject);
            else object = null;
        } catch (Exception ex) {
        	Logger.directLog(ex);
            JMSException temp = new MessageFormatException(ErrorMsgManager.getLocalizedString(4230) +
                                                           " with exception message of " + ex.getMessage());
            temp.setLinkedException(ex);
            throw temp;
        }
    }

    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("ObjectMessage ");
        strBuf.append(super.toString());
        return strBuf.toString();
    }
    
    public void clearBody() throws JMSException {
    	// Both forms are cleared before the superclass resets its own state.
    	byteObject = null;
    	object = null;
    	super.clearBody();
    }
}
