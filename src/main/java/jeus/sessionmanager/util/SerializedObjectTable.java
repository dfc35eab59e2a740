/*
 * Converts the attributes of a map to and from Java serialization. serialize(Map) moves every
 * serializable non-String value out of the caller's map into serValues as a byte array, and
 * removes and reports the rest; deserialize(Map) puts the decoded values back and empties
 * serValues. serialize(ByteArrayOutputStream, Map) writes name/object pairs from both the live map
 * and serValues and returns their count, and deserialize(ByteArrayInputStream, int, Map) reads
 * that many pairs back, so the two must be given the same count.
 */
package jeus.sessionmanager.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.servlet.util.SerializationException;
import jeus.sessionmanager.Constants;
import jeus.util.Deserializer;
import jeus.util.ErrorMsgManager;
import jeus.util.collections.LazyAllocHashtable;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session4;

public class SerializedObjectTable {
    private static final JeusLogger logger = Constants.SESSION_LOGGER;

    /**
     * Maps attribute name to the serialized bytes of its value, filled by serialize(Map) and
     * emptied by deserialize(Map).
     */
    private Map serValues = new LazyAllocHashtable();// for serialization

    private boolean enable;

    public static SerializedObjectTable getSerializedObjectTable(
            boolean enable) {
        return new SerializedObjectTable(enable);
    }

    private SerializedObjectTable(boolean enable) {
        this.enable = enable;
    }

    public List checkSerializable(Map values) {
        if (values != null && values.size() > 0) {
            // Only tests each value by serializing it; the given map and serValues are left
            // unchanged.
            List notSerializedNames = new CopyOnWriteArrayList();
            for (Object o : values.keySet()) {
                String name = (String) o;
                Object obj = values.get(name);
                // Strings are skipped because they need no check here.
                if (obj instanceof String) {
                    continue;
                }

                try {
                    object2bytes(obj);
                } catch (SerializationException e) {
                    notSerializedNames.add(name);
                    if(logger.isLoggable(JeusMessage_Session4._48847_LEVEL))
                        logger.log(JeusMessage_Session4._48847_LEVEL, JeusMessage_Session4._48847, new Object[] { name, obj.toString() }, e);
                }
            }
            return notSerializedNames;
        } else {
            return Constants.EMPTY_COPY_ON_WRITE_ARRAY_LIST;
        }
    }

    /**
     * Serialize the objects inside the table
     * 
     * After this operation, serializable objects will be removed from the table
     * and moved to serValues, not serializable objects only are contained.
     * 
     * @param values
     *            table
     * @return the list of names(String) of the objects which are not
     *         serializable. Returns empty list if there's no problem.
     */
    public List<String> serialize(Map values) {
        if (serValues == null) {
            synchronized (this) {
                if (serValues == null)
                    serValues = new Hashtable<String,byte[]>();
            }
        }

        // When disabled every name is reported as not serialized and neither the map nor serValues
        // changes.
        if (!enable)
            return new CopyOnWriteArrayList<String>(values.keySet());

        if (values != null && !values.isEmpty()) {
            List<String> notSerializedNames = new CopyOnWriteArrayList<String>();
            
            Iterator names = values.keySet().iterator();
            while (names.hasNext()) {
                String name = (String) names.next();
                Object obj = values.get(name);
                // Strings stay in the caller's map and never enter serValues.
                if (obj instanceof String) {
                    continue;
                }

                try {
                    byte[] ser = object2bytes(obj);
                    if(ser != null){
                        serValues.put(name, ser);
                    }
                } catch (SerializationException e) {
                    // if it is not serializable, move from values to
                    // notSerializedNames
                    Object notser = values.remove(name);
                    if (notser != null) {
                        notSerializedNames.add(name);
                        if(logger.isLoggable(JeusMessage_Session4._48847_LEVEL))
                            logger.log(JeusMessage_Session4._48847_LEVEL, JeusMessage_Session4._48847, new Object[] { name, notser.toString() }, e);
                    }
                }
            }

            // remove serializable objects from values table
            Iterator i = serValues.keySet().iterator();
            while (i.hasNext()) {
                values.remove(i.next());
            }

            return notSerializedNames;
        }else{
            return Constants.EMPTY_COPY_ON_WRITE_ARRAY_LIST;
        }

    }

    private byte[] object2bytes(Object obj) throws SerializationException {
        // Values that do not implement Serializable fail before any bytes are written.
        if (!(obj instanceof Serializable)) {
            throw new SerializationException(ErrorMsgManager.getLocalizedString(JeusMessage_Session4._48848, obj));
        }

        ByteArrayOutputStream bos = null;
        DebuggingObjectOutputStream oos = null;

        try {
            bos = new ByteArrayOutputStream();
            oos = new DebuggingObjectOutputStream(bos);
            // The value's monitor is held while it is written, so code that changes it under the
            // same lock cannot do so mid-write.
            synchronized(obj){
                oos.writeObject(obj);
            }
            oos.flush();
            return bos.toByteArray();
        } catch (Exception e) {
            // The message carries the value and the stack reported by the debugging stream,
            // pointing to where writing failed.
            throw new SerializationException(ErrorMsgManager
                    .getLocalizedString(JeusMessage_Session4._48849,
                                                                new Object[] { obj, oos.getStack() }),
                    e);
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
            }
        }
    }

    public void deserialize(Map values) {
        deserialize(values, null);
    }

    public void deserialize(Map values, ClassLoader loader) {
        Iterator i = serValues.keySet().iterator();

        while (i.hasNext()) {
            String name = (String) i.next();
            // Entries that fail to decode return null and are not copied back; the clear below
            // then drops them for good.
            Object obj = deserialize(name, false, loader);// leave this value in
                                                            // serValues
            if (obj != null) {
                values.put(name, obj);
            }
        }

        serValues.clear(); // after clear, no more can be deserialized.
    }

    private Object deserialize(String name, boolean delete, ClassLoader loader) {
        if (name == null)
            return null;

        // delete chooses whether the bytes are consumed or left for a later read.
        Object obj = delete ? serValues.remove(name) : serValues.get(name);
        if (obj == null)
            return null;

        try {
            return bytes2object((byte[])obj,loader);
        } catch (ClassNotFoundException cnfe) {
            if(logger.isLoggable(JeusMessage_Session4._48850_LEVEL))
                logger.log(JeusMessage_Session4._48850_LEVEL, JeusMessage_Session4._48850, new Object[] { obj, name }, cnfe);
        } catch (SerializationException e) {
            if(logger.isLoggable(JeusMessage_Session4._48850_LEVEL))
                logger.log(JeusMessage_Session4._48850_LEVEL, JeusMessage_Session4._48850, new Object[] { obj, name }, e);
        }
        
        return null;
    }

    //Load the object and remove it
    public Object deserialize(String name) {
        // Decodes one value with the default loader and removes its bytes, so a second call for
        // the same name returns null.
        return deserialize(name, true, null);
    }

    private Object bytes2object(byte[] buf, ClassLoader loader)
            throws SerializationException, ClassNotFoundException {
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;

        try {
            bis = new ByteArrayInputStream(buf);
            // A null loader is passed on from the public paths that take none.
            ois = new Deserializer(bis, loader);
            return ois.readObject();
        } catch (ClassNotFoundException cnfe) {// keep the
                                                // ClassNotFoundException to
                                                // catch this exception in the
                                                // above deserialize() method
            throw cnfe;
        } catch (Throwable t) {
            throw new SerializationException(
                    "Reading the object failed.", t);
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
            }

            // no need to close ByteArrayInputStream since the usage of close()
            // on ByteArrayInputStream has no effect
        }
    }

    /**
     * Serializes a map of objects. After this method, the serialized objects
     * remain in serValues table. So we need to call serialize() method again
     * before calling this method. Otherwise, the previous serialized object
     * inside serValues table will also be included by this method.
     * 
     * @param out
     *            stream
     * @param values
     *            objects
     * @return the number of serialized objects
     * @throws SerializationException
     */
    public int serialize(ByteArrayOutputStream out, Map values)
            throws SerializationException {
        // Counts written pairs; a non-Serializable value is logged and skipped, so it adds
        // nothing.
        int count = 0;
        String name = null;

        DebuggingObjectOutputStream oos = null;
        try {
            oos = new DebuggingObjectOutputStream(out);
            if (values != null) {
                Iterator i = values.keySet().iterator();
                while (i.hasNext()) {
                    name = (String) i.next();
                    Object obj = values.get(name);
                    if (obj instanceof Serializable) {
                        ++count;
                        // Each pair is the name followed by its value, the layout
                        // deserialize(ByteArrayInputStream, int, Map) expects.
                        oos.writeObject(name);
                        synchronized (obj) {
                            oos.writeObject(obj);
                        }
                    } else {
                        if(logger.isLoggable(JeusMessage_Session4._48788_LEVEL))
                            logger.log(JeusMessage_Session4._48788_LEVEL, JeusMessage_Session4._48788,new String[]{name,obj.toString()});
                    }
                }
            }

            // serialize the rest of the objects that are already serialized
            Iterator i = serValues.keySet().iterator();
            while (i.hasNext()) {
                name = (String) i.next();
                byte[] obj = (byte[]) serValues.get(name);
                oos.writeObject(name);
                // Stored bytes are decoded first, so the stream holds the object, not a byte
                // array. For example, map {a:"x"} and serValues {b:bytes} give the stream a, "x",
                // b, the decoded object, and a return of 2.
                oos.writeObject(bytes2object(obj, null));
                ++count;
            }

            oos.flush();
        } catch (Exception e) {
            // name holds the last name reached, so the message points at the value being written
            // when it failed.
            throw new SerializationException(
                    ErrorMsgManager
                            .getLocalizedString(JeusMessage_Session4._48814,
                                                                new Object[] { name,
                                                                        oos.getStack() }), e);
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (Exception e) {
            }
        }

        return count;
    }

    public void deserialize(ByteArrayInputStream in, int count, Map values)
            throws SerializationException {
        String name = null;
        ObjectInputStream ois = null;
        try {
            ois = new Deserializer(in);
            Object obj = null;
            // Reads exactly count pairs; a count larger than what was written makes the read fail
            // at the end of the stream.
            for (int i = 0; i < count; i++) {
                name = (String) ois.readObject();
                obj = ois.readObject();
                values.put(name, obj);
            }
        } catch (Throwable t) {
            // Pairs read before the failure stay in the map; name is the last name read.
            throw new SerializationException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_Session4._48815,
                                                                        name), t);
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
            }
        }
    }
    
    public Enumeration keys(){
        // Lists only names that are held as bytes, not the Strings left in the caller's map.
        return ((Hashtable)serValues).keys();
    }
}
