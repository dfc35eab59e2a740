package jeus.ejb.bean.objectbase;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

/**
 * A serializable handle of an EJB object reached over IIOP: the object's IIOP stub and its
 * session key.
 */
public class IIOPHandleImpl implements Handle {
    private static final long serialVersionUID = 1L;

    public final Object stub;
    public final long sessionID;
    public Object pkey;

    public IIOPHandleImpl(Object iiopStub, long sessionID) {
        this.stub = iiopStub;
        this.sessionID = sessionID;
    }

    public EJBObject getEJBObject() throws RemoteException {
        if (stub instanceof EJBObject)
            return (EJBObject) stub;
        return (EJBObject) PortableRemoteObject.narrow(stub, EJBObject.class);
    }
}
