/*
 * Supplies Java-serialization conversion for SerializedObjectTable. object2bytes and bytes2object
 * turn one value into bytes and back, reading through the jeus Deserializer. The stream forms of
 * serialize and deserialize write and read a whole set of key/value pairs in one byte buffer.
 * serialize writes each entry as a key followed by a value and returns how many pairs it wrote.
 * deserialize must be given that count as objCount to read the same pairs back, in a fresh stream
 * over the same bytes.
 */
package jeus.servlet.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;

import jeus.util.Deserializer;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer8;

/**
 * @desc This is a Serialized Object Table class.
 * <p>
 * All values are contained as <tt>Hashtable</tt> type.
 */
final class SerializableObjectTable extends SerializedObjectTable {
    SerializableObjectTable(boolean canSerialize) {
        super(canSerialize);
    }

    private SerializableObjectTable(Hashtable values, boolean canSerialize) {
        super(values, canSerialize);
    }

    /**
     * A value that is not Serializable is rejected before any stream is built, and the base
     * serialize then moves it into its notSerialized result.
     */
    protected final byte[] object2bytes(Object value) throws SerializationException {
        if (!(value instanceof Serializable))
            throw new SerializationException("serialization failed");
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;

        try {
            bos = new ByteArrayOutputStream();

            oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.flush();
            // The bytes are taken after the flush, and the finally block still closes the stream
            // after this return.
            return bos.toByteArray();

        } catch (Exception cnfe) {
            throw new SerializationException("serialization failed", cnfe);
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException ioe) { }
        }
    }

    /**
     * ClassNotFoundException is rethrown as it is, so callers can log a missing class apart from
     * other read failures.
     */
    protected final Object bytes2object(byte[] bytes) throws SerializationException, ClassNotFoundException {
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;

        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new Deserializer(bis);
            return ois.readObject();
        } catch (ClassNotFoundException cnfe) {
            throw cnfe;
        } catch (Exception e1) {
            throw new SerializationException("deserialization failed", e1);
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (IOException ioe) { }
        }
    }

    /**
     * Writes the serializable entries of newValues, then every stored entry in serValues, and
     * returns the number of pairs written. For example, 2 serializable new values, 1 that is not,
     * and 3 stored entries give 5. A value that is not serializable is logged and skipped.
     */
    public final int serialize(ByteArrayOutputStream hbuf, Hashtable newValues) throws SerializationException {
        int count = 0;
        ObjectOutputStream oos = null;
        String key = null;

        try {
            // The ObjectOutputStream writes its stream header into hbuf here, so the reader must
            // start from the beginning of this data.
            oos = new ObjectOutputStream(hbuf);

            if (newValues != null) {
                for (Enumeration e = newValues.keys(); e.hasMoreElements();) {
                    key = (String) e.nextElement();

                    Object value = newValues.get(key);

                    if (value instanceof Serializable) {
                        count++;
                        oos.writeObject(key);
                        oos.writeObject(value);
                    } else {
                        if (logger.isLoggable(JeusMessage_WebContainer8._8788_LEVEL))
                            logger.log(JeusMessage_WebContainer8._8788_LEVEL, JeusMessage_WebContainer8._8788,
                                    new String[] { key, value.toString() });
                    }
                }
            }
            for (Enumeration e = serValues.keys(); e.hasMoreElements();) {
                key = (String) e.nextElement();

                byte[] bytes = (byte[]) serValues.get(key);

                oos.writeObject(key);
                // restore the stored value so it is written as an object of this stream
                oos.writeObject(bytes2object(bytes));
                count++;
            }
            oos.flush();
        } catch (Exception e) {
            throw new SerializationException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8814, key), e);
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so hbuf can still be read after
                // this.
                if (oos != null) oos.close();
            } catch (Exception e) { }
        }
        return count;
    }

    /**
     * Reads objCount key/value pairs from hbuf and puts each one into values, with later keys
     * replacing earlier ones.
     */
    public final void deserialize(ByteArrayInputStream hbuf, int objCount, Hashtable values)
            throws SerializationException {
        ObjectInputStream ois = null;
        String key = null;
        try {
            ois = new Deserializer(hbuf);
            Object obj = null;

            for (int i = 0; i < objCount; ++i) {
                key = (String) ois.readObject();
                obj = ois.readObject();
                values.put(key, obj);
            }
        } catch (ClassNotFoundException cnfe) {
            if (logger.isLoggable(Level.FINE))
                logger.log(JeusMessage_WebContainer8._8815_LEVEL, JeusMessage_WebContainer8._8815, key, cnfe);
        } catch (Exception e) {
            throw new SerializationException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8815, key), e);
        } finally {
            try {
                if (ois != null) ois.close();
            } catch (IOException ioe) {}
        }
    }

    public SerializedObjectTable getClone() {
        // Hashtable.clone is shallow, so the copy refers to the same byte arrays but has its own
        // key table.
        return new SerializableObjectTable((Hashtable)serValues.clone(), enable);
    }
}
