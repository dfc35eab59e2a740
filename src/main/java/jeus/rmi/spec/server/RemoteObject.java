/*
 * Holds the reference of a remote object and bases identity on it: hashCode and equals ask the
 * reference, and fall back to object identity when there is none. Because the field is transient,
 * serialization writes it by hand, as the reference's class name followed by its externalized
 * form. readObject rebuilds it through readRemoteRef, and subclasses such as RemoteStub inherit
 * this format.
 */
package jeus.rmi.spec.server;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.Remote;

/**
 * A remote object of JEUS RMI: equal to another when their references denote the same remote
 * object.
 */
public abstract class RemoteObject implements Remote, java.io.Serializable {
    private static final long serialVersionUID = -3215090123894869218L;

    /**
     * Transient so that default serialization skips it; writeObject and readObject carry it
     * instead.
     */
    protected transient RemoteRef ref;

    protected RemoteObject() {
    }

    protected RemoteObject(RemoteRef ref) {
        this.ref = ref;
    }

    public RemoteRef getRef() {
        return ref;
    }

    public int hashCode() {
        return ref == null ? super.hashCode() : ref.remoteHashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof RemoteObject) {
            RemoteRef other = ((RemoteObject) obj).ref;
            // Two objects without a reference are equal only if they are the same object. With a
            // reference, the reference decides, even against an object whose reference is null.
            return ref == null ? obj == this : ref.remoteEquals(other);
        }
        return false;
    }

    public String toString() {
        return getClass().getName() + "[" + (ref == null ? "" : ref.remoteToString()) + "]";
    }

    /**
     * Writes the class of the reference and then the reference itself; a null reference is written
     * as an empty class name.
     */
    public static void writeRemoteRef(ObjectOutput out, RemoteRef ref) throws IOException {
        if (ref == null) {
            out.writeUTF("");
            return;
        }
        out.writeUTF(ref.getClass().getName());
        ref.writeExternal(out);
    }

    public static RemoteRef readRemoteRef(ObjectInput in) throws IOException, ClassNotFoundException {
        // An empty name marks a null reference, the form writeRemoteRef uses for one.
        String refClassName = in.readUTF();
        if (refClassName.length() == 0)
            return null;
        RemoteRef ref;
        try {
            // Resolves through the thread's context loader, so reference classes of the calling
            // application are found; without one it uses the loader of this class.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class refClass = Class.forName(refClassName, false,
                    loader != null ? loader : RemoteObject.class.getClassLoader());
            // Checked before instantiation, so a stream naming any other class never has that
            // class's constructor run.
            if (!RemoteRef.class.isAssignableFrom(refClass))
                throw new java.io.InvalidClassException(refClassName, "not a RemoteRef");
            // The class needs an accessible no-argument constructor; a failure to construct it is
            // reported as ClassNotFoundException.
            ref = (RemoteRef) refClass.newInstance();
        } catch (InstantiationException e) {
            throw new ClassNotFoundException(refClassName, e);
        } catch (IllegalAccessException e) {
            throw new ClassNotFoundException(refClassName, e);
        }
        ref.readExternal(in);
        return ref;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        writeRemoteRef(out, ref);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        ref = readRemoteRef(in);
    }
}
