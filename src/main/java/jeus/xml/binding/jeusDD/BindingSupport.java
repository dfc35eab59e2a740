/*
 * Provides reflection and serialization helpers that the package's binding classes use to copy and
 * print themselves. deepCopy sends an object through Java serialization in memory. copyFields and
 * toText instead walk the declared fields of the object's class and each superclass, stopping
 * before JeusBinding and Object. As a result, fields declared in those two classes are neither
 * copied nor printed. Static fields are skipped throughout.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.util.JeusBinding;

/**
 * Copying and printing shared by the binding classes of this package.
 */
final class BindingSupport {

    private BindingSupport() {
    }

    /**
     * Copies a binding object and everything below it. All binding objects are serializable, so
     * the copy goes through serialization.
     */
    static Object deepCopy(Object source) throws JAXBException {
        // Any IOException is rethrown as a JAXBException, including the one raised when an object
        // in the graph is not Serializable. A ClassNotFoundException while reading back is
        // rethrown the same way. Each JAXBException names the source class and keeps the cause.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            // Closing flushes the object stream, so toByteArray on the next line sees the complete
            // serialized form.
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new JAXBException("failed to copy " + source.getClass().getName(), e);
        } catch (ClassNotFoundException e) {
            throw new JAXBException("failed to copy " + source.getClass().getName(), e);
        }
    }

    /**
     * Copies the fields of source into target, which is of the same class; lists are copied into
     * new lists, the elements themselves are shared.
     */
    static void copyFields(Object source, Object target) {
        for (Class c = source.getClass(); c != null && c != JeusBinding.class && c != Object.class; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // field.set needs target to be an instance of the class that declares the field. A
                // target of another class makes it throw an IllegalArgumentException, which is not
                // caught here.
                try {
                    field.setAccessible(true);
                    Object value = field.get(source);
                    // Values other than lists, including nested binding objects, are assigned by
                    // reference. A nested object therefore ends up shared between source and
                    // target.
                    if (value instanceof List) {
                        value = new ArrayList((List) value);
                    }
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Renders the fields that are set as "name : value" lines, the elements below indented.
     */
    static String toText(Object source) {
        StringBuffer buf = new StringBuffer();
        append(buf, source, "");
        return buf.toString();
    }

    /**
     * Visits fields class by class, from the runtime class upward. Within each class they come in
     * the order getDeclaredFields returns, and the JDK does not promise that this matches source
     * order.
     */
    private static void append(StringBuffer buf, Object source, String indent) {
        for (Class c = source.getClass(); c != null && c != JeusBinding.class && c != Object.class; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(source);
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is skipped silently, so one inaccessible field
                    // does not abort the whole rendering.
                    continue;
                }
                if (value == null || (value instanceof Collection && ((Collection) value).isEmpty())) {
                    continue;
                }
                // Each collection item gets its own line under the field name. For example, a
                // serverName list holding s1 and s2 prints "serverName : s1" and "serverName :
                // s2".
                if (value instanceof Collection) {
                    for (Object item : (Collection) value) {
                        appendValue(buf, field.getName(), item, indent);
                    }
                } else {
                    appendValue(buf, field.getName(), value, indent);
                }
            }
        }
    }

    private static void appendValue(StringBuffer buf, String name, Object value, String indent) {
        buf.append(indent).append(name).append(" : ");
        // A nested binding object gets a header line that ends after the colon, followed by its
        // own fields four spaces deeper. For example, a ClusterType with servers holding s1 yields
        // "servers : " and then "    serverName : s1". Other values print through toString, so an
        // enum prints its constant name, SET rather than set.
        if (value instanceof JeusBinding) {
            buf.append(System.getProperty("line.separator"));
            append(buf, value, indent + "    ");
        } else {
            buf.append(value).append(System.getProperty("line.separator"));
        }
    }
}
