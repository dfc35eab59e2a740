package jeus.ejb.bean;

import javax.transaction.Transaction;

import jeus.ejb.bean.context.EJBContextImpl;

/**
 * The state of one call into a bean container, filled by the calling EJB object or home and by
 * the container's preInvoke/postInvoke: which object and method, its transaction attribute, the
 * bean instance that serves it, the transactions involved and the exception the call ended with.
 */
public class RemoteRequest {
    /** methodType: a business method, create, find and other home methods. */
    public static final int BUSINESS = 0;
    public static final int CREATE = 1;
    public static final int FIND = 2;
    public static final int HOME = 3;
    public static final int REMOVE = 4;

    public Object ejbObject;
    public int methodType;
    /** The transaction attribute code (BeanPair.TX_*). */
    public int txAttr;
    public String method;
    public boolean updating;
    public boolean isIncludeUpdates;
    public EJBContextImpl ejbContext;
    /** The transaction the call ran in, and the caller's transaction suspended for it. */
    public Transaction tx;
    public Transaction callerTx;
    /** Whether the container began tx for this call and must end it. */
    public boolean txStarted;
    public Throwable exception;
    public int requestStatus;
}
