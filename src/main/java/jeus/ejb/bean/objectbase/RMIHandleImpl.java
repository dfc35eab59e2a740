package jeus.ejb.bean.objectbase;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

/**
 * A serializable handle of an EJB object reached over RMI: it keeps the object's stub, and the
 * session key (stateful beans) or primary key (entity beans) it stands for.
 */
public class RMIHandleImpl implements Handle {
    private static final long serialVersionUID = 1L;

    public final Object stub;
    public final long sessionID;
    public final Object pkey;
    /** The session id of a stateful bean of the EJB 3 engine, and the handle of its home. */
    public final String sessionKey;
    public final HomeHandle homeHandle;

    public RMIHandleImpl(EJBObject obj, long sessionID) throws RemoteException {
        this.stub = obj instanceof EJBObjectImpl ? ((EJBObjectImpl) obj).getRMIStub() : obj;
        this.sessionID = sessionID;
        this.pkey = obj instanceof EJBEntityObjectImpl ? ((EJBEntityObjectImpl) obj).__getPrimaryKey() : null;
        this.sessionKey = null;
        this.homeHandle = null;
    }

    /** A handle of a session object of the EJB 3 engine: its (serializable) client proxy. */
    public RMIHandleImpl(EJBObject obj, String sessionID, HomeHandle homeHandle, boolean session) {
        this.stub = obj;
        this.sessionID = -1;
        this.pkey = null;
        this.sessionKey = session ? sessionID : null;
        this.homeHandle = homeHandle;
    }

    public EJBObject getEJBObject() throws RemoteException {
        return (EJBObject) stub;
    }
}
