/*
 * Turns an object into a byte array with Java serialization and reads it back. Classes named in
 * the stream are looked up through the given class loader first, then by the stream's default
 * resolution.
 */
package jeus.ejb.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Java serialization of bean state, reading classes through the bean's class loader.
 */
public final class IOUtils {
    private IOUtils() {
    }

    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream's buffered bytes into the array before it is copied.
        out.close();
        return bytes.toByteArray();
    }

    public static Object deserialize(final ClassLoader loader, byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (loader != null) {
                    try {
                        // The class is loaded without being initialized. A failure here, or a null
                        // loader, falls through to the default resolution below.
                        return Class.forName(desc.getName(), false, loader);
                    } catch (ClassNotFoundException e) {
                        // a system class
                    }
                }
                return super.resolveClass(desc);
            }
        };
        try {
            return in.readObject();
        } finally {
            // The stream is closed even when readObject throws.
            in.close();
        }
    }
}
