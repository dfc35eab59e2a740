package jeus.ejb.bean.objectbase;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * A serializable handle of an EJB object reached over RMI: it keeps the object's stub, and the
 * session key (stateful beans) or primary key (entity beans) it stands for.
 */
public class RMIHandleImpl implements Handle {
    private static final long serialVersionUID = 1L;

    public final Object stub;
    public final long sessionID;
    public final Object pkey;

    public RMIHandleImpl(EJBObject obj, long sessionID) throws RemoteException {
        this.stub = obj instanceof EJBObjectImpl ? ((EJBObjectImpl) obj).getRMIStub() : obj;
        this.sessionID = sessionID;
        this.pkey = obj instanceof EJBEntityObjectImpl ? ((EJBEntityObjectImpl) obj).__getPrimaryKey() : null;
    }

    public EJBObject getEJBObject() throws RemoteException {
        return (EJBObject) stub;
    }
}
