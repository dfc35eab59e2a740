/*
 * Keeps attribute values in serialized form in serValues, keyed by String, and rebuilds the live
 * objects on request. Subclasses supply the byte conversion and the stream-form serialize and
 * deserialize. serialize moves values that are not Strings out of the caller's map into serValues
 * as bytes, leaves Strings in place, and returns the values that failed. deserialize(key) removes
 * the stored bytes and returns the rebuilt object. A stored value can therefore be read only once,
 * until it is serialized again. When enable is false, serialize returns a copy of its input and
 * stores nothing.
 */
package jeus.servlet.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer8;

/**
 * @desc This is a Serialized Object Table class.
 * <p>
 * All values are contained as <tt>Hashtable</tt> type.
 */
public abstract class SerializedObjectTable {
    /**
     * Shared with the subclass, which logs through it for entries that are skipped or fail to
     * read.
     */
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.util");

    /**
     * Maps each String key to the byte[] produced by object2bytes.
     */
    protected Hashtable serValues;
    protected boolean enable;

    /**
     * Always returns a SerializableObjectTable; canSerialize only sets enable.
     */
    public static SerializedObjectTable getSerializedObjectTable(boolean canSerialize) {
        return new SerializableObjectTable(canSerialize);
    }

    /**
     * The table for the sessions of a context group, serializing when its sessions persist.
     */
    public static SerializedObjectTable getSerializedObjectTable(jeus.servlet.engine.ContextGroup ctxgrp) {
        return getSerializedObjectTable(ctxgrp.isPersistentSession());
    }

    protected SerializedObjectTable(boolean canSerialize) {
        serValues = new Hashtable();
        enable = canSerialize;
    }

    protected SerializedObjectTable(Hashtable values, boolean canSerialize) {
        serValues = values;
        enable = canSerialize;
    }

    protected SerializedObjectTable(jeus.servlet.engine.ContextGroup ctxgrp, boolean canSerialize) {
        this(canSerialize);
    }

    protected SerializedObjectTable(Hashtable values, boolean canSerialize, JeusLogger logger) {
        this(values, canSerialize);
    }

    /**
     * Serialize method.
     *
     * @param newValues  values to be serialized.
     *
     * @return newly added values, which can't be serialized.
     */
    public final Hashtable serialize(Hashtable newValues) {
        // When disabled, every input value counts as not serialized and is handed back in a new
        // table.
        if (!enable)
            return (Hashtable)newValues.clone();

        Hashtable notSerialized = new Hashtable();

        if ((newValues != null) && newValues.size()>0) {
            for (Enumeration e = newValues.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                Object value = newValues.get(key);
                // String values stay in newValues and are never stored as bytes.
                if (value instanceof String) continue;

                try {
                    byte[] serValue = object2bytes(value);
                    if (serValue != null) serValues.put(key, serValue);
                } catch (SerializationException cnfe) {
                    // A value that fails is taken out of newValues and returned in notSerialized
                    // instead.
                    Object notser = newValues.remove(key);
                    if (notser != null) {

                        notSerialized.put(key, notser);

                        if (logger.isLoggable(JeusMessage_WebContainer8._8847_LEVEL))
                            logger.log(JeusMessage_WebContainer8._8847_LEVEL, JeusMessage_WebContainer8._8847,
                                    notser.toString());

                        if (cnfe.getRootCause() != null) {
                            cnfe.getRootCause().printStackTrace();
                        }
                    }
                }
            }
            // Removes from newValues every key that has stored bytes, including keys stored by
            // earlier calls. For example, {a:"x", b:list, c:unserializable} leaves newValues as
            // {a:"x"}, stores b, and returns {c}.
            for (Enumeration e = serValues.keys(); e.hasMoreElements();) {
                String key = (String)e.nextElement();
                newValues.remove(key);
            }
        }

        return notSerialized;
    }

    /**
     * Does the same as the Hashtable form, but removes failing entries through the iterator and
     * logs the cause with the message.
     */
    public final Hashtable serialize(HashMap newValues) {
        if (!enable) {
            return new Hashtable(newValues);
        }

        Hashtable notSerialized = new Hashtable();

        if (newValues != null && newValues.size() > 0) {
            for (Iterator iter = newValues.keySet().iterator(); iter.hasNext();) {
                String key = (String)iter.next();
                Object value = newValues.get(key);
                if (value instanceof String)
                    continue;

                try {
                    byte[] serValue = object2bytes(value);
                    if (serValue != null)
                        serValues.put(key, serValue);
                } catch (SerializationException cnfe) {

                    Object notser = newValues.get(key);
                    iter.remove();

                    if (notser != null) {

                        notSerialized.put(key, notser);

                        if (logger.isLoggable(JeusMessage_WebContainer8._8847_LEVEL))
                            logger.log(JeusMessage_WebContainer8._8847_LEVEL, JeusMessage_WebContainer8._8847,
                                    notser.toString(), cnfe);
                    }
                }
            }
            for (Enumeration e = serValues.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                newValues.remove(key);
            }

        }
        return notSerialized;
    }

    public final Object deserialize(String key) {
        if (key == null)
            return null;

        // The bytes are removed before they are rebuilt, so a second call with the same key
        // returns null, even when this rebuild fails.
        Object obj = serValues.remove(key);

        if (obj == null)
            return null;

        try {
            return bytes2object((byte[])obj);
        } catch (ClassNotFoundException cnfe) {
            // A missing class is logged only at FINE level, and the caller gets null.
            if (logger.isLoggable(Level.FINE))
                logger.log(JeusMessage_WebContainer8._8846_LEVEL, JeusMessage_WebContainer8._8846, key, cnfe);
        } catch (SerializationException se) {
            if (logger.isLoggable(JeusMessage_WebContainer8._8846_LEVEL))
                logger.log(JeusMessage_WebContainer8._8846_LEVEL, JeusMessage_WebContainer8._8846, key, se);
        }
        return null;
    }

    /**
     * Each key it visits is removed by deserialize(String), and a key that cannot be restored is
     * dropped without being added to values.
     */
    public final void deserialize(Hashtable values) {
        for (Enumeration e = serValues.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            Object value = deserialize(key);

            if (value != null)
                values.put(key, value);
        }
    }

    public final void deserialize(HashMap values) {
        for (Enumeration e = serValues.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object value = deserialize(key);
            if (value != null)
                values.put(key, value);
        }
    }

    public void remove(String key) {
        serValues.remove(key);
    }

    public Enumeration keys() {
        // Enumerates a copy, so the table can be changed while the caller walks the keys.
        return ((Hashtable)serValues.clone()).keys();
    }

    public Hashtable getValues() {
        // Returns a shallow copy that maps keys to the stored bytes, not to live objects.
        return (Hashtable)serValues.clone();
    }

    public abstract SerializedObjectTable getClone();

    /**
     * Throws SerializationException when a value cannot be stored; serialize then moves the value
     * into its notSerialized result.
     */
    protected abstract byte[] object2bytes(Object value) throws SerializationException;

    protected abstract Object bytes2object(byte[] bytes) throws SerializationException, ClassNotFoundException;

    /**
     * The returned count is the number of pairs written, and it must be passed as objCount to the
     * stream-form deserialize.
     */
    public abstract int serialize(ByteArrayOutputStream hbuf, Hashtable newValues) throws SerializationException;

    public abstract void deserialize(ByteArrayInputStream hbuf, int objCount, Hashtable values)
            throws SerializationException;
}
