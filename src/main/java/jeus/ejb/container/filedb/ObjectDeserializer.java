package jeus.ejb.container.filedb;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads a passivated bean back, resolving its classes through the class loader of the bean's
 * module.
 */
final class ObjectDeserializer extends ObjectInputStream {
    private ClassLoader loader;

    ObjectDeserializer(InputStream in) throws IOException {
        super(in);
    }

    void setLoader(ClassLoader loader) {
        this.loader = loader;
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (loader != null) {
            try {
                return Class.forName(desc.getName(), false, loader);
            } catch (ClassNotFoundException e) {
                // fall back to the default resolution (primitive and system classes)
            }
        }
        return super.resolveClass(desc);
    }
}
