/*
 * Holds what a client needs to rebuild a remote stub: a remote reference, the implementation class
 * name and the remote interface names. All three fields are transient. The private writeObject and
 * readObject carry them in a fixed order: reference, name, interface count, then each interface
 * name.
 */
package jeus.rmi.impl.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jeus.rmi.spec.server.RemoteObject;
import jeus.rmi.spec.server.RemoteRef;
import jeus.util.JeusProperties;

public class StubInfo implements Serializable {
    /**
     * Read once from the property, with true as the default; nothing in this class reads it.
     */
    public static final boolean enableClientDynamicStub = JeusProperties.getBooleanParamValue(
			"jeus.rmi.server.enableClientDynamicStub", true);

    private transient RemoteRef ref;
    private transient String implName;
    private transient String[] remoteInterfaces;

    /**
     * Leaves every field null; only deserialization or the three-argument constructor fills them.
     */
    public StubInfo() {}
    
    public RemoteRef getRef() {
        return ref;
    }

    public String getImplName() {
        return implName;
    }

    public String[] getRemoteInterfaces() {
        return remoteInterfaces;
    }

    public StubInfo(RemoteRef _ref, String _implName, String[] _remoteInterfaces) {
        ref = _ref;
        implName = _implName;
        remoteInterfaces = _remoteInterfaces;
    }

    /**
     * Must read in exactly the order writeObject writes, or the stream falls out of step.
     */
    private void readObject(ObjectInputStream in) throws IOException, java.lang.ClassNotFoundException {
        ref = RemoteObject.readRemoteRef(in);
        implName = in.readUTF();
        
        int _size = in.readInt();
        remoteInterfaces = new String[_size];
        
        for(int i = 0; i <  _size; i++) {
            remoteInterfaces[i] = in.readUTF();
        }    
    }

    /**
     * implName and remoteInterfaces must be non-null here, since writeUTF and .length are called
     * on them.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        RemoteObject.writeRemoteRef(out, ref);
        out.writeUTF(implName);
        
        int _size = remoteInterfaces.length;
        out.writeInt(_size);
        
        for(int i = 0; i < _size; i++) {
                out.writeUTF(remoteInterfaces[i]);
        }
    }

}
