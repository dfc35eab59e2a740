/*
 * Converts objects to byte arrays with Java serialization and back, and deep-copies objects by
 * doing both. The static methods use the calling thread's own Serializer from the SerializerTable,
 * so each thread reuses one output buffer. Deserialization resolves classes through the caller's
 * context class loader or a given loader via ObjectInputStreamWithLoader. Failures become
 * JeusException, or JeusRuntimeException in the static clone helpers.
 */
package jeus.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import jeus.util.message.JeusMessage_Util;

public class Serializer
{
    /**
     * Reused across calls. It is reset after each copy, so the next serialization starts empty but
     * keeps the capacity it has grown to.
     */
    ByteArrayOutputStream serOut = new ByteArrayOutputStream(4096);

    public static SerializerTable serializers = new SerializerTable();

    public static byte[] serializeStatic(Object obj) throws JeusException
    {
        return ((Serializer) serializers.get()).serialize(obj);
    }

    public byte[] serialize(Object obj) throws JeusException
    {
        try
        {
            byte[] bytes;
            synchronized (serOut)
            {
                // A new ObjectOutputStream per call writes a fresh stream header, so each returned
                // array is a self-contained stream that deserialize can read on its own.
                ObjectOutputStream serIn = new ObjectOutputStream(serOut);
                serIn.writeObject(obj);
                bytes = serOut.toByteArray();
                serOut.reset();
            }
            return bytes;
        }
        catch (Throwable ex)
        {
            throw new JeusException(JeusMessage_Util._16, ex);
        }
    }

    public static Object deserializeStatic(byte[] b) throws JeusException
    {
        return ((Serializer) serializers.get()).deserialize(b);
    }

    public Object deserialize(byte[] b) throws JeusException
    {
        try
        {
            ByteArrayInputStream deserIn = new ByteArrayInputStream(b);
            // Classes are resolved with the current thread's context class loader. Unlike the
            // loader overload, this one prints the trace before wrapping a failure.
            ObjectInputStreamWithLoader deserOut = new ObjectInputStreamWithLoader(
                    deserIn, Thread.currentThread().getContextClassLoader());
            return deserOut.readObject();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            throw new JeusException(JeusMessage_Util._17, ex);
        }
    }

    public static Object deserializeStatic(byte[] b, ClassLoader loader)
            throws JeusException
    {
        return ((Serializer) serializers.get()).deserialize(b, loader);
    }

    public Object deserialize(byte[] b, ClassLoader loader)
            throws JeusException
    {
        try
        {
            ByteArrayInputStream deserIn = new ByteArrayInputStream(b);
            ObjectInputStreamWithLoader deserOut =
                    new ObjectInputStreamWithLoader(deserIn, loader);
            return deserOut.readObject();
        }
        catch (Throwable ex)
        {
            throw new JeusException(JeusMessage_Util._17, ex);
        }
    }

    public static Object cloneObjectStatic(Object s)
    {
        try
        {
            return ((Serializer) serializers.get()).cloneObject(s);
        }
        catch (Throwable t)
        {
            throw new JeusRuntimeException(t);
        }
    }

    public static Object cloneObjectStatic(Object s, ClassLoader loader)
    {
        try
        {
            return ((Serializer) serializers.get()).cloneObject(s, loader);
        }
        catch (Throwable t)
        {
            throw new JeusRuntimeException(t);
        }
    }

    /**
     * Deep copy through a full round trip. The object and everything it reaches must be
     * serializable, or a JeusException is thrown.
     */
    public Object cloneObject(Object s) throws JeusException
    {
        byte[] b = serialize(s);
        return deserialize(b);
    }

    public Object cloneObject(Object s, ClassLoader loader) throws JeusException
    {
        byte[] b = serialize(s);
        return deserialize(b, loader);
    }
}
