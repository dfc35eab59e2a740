// Stand-in for the KaRMI runtime's argument copier (uka.rmi.CopyEnvironment): deep copies by java.io serialization.
package uka.rmi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CopyEnvironment {

    /** A deep copy of o, so that a local call passes values as a remote one would. */
    public Object doDeepClone(Object o) throws CloneNotSupportedException {
        if (o == null) return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch (Exception e) {
            CloneNotSupportedException c = new CloneNotSupportedException(o.getClass().getName());
            c.initCause(e);
            throw c;
        }
    }
}
