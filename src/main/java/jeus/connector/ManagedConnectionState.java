/*
 * Wraps one JCA ManagedConnection kept by a ManagedConnectionPool and tracks its lifecycle state,
 * its timestamps and the flags that decide pooling, sharing and dissociation. The pool calls
 * setActivated when it hands the connection out and setPooled when it gets it back; setPooled also
 * records how long the connection was used in the pool statistics. isDissociatableNow and
 * isInvalidatableNow compare the idle time since the last access with timeouts from the pool info.
 * canShareTransaction decides whether a request or another state may share this connection.
 * Several checks dereference txState, so changeTxState must be called before them.
 */
package jeus.connector;

import java.util.Set;

import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LazyEnlistableManagedConnection;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

import jeus.transaction.TransactionImpl;
import jeus.util.ObjectBaseHashMap;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA1;

/**
 * ManagedConnectionState is the class maintained within
 * ManagedConnectionPool, which encapsulates a javax.resource.spi.ManagedConnection.
 * It is used to provide context and data necessary for the ManagedConnectionPool.
 */
public class ManagedConnectionState {

    final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");

    /**
     * Values held in state: the constructor sets NEW, setActivated sets ACTIVE, setPooled sets
     * POOLED and setDestroyed sets DESTROYED.
     */
    private static final int NEW         = 0;
    private static final int ACTIVE      = 1;
    private static final int POOLED      = 2;
    private static final int DESTROYED   = 3;

    private int state;

    /** the MCP which holds this MCState */
    final ManagedConnectionPool mcp;

    /** the JCA underlying ManagedConnection */
    final ManagedConnection manCon;

    /** whether to use a wrapper or not */
    private final boolean useWrapper;

    /** ManagedConnection spec native ConnectionRequestInfo */
    final ConnectionRequestInfo reqInfo;

    /** ManagedConnection spec native Subject */
    final Subject subject;

    /** whether this is a created for just one time use (disposable). If true, it won't be pooled. */
    private boolean disposable;

    /**
     * True when the wrapped connection's class implements DissociatableManagedConnection; it is
     * worked out once, in the constructor.
     */
    private final boolean dissociatable;

    private final boolean lazyEnlistable;

    /**
     * Copied from the pool info's transaction type at construction and never changed.
     */
    final int txSupport;
    XAResource xaResource;
    ConnectorLocalDemarcator localDemarcator;

    /** This field points to this MC's ConnectionEventListener */
    ConnectionEventListener listener;

    /** the global transaction this MC is enlisted in, if any */
    TransactionImpl enlistedTx;

    /** handles shared in "transaction-per-contract". */
    final ObjectBaseHashMap sharedHandles;

    /** last access time of user thread-connection (through Handle/Wrapper) */
    private long accessTime = 0;
    /** last allocated time (from pool to app) */
    private long activatedTime = 0;

    /** last released time (from app to pool) */
    private long pooledTime = -1;

    /** creation time of this MC */
    private final long creationTime;

    /** index into which the ManagedConnectionState is inserted */
    public int index = -1;


    /** transaction type */
    public static final int NoTransaction     = 0;
    public static final int LocalTransaction  = 1;
    public static final int XATransaction     = 2;
    public static final int XATransactionOnly = 3;


    /** whether or not it can be shared (transaction-per-contract semantics). */
    private boolean shareable;

    /** keep the runtime transaction-based state information of this MCS */
    ManagedConnectionTxState txState;

    /**
     * The creation, activation and access times all start at the same instant, while pooledTime
     * stays -1, so inUse returns true for a new state until setPooled is first called.
     */
    ManagedConnectionState(ManagedConnectionPool mcp, ManagedConnection manCon, boolean isDisposable, ConnectionRequestInfo reqInfo, Subject subject) {
        this.mcp = mcp;
        this.manCon = manCon;
        txSupport = mcp.getPoolInfo().getTxType();

        this.disposable = isDisposable;
        this.reqInfo    = reqInfo;
        this.subject    = subject;

        this.useWrapper = mcp.getPoolInfo().isUseWrapper();

        Class clazz = manCon.getClass();
        // The interface Class is looked up by name only on first use and cached in a static field;
        // classForName turns a missing class into NoClassDefFoundError.
        dissociatable = (dissociatableManagedConnectionClass == null ?
            (dissociatableManagedConnectionClass = classForName("javax.resource.spi.DissociatableManagedConnection")) : dissociatableManagedConnectionClass).isAssignableFrom(clazz);

        lazyEnlistable = (lazyEnlistableManagedConnectionClass == null ?
            (lazyEnlistableManagedConnectionClass = classForName("javax.resource.spi.LazyEnlistableManagedConnection")) : lazyEnlistableManagedConnectionClass).isAssignableFrom(clazz);

        sharedHandles = new ObjectBaseHashMap();
        creationTime = System.currentTimeMillis();
        activatedTime = creationTime;
        accessTime = creationTime;
        setState(NEW);

    }

    /**
     * The hash is taken from the wrapped connection, and equals passes its argument straight to
     * the wrapped connection's equals.
     */
    public final int hashCode() {
        return manCon.hashCode();
    }

    public final boolean equals(Object obj) {
        return manCon.equals(obj);
    }

    public final ConnectionRequestInfo getResuestInfo() {
        return reqInfo;
    }

    /**
     * A null request info matches only null; otherwise the match is decided by the stored info's
     * equals.
     */
    private boolean equalRequestInfo(ConnectionRequestInfo another) {
        if (reqInfo == null)
            return another == null;

        return reqInfo.equals(another);
    }

    /**
     * Subjects match when both are null, or when both are non-null and their private and public
     * credential sets are equal; principals are not compared.
     */
    private boolean equalSubject(Subject other) {
        if (subject == null && other == null)
            return true;
        else if (subject == null || other == null)
            return false;

        return checkPrivateCredentials(other.getPrivateCredentials()) && checkPublicCredentials(other.getPublicCredentials());
    }

    /**
     * Identical references, including both being null, count as a match; a null set on this side
     * with a non-null set on the other side does not.
     */
    private boolean checkPublicCredentials(Set otherCredentials) {
        Set thisCredentials = subject.getPublicCredentials();

        // same instance
        if (thisCredentials == otherCredentials)
            return true;

        // check
        if (thisCredentials == null)
            return false;

        // return equality
        return (thisCredentials.equals(otherCredentials));
    }

    /**
     * Follows the same rules as checkPublicCredentials, but for the private credential sets.
     */
    private boolean checkPrivateCredentials(Set otherCredentials) {
        Set thisCredentials = subject.getPrivateCredentials();

        // same instance
        if (thisCredentials == otherCredentials)
            return true;

        // check
        if (thisCredentials == null)
            return false;

        // return equality
        return (thisCredentials.equals(otherCredentials));
    }

    public final void setDisposable(boolean flag) {
        disposable = flag;
    }

    /**
     * Always false once the state is destroyed, even if the connection implements
     * LazyEnlistableManagedConnection.
     */
    public final boolean isLazyAssociatable() {
        if (isDestroyed())
            return false;

        return (manCon instanceof LazyEnlistableManagedConnection);
    }

    public final ManagedConnection getRealConnection() {
        return manCon;
    }

    public final long getPooledTime() {
        return pooledTime;
    }

    /**
     * Adds the time from the last activation to now to the use-time statistics; for example,
     * activated at 1000 and pooled at 1500 adds 500.
     */
    public final void setPooled() {
        setState(POOLED);
        pooledTime = System.currentTimeMillis();
        mcp.getPoolStats().getUseTime().addData(pooledTime - activatedTime);
    }

    public final void setActivated() {
        setState(ACTIVE);
        activatedTime = System.currentTimeMillis();
        accessTime = activatedTime;
    }

    public final long getActivatedTime() {
        return activatedTime;
    }

    /**
     * Compares the last hand-out time with the last return time. If both happen in the same
     * millisecond, the result is false.
     */
    public final boolean inUse() {
        return activatedTime > pooledTime;
    }

    public final boolean isDisposable() {
        return disposable;
    }

    private boolean isShareable() {
        return shareable;
    }

    public final void setShareable(boolean flag) {
        shareable = flag;
    }

    public final long getCreationTime() {
        return creationTime;
    }

    public final int getState() {
        return state;
    }

    private void setState(int newStatus) {
        state = newStatus;
    }

    public final boolean isDestroyed() {
        return state == DESTROYED;
    }

    final void setDestroyed() {
        setState(DESTROYED);
    }

    /**
     * Gives strings like "[hash/index]"; index stays -1 until something assigns it.
     */
    public final String getIdentity() {
        return "[" + manCon.hashCode() + "/" + index+ "]";
    }

    private long getAccessTime() {
        return accessTime;
    }

    /**
     * Refreshes the time that both idle checks measure from.
     */
    final void setAccessed() {
        accessTime = System.currentTimeMillis();
    }

    final boolean isUseWrapper() {
        return useWrapper;
    }

    final boolean isLazyEnlistable() {
        return lazyEnlistable;
    }

    private boolean isDissociatable() {
        return dissociatable;
    }

    final void changeTxState(ManagedConnectionTxState state) {
        txState = state;
    }

    /**
     * Shareable only if flagged shareable, not destroyed, not disposable, and the current txState
     * does not report CCI use; txState must be non-null.
     */
    private boolean isShareableNow() {
        return isShareable() && !isDestroyed() && !isDisposable() && !txState.isCci();
    }

    // to supports LazyAssociation
    public final boolean isDissociatableNow() {
        if (logger.isLoggable(JeusMessage_JCA1._1751_LEVEL)) {
            logger.logp(JeusMessage_JCA1._1751_LEVEL, ManagedConnectionState.class.getSimpleName(), "isDissociatable", JeusMessage_JCA1._1751, getIdentity());
        }

        if (logger.isLoggable(JeusLevel.DEV))
            logger.dev("check isDissociatable!!");

        // Dissociation needs a dissociatable connection that is outside a transaction and has been
        // idle strictly longer than the pooled timeout, which is compared with millisecond
        // differences.
        if (isDissociatable() && !txState.isTransacted()) {
            long currentTime = System.currentTimeMillis();
            if (logger.isLoggable(JeusLevel.DEV))
                logger.dev("*** currentTime - accessTime : " + (currentTime - getAccessTime()));

            // For example, last access at 10000, now 40000 and a timeout of 20000 give an idle
            // time of 30000, which is over the timeout, so the result is true; an idle time
            // exactly equal to the timeout gives false.
            boolean result = (currentTime - getAccessTime()) > mcp.getPoolInfo().getPooledTimeout();

            if (logger.isLoggable(JeusMessage_JCA1._1753_LEVEL)) {
                logger.logp(JeusMessage_JCA1._1753_LEVEL, ManagedConnectionState.class.getSimpleName(), "isDissociatable",
                    JeusMessage_JCA1._1753, new Object[]{getIdentity(), result ? "" : "not "});
            }
            return result;

        } else {
            if (logger.isLoggable(JeusLevel.DEV))
                logger.dev("dissociatable ? " + isDissociatable() + " " + txState.getClass().getName());

            if (logger.isLoggable(JeusMessage_JCA1._1752_LEVEL))
                logger.logp(JeusMessage_JCA1._1752_LEVEL, ManagedConnectionState.class.getSimpleName(), "isDissociatable", JeusMessage_JCA1._1752, getIdentity());
            return false;
        }
    }

    public final boolean isInvalidatableNow() {
        if (logger.isLoggable(JeusMessage_JCA1._1754_LEVEL)) {
            logger.logp(JeusMessage_JCA1._1754_LEVEL, ManagedConnectionState.class.getSimpleName(),
                "isInvalidatable", JeusMessage_JCA1._1754, getIdentity());
        }

        if (logger.isLoggable(JeusLevel.DEV)) logger.dev("check isInvalidatable !!");

        // A connection in a transaction is never invalidated, whatever its idle time.
        if (txState.isTransacted()) {
            if (logger.isLoggable(JeusMessage_JCA1._1755_LEVEL)) {
                logger.logp(JeusMessage_JCA1._1755_LEVEL, ManagedConnectionState.class.getSimpleName(), "isInvalidatable", JeusMessage_JCA1._1755, getIdentity());
            }
            return false;
        }

        long currentTime = System.currentTimeMillis();
        if (logger.isLoggable(JeusLevel.DEV)) logger.dev("*** currentTime - accessTime : " + (currentTime - getAccessTime()));
        // Unlike dissociation, this does not require the dissociatable interface and uses the
        // invalidation timeout instead of the pooled timeout.
        boolean result = ((currentTime - getAccessTime()) > mcp.getPoolInfo().getInvalidationTimeout());

        if (logger.isLoggable(JeusMessage_JCA1._1756_LEVEL)) {
            logger.logp(JeusMessage_JCA1._1756_LEVEL, ManagedConnectionState.class.getSimpleName(),
                "isInvalidatable", JeusMessage_JCA1._1756, new Object[]{getIdentity(), result ? "" : "not "});
        }
        return result;
    }

    /**
     * Both this state and the target must be shareable right now; then the target's request info
     * and subject are checked against this one's.
     */
    final boolean canShareTransaction(ManagedConnectionState target) {
        String targetIdentity = target == null ? null : target.getIdentity();
        if (logger.isLoggable(JeusMessage_JCA1._1757_LEVEL)) {
            logger.logp(JeusMessage_JCA1._1757_LEVEL, ManagedConnectionState.class.getSimpleName(),
                "ableToShareTransaction", JeusMessage_JCA1._1757, new Object[]{getIdentity(), targetIdentity});
        }
        if (target == null || !isShareableNow() || !target.isShareableNow()) {
            if (logger.isLoggable(JeusMessage_JCA1._1758_LEVEL)) {
                logger.logp(JeusMessage_JCA1._1758_LEVEL, ManagedConnectionState.class.getSimpleName(),
                        "ableToShareTransaction", JeusMessage_JCA1._1758, new Object[]{getIdentity(), targetIdentity, "not "});
            }
            return false;
        }

        return canShareTransaction(target.reqInfo, target.subject);
    }

    public final boolean canShareTransaction(ConnectionRequestInfo info, Subject sub) {
        if (logger.isLoggable(JeusMessage_JCA1._1759_LEVEL)) {
            logger.logp(JeusMessage_JCA1._1759_LEVEL, ManagedConnectionState.class.getSimpleName(),
                "ableToShareTransaction", JeusMessage_JCA1._1759, new Object[]{getIdentity(), info, sub});
        }
        // The checks run left to right and stop at the first failure, so a state that is not
        // shareable never compares credentials.
        boolean result = isShareableNow() && equalRequestInfo(info) && equalSubject(sub);
        if (logger.isLoggable(JeusMessage_JCA1._1760_LEVEL)) {
            logger.logp(JeusMessage_JCA1._1760_LEVEL, ManagedConnectionState.class.getSimpleName(),
                "ableToShareTransaction", JeusMessage_JCA1._1760, new Object[]{getIdentity(), result ? "" : "not ", info, sub});
        }
        return result;
    }

    /**
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError, so the caller gets an
     * unchecked error.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);

        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Filled in by the first constructor call and then reused by every later instance.
     */
    static Class dissociatableManagedConnectionClass;
    static Class lazyEnlistableManagedConnectionClass;
}
