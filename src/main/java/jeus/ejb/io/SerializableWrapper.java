package jeus.ejb.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Carries a bean or interceptor instance through the serialization of its context: a
 * serializable instance is written as it is; of any other instance only its class is kept and a
 * new instance is made when it is read back.
 */
public class SerializableWrapper implements Serializable {
    private static final long serialVersionUID = 1L;
    private transient Object object;

    public SerializableWrapper(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (object == null || object instanceof Serializable) {
            out.writeBoolean(true);
            out.writeObject(object);
        } else {
            out.writeBoolean(false);
            out.writeObject(object.getClass().getName());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in.readBoolean()) {
            object = in.readObject();
        } else {
            String className = (String) in.readObject();
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                object = Class.forName(className, true, loader).newInstance();
            } catch (Exception e) {
                throw new IOException("cannot recreate an instance of " + className, e);
            }
        }
    }
}
