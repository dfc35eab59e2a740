/*
 * Base for JeusXAResource types that support only completion. The methods end, forget,
 * getTransactionTimeout, isSameRM, prepare and recover are final and each throws a JeusXAException
 * with its own message. start also throws here but stays overridable, and setTransactionTimeout
 * accepts any value by returning true. Subclasses supply commit, rollback and enforceEnd.
 */
package jeus.transaction.resources;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.util.message.JeusMessage_TM2;

public abstract class LocalXAResourceWrapper implements JeusXAResource {
    public final void end(Xid xid, int flags) throws XAException {
        throw new JeusXAException(JeusMessage_TM2._4231);
    }

    public final void forget(Xid xid) throws XAException {
        throw new JeusXAException(JeusMessage_TM2._4232);
    }

    public final int getTransactionTimeout() throws XAException {
        throw new JeusXAException(JeusMessage_TM2._4233);
    }

    public final boolean isSameRM(XAResource xares) throws XAException {
        throw new JeusXAException(JeusMessage_TM2._4234);
    }

    public final int prepare(Xid xid) throws XAException {
        throw new JeusXAException(JeusMessage_TM2._4235);
    }

    public final Xid[] recover(int flag) throws XAException {
        throw new JeusXAException(JeusMessage_TM2._4236);
    }

    public final boolean setTransactionTimeout(int seconds) throws XAException {
        return true;
    }

    public void start(Xid xid, int flags) throws XAException {
        throw new JeusXAException(JeusMessage_TM2._4237);
    }

    /**
     * Redeclared without the throws clause, so implementations cannot throw a checked XAException
     * from it.
     */
    public abstract void enforceEnd();
}
