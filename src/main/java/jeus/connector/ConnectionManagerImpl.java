/*
 * Sets up and runs a connection pool manager for a resource adapter. The descriptor constructor
 * only records settings. getReference stores them as twelve numbered address slots, and the
 * Reference constructor reads them back to build the pool, the two connection factories and the
 * wrapper class, then marks the manager working. A request is served in this order: from the pool,
 * newly created while under max, after waiting, or as a disposable connection outside the pool.
 * The managed connection is then wrapped in a generated ConnectionWrapper. Connections come back
 * through returnConnection, removeConnection or closeControlConnection, and timeout periodically
 * shrinks the pool.
 */
package jeus.connector;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import jeus.descriptor.jeusserver.ConnectorDescriptor;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRootClassLoader;
import jeus.util.Logger;

/**
 * This class implements ConnectionMannager.
 * The main function of this class is to make, delete, manage connections properly
 */
public class ConnectionManagerImpl implements ConnectionManager, Referenceable {
    /**
     * Creates every managed connection and both connection factories; getReference stores it in
     * slot 0.
     */
    private ManagedConnectionFactory factory;
    private String exportName;
    private int transactionSupport;
    /**
     * When true, pooled connections are looked up by request info alone with a null subject;
     * otherwise the subject must match as well.
     */
    private boolean reauthenticationSupport;
    /**
     * True only when the descriptor maps "BasicPassword" to the PasswordCredential class name.
     * allocateConnection and getControlSession refuse to work without it.
     */
    private boolean isBasicPasswordEnabled;
    private String username;
    private String password;
    /**
     * Upper bound on poolTable.size() checked in innerGetConnection before a pooled connection is
     * created.
     */
    private int max;

    /**
     * Number of timeout() calls counted before a shrink runs.
     */
    private long resizingPeriod;
    private boolean waiting;
    /**
     * Stays 0 unless waiting is enabled; passed to PoolTable in the Reference constructor.
     */
    private long waitingTime = 0;
    private java.lang.Integer timeout;

    private Object conAuthConFactory; /* Connection factory for container-managed authentication */
    /**
     * Its manager is a ConnectionManagerImplWrapper, which calls getConnection with a null
     * subject, so requests through this factory never use the stored username and password.
     */
    private Object appAuthConFactory; /* Connection factory for application-managed authentication */
    /**
     * Cached by getReference so it is built once; the Reference constructor stores the reference
     * it was built from, so that same object is handed out again.
     */
    private javax.naming.Reference ref = null;

    /**
     * Has the form jeus.<interface name>_Wrapper, the name ConnectionWrapperGenerator compiles; a
     * new instance of this class is created for every connection handed out.
     */
    private String connectionWrapperClassName;
    private Class connectionWrapperClass;

    private long tcount; /* counts timeout ticks until the next shrink */
    private int numConnection = 0;

    /**
     * Created only by the Reference constructor; also the lock shared by innerGetConnection and
     * destroy.
     */
    private transient PoolTable poolTable;
    /**
     * Stays false until the Reference constructor completes; every new connection request checks
     * it first.
     */
    private boolean working = false;
    /**
     * Set while a shrink is in progress, so concurrent timeout() calls skip instead of starting a
     * second shrink; guarded by shrinkingSync.
     */
    private boolean shrinking = false;
    private transient java.lang.Object shrinkingSync = new java.lang.Object();

    /**
     * Initialize ConnectionManagerImpl from the connector configuration.
     *
     * @param desc Configuration information for an external resource
     * @param factory object corresponding to the connection factory of the external resource
     * @exception ConnectorManagerException occurs when this method fails.
     */
    public ConnectionManagerImpl(ConnectorDescriptor desc, ManagedConnectionFactory factory) throws ConnectorManagerException {
        // get environments from desc
        exportName = desc.getExportName();
        transactionSupport = desc.getTransactionSupport();
        reauthenticationSupport = desc.isReauthenticationSupport();
        // An empty table gives false, so basic-password authentication stays off.
        isBasicPasswordEnabled = checkAuthenticationInfo(desc.authenticationInfo);

        username = desc.getUserName();
        password = desc.getPassword();

        // For an interface named a.b.Conn this gives jeus.a.b.Conn_Wrapper, matching the package
        // and class name the generator writes.
        connectionWrapperClassName = ConnectionWrapperGenerator.packagePrefix + "." + desc.getConnectionIntClassName() + "_Wrapper";

        max = desc.getMax();
        resizingPeriod = desc.getResizingPeriod();

        waiting = desc.getWaiting();
        // waitingTime is read only when waiting is on, so a configured time is ignored otherwise.
        if (waiting) {
            waitingTime = desc.getWaitingTime();
        }

        // No pool, connection factories or wrapper class are set up here, so working stays false;
        // this instance serves to produce a Reference through getReference.
        this.factory = factory;
    }

    /**
     * Walks every key and casts keys and values to String; returns true on the first
     * "BasicPassword" entry naming PasswordCredential, otherwise false.
     */
    private boolean checkAuthenticationInfo(java.util.Hashtable authInfo) {
        java.util.Enumeration e = authInfo.keys();
        String type;
        while (e.hasMoreElements()) {
            type = (String) e.nextElement();
            if (type.equals("BasicPassword")) {
                if (((String) authInfo.get(type)).equals("javax.resource.spi.security.PasswordCredential")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Initialize ConnectionManagerImpl using data in javax.naming.Reference
     */
    public ConnectionManagerImpl(Reference ref) throws ConnectorManagerException {
        // Slots are read by position in the same order getReference writes them. Any failure, such
        // as a missing slot, a number that does not parse or a class that does not load, is
        // wrapped as one ConnectorManagerException.
        try {
            // Stored first so getReference later returns this same reference instead of rebuilding
            // it.
            this.ref = ref;

            exportName = (String) ref.get(1).getContent();
            transactionSupport = Integer.parseInt((String) ref.get(2).getContent());
            reauthenticationSupport = new Boolean((String) ref.get(3).getContent()).
                    booleanValue();
            isBasicPasswordEnabled = new Boolean((String) ref.get(4).getContent()).
                    booleanValue();
            username = (String) ref.get(5).getContent();
            password = (String) ref.get(6).getContent();
            connectionWrapperClassName = (String) ref.get(7).getContent();

            max = Integer.parseInt((String) ref.get(8).getContent());
            resizingPeriod = Long.parseLong((String) ref.get(9).getContent());

            // Slot 11 is read only when waiting is true, even though getReference always writes
            // it.
            waiting = new Boolean((String) ref.get(10).getContent()).
                    booleanValue();

            if (waiting) {
                waitingTime = Long.parseLong((String) ref.get(11).getContent());
            }

            factory = (ManagedConnectionFactory) ref.get(0).getContent();
            conAuthConFactory = factory.createConnectionFactory(this);
            // One factory uses this manager directly and the other uses a wrapper that drops the
            // subject, giving container-managed and application-managed authentication separate
            // entry points.
            appAuthConFactory = factory.createConnectionFactory(new ConnectionManagerImplWrapper(this));

            // The generated wrapper class must already be loadable here; if it is not,
            // construction fails.
            connectionWrapperClass =
                    JeusRootClassLoader.loader.loadClass(connectionWrapperClassName);

            poolTable = new PoolTable(max, waitingTime, factory);

            // Set last, so a manager only starts accepting requests after every preceding step has
            // succeeded.
            working = true;
        } catch (Throwable ex) {
            throw new ConnectorManagerException(14013, ex);
        }
    }

    public Object getConnectionFactoryForConAuth() {
        return conAuthConFactory;
    }

    public Object getConnectionFactoryForAppAuth() {
        return appAuthConFactory;
    }

    public int getTxType() {
        return transactionSupport;
    }

    /**
     * gets the control ManagedConnection using data in javax.naming.Reference
     */
    public static ManagedConnection getControlSession(Reference ref) throws ConnectorManagerException {
        // Builds a single managed connection straight from a reference, bypassing any pool. Slot 0
        // is read outside the try, so a failure there is not wrapped.
        ManagedConnectionFactory src = (ManagedConnectionFactory) ref.get(0).getContent();
        try {
            boolean isBPEnabled = new Boolean((String) ref.get(4).getContent()).booleanValue();
            String uname = (String) ref.get(5).getContent();
            String pword = (String) ref.get(6).getContent();

            // Basic password must be enabled and both credentials non-empty. The exception thrown
            // here is caught below and rethrown wrapped under a different code.
            if (!isBPEnabled || uname.equals("") || pword.equals(""))
                throw new ConnectorManagerException(14046);

            Subject sub = getSubject(uname, pword, src);
            return src.createManagedConnection(sub, null);
        } catch (Throwable ex) {
            throw new ConnectorManagerException(14014, ex);
        }
    }

    /**
     * Builds a read-only Subject with one principal for the user, no public credentials, and one
     * private PasswordCredential.
     */
    private static Subject getSubject(String username, String password, ManagedConnectionFactory src) throws ConnectorManagerException {
        try {
            java.util.Set principals = new java.util.HashSet();
            principals.add(new jeus.security.PrincipalImpl(username));
            java.util.Set privCredentials = new java.util.HashSet();
            PasswordCredential credential = new PasswordCredential(username, password.toCharArray());
            // Ties the credential to this factory, so the adapter can tell it belongs to its own
            // ManagedConnectionFactory.
            credential.setManagedConnectionFactory(src);
            privCredentials.add(credential);
            return new Subject(true, principals, new java.util.HashSet(), privCredentials);
        } catch (Throwable t) {
            throw new ConnectorManagerException(14015, t);
        }
    }

    /**
     * This method is not called in case of Application Authentication.
     *
     * @param mcf Instance of specific ManagedConnectionFactory
     * @param cxRequestInfo Instance of connection request information.
     */
    public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        // Container-managed path: always authenticates with the stored username and password and
        // uses this manager's own factory; the mcf argument is not used.
        Subject sub;
        if (isBasicPasswordEnabled == false)
            throw new ResourceException(ErrorMsgManager.getLocalizedString(14020));

        try {
            sub = getSubject(username, password, factory);
        } catch (Throwable t) {
            Logger.log(14021, t, 3);
            throw new ResourceException(ErrorMsgManager.getLocalizedString(14021));
        }

        // A null request info is replaced by one keyed on the export name, so the pool always has
        // a non-null key to file the connection under.
        if (cxRequestInfo == null) {
            cxRequestInfo = new NullConnectionRequestInfo(exportName);
        }

        return getConnection(cxRequestInfo, sub);
    }

    /**
     * Gets a wrapped connection, taken from the pool or newly created.
     *
     * @param cxRequestInfo Instance of connection request information.
     * @param sub Instance of connection request subject information.
     */
    public Object getConnection(ConnectionRequestInfo cxRequestInfo, Subject sub) throws ResourceException {
        // A connection created at the last step is marked disposable, meaning it lives outside the
        // pool and is never put back into it.
        ManagedConnection manCon = null;
        boolean isDisposable = false;
        try {
            if (working == false)
                throw new ConnectorManagerException(14017);

            Object con = null;

            if (reauthenticationSupport) {
                manCon = poolTable.get(cxRequestInfo, null);
            } else {
                manCon = poolTable.getMatchingConnection(cxRequestInfo, sub);
            }

            // Reached when the pool had nothing suitable; creates a connection under max, or waits
            // if waiting is enabled.
            if (manCon == null)
                manCon = innerGetConnection(sub, cxRequestInfo);

            // Null from innerGetConnection means the pool is full and waiting is off, so a
            // connection is created outside the pool instead.
            if (manCon == null) {
                isDisposable = true;
                manCon = factory.createManagedConnection(sub, cxRequestInfo);
            }

            con = manCon.getConnection(sub, cxRequestInfo);

            ConnectionHelper helper = new ConnectionHelper(con, manCon, cxRequestInfo, this, transactionSupport, isDisposable);

            // set MC's XAResource (2: XA transaction, 1: local transaction)
            if (transactionSupport == ConnectionHelper.XATransaction) {
                helper.setXAResource(new JCAXAResourceWrapper(manCon.getXAResource(), this, sub, cxRequestInfo));
            } else if (transactionSupport == ConnectionHelper.LocalTransaction) {
                helper.setXAResource(new JCALocalXAResourceWrapper(manCon.getLocalTransaction(), helper, con, manCon, sub, cxRequestInfo));
            }

            // using Connection event Listener and helper, wrap the connection passed from manCon. And, register the banded Listener to manCon
            manCon.addConnectionEventListener(new ConnectionEventListenerImpl(helper, manCon, con));
            // The generated wrapper must get its helper through __init before it is returned,
            // since every generated method calls helper.checkStatus() and forwards to
            // helper.delegate.
            ConnectionWrapper wrapper = ((ConnectionWrapper) connectionWrapperClass.newInstance());
            wrapper.__init(helper);

            return wrapper;
        } catch (Throwable t) {
            // On any failure the managed connection is destroyed, ignoring errors from destroy. A
            // pooled one is also removed from the pool, while a disposable one was never in it.
            if (manCon != null) {
                try {
                    manCon.destroy();
                } catch (Throwable ex) {
                }
                if (!isDisposable)
                    removeConnection(cxRequestInfo, manCon);
            }

            // The cause is only logged; the caller receives a ResourceException carrying just the
            // localized message.
            Logger.log(14018, t, 3);
            throw new ResourceException(ErrorMsgManager.getLocalizedString(14018));
        }
    }

    /**
     * Get the control connection to be used for control purpose.
     *
     * @param cxRequestInfo Instance of connection request information.
     * @param sub Instance of connection request subject information.
     */
    public ManagedConnection getControlConnection(ConnectionRequestInfo cxRequestInfo, Subject sub) {
        // Acquires a connection the same way getConnection does, but returns the raw managed
        // connection without a handle, helper or listener. Failures surface as RuntimeException,
        // and the result must go back through closeControlConnection.
        ManagedConnection manCon = null;
        boolean isDisposable = false;
        try {
            if (working == false)
                throw new ConnectorManagerException(14017);

            Object con = null;

            if (reauthenticationSupport) {
                manCon = poolTable.get(cxRequestInfo, null);
            } else {
                manCon = poolTable.getMatchingConnection(cxRequestInfo, sub);
            }

            if (manCon == null)
                manCon = innerGetConnection(sub, cxRequestInfo);

            if (manCon == null) {
                isDisposable = true;
                manCon = factory.createManagedConnection(sub, cxRequestInfo);
            }

            return new ManagedControlConnection(manCon, cxRequestInfo, isDisposable);
        } catch (Throwable t) {
            Logger.log(14056, t, 3);
            throw new RuntimeException(ErrorMsgManager.getLocalizedString(14056));
        }
    }


    /**
     * Puts the control connection back into connection pool.
     *
     * @param con DataSource specific ManagedConnection
     */
    public void closeControlConnection(ManagedConnection con) {
        // The cast accepts only objects returned by getControlConnection. A disposable connection
        // is destroyed, and a pooled one is put back under its original request info.
        ManagedControlConnection manCon = (ManagedControlConnection) con;
        if (manCon.isDisposable) {
            try {
                manCon.delegate.destroy();
            } catch (Throwable t) {
            }
        } else {
            poolTable.put(manCon.info, manCon.delegate);
        }

        // Clearing both fields makes the control connection unusable after it is closed.
        manCon.delegate = null;
        manCon.info = null;
    }


    /**
     * Checking working and max under the poolTable lock means destroy cannot run between the check
     * and the creation. For example, with max 10 and size 9 a connection is created; at size 10 it
     * waits or returns null.
     */
    private ManagedConnection innerGetConnection(Subject sub, ConnectionRequestInfo cxRequestInfo)
            throws ConnectorManagerException {
        ManagedConnection manCon = null;

        try {
            synchronized (poolTable) {
                if (!working)
                    throw new ConnectorManagerException(14017);
                if (poolTable.size() < max) {
                    manCon = factory.createManagedConnection(sub, cxRequestInfo);
                    // The request info is recorded in the pool with a null connection before the
                    // new connection is returned.
                    poolTable.put(cxRequestInfo, null);
                    return manCon;
                }
            }

            // When waiting is enabled the caller blocks in the pool. If no connection comes back,
            // one is created and recorded anyway, so a waiting caller is not refused here.
            if (waiting) {
                manCon = poolTable.waitForGet(cxRequestInfo);
                if (manCon == null) {
                    manCon = factory.createManagedConnection(sub, cxRequestInfo);
                    poolTable.put(cxRequestInfo, null);
                }
                return manCon;
            }

            // Null tells the caller to fall back to a disposable connection.
            return null;
        } catch (Throwable t) {
            throw new ConnectorManagerException(14019, t);
        }
    }


    /**
     * Puts connection back in to pool
     */
    public void returnConnection(ConnectionRequestInfo info, ManagedConnection manCon) {
        poolTable.put(info, manCon);
    }

    /**
     * Removes the connection from the pool
     */
    public void removeConnection(ConnectionRequestInfo info, ManagedConnection manCon) {
        // Also used by getConnection's failure path for non-disposable connections.
        poolTable.remove(info, manCon);
    }


    /**
     * Makes Reference of ConnectionManagerImpl in the form of javax.naming.Reference
     *
     * @return javax.naming.Reference
     */
    public javax.naming.Reference getReference() throws javax.naming.NamingException {
        // Built once and cached. Slots 0 to 11 must stay in the order the Reference constructor
        // reads them. The manager factory is stored as a serializable address and every other
        // setting as a string; slot 11 is written even when waiting is off, holding 0.
        if (ref == null) {
            ref = new javax.naming.Reference("jeus.connector.ConnectionManagerImpl",
                    "jeus.connector.ConnectorManagerFactory", null);

            ref.add(0, new SerializableRefAddr("MANAGEDCONNECTIONFACTORY", factory));

            ref.add(1, new StringRefAddr("EXPORTNAME", exportName));
            ref.add(2, new StringRefAddr("TRANSACTIONSUPPORT", Integer.toString(transactionSupport)));
            ref.add(3, new StringRefAddr("REAUTHENTICATION", new Boolean(reauthenticationSupport).toString()));
            ref.add(4, new StringRefAddr("BASICPASSWORD", new Boolean(isBasicPasswordEnabled).toString()));
            ref.add(5, new StringRefAddr("USERNAME", username));
            ref.add(6, new StringRefAddr("PASSWORD", password));
            ref.add(7, new StringRefAddr("CONNECTIONWRAPPERCLASSNAME", connectionWrapperClassName));

            ref.add(8, new StringRefAddr("MAX", Integer.toString(max)));
            ref.add(9, new StringRefAddr("RESIZINGPERIOD", Long.toString(resizingPeriod)));

            ref.add(10, new StringRefAddr("WAITING", new Boolean(waiting).toString()));
            ref.add(11, new StringRefAddr("WAITINGTIME", Long.toString(waitingTime)));
        }
        return ref;
    }

    /**
     * Helper method to release free connections
     */
    public void timeout() {
        // Shrinks on every (resizingPeriod + 1)-th call. With resizingPeriod 3, calls 1 to 3 raise
        // tcount to 3, and call 4 resets it to 0 and shrinks. A call made while a shrink is
        // running returns without counting.
        boolean doShrink = false;
        synchronized (shrinkingSync) {
            if (shrinking)
                return;
            if (tcount < resizingPeriod)
                tcount++;
            else {
                tcount = 0;
                shrinking = true;
                doShrink = true;
            }
        }

        // The shrink runs outside shrinkingSync so other timeout() calls are not blocked; the
        // finally block clears the flag even if shrink throws.
        try {
            if (doShrink) {
                poolTable.shrink();
            }
        } finally {
            if (doShrink) {
                synchronized (shrinkingSync) {
                    shrinking = false;
                }
            }
        }
    }

    /**
     * Enables this ConnectionManagerImpl
     */
    public void enable() {
        // Only flips the flag; a manager built from a descriptor still has no pool.
        working = true;
    }

    /**
     * Disables this ConnectionManagerImpl
     */
    public void disable() {
        working = false;
    }

    /**
     * Destroys the pool and any resources held by this PoolTable.
     */
    public void destroy() {
        // Holding the poolTable lock keeps innerGetConnection from creating a connection while the
        // pool is torn down.
        synchronized (poolTable) {
            working = false;
            poolTable.destroy();
        }
    }

    /**
     * Returns all informations from this ConnectionManagerImpl using CMInfo
     *
     * @return CMInfo
     */
    public CMInfo getCMInfo() {
        CMInfo info = new CMInfo();

        info.setMax(max);
        info.setResizingPeriod(resizingPeriod);

        info.setSize(poolTable.size());
        info.setIdle(poolTable.getNumIdleConnections());

        info.setWaiting(waiting);
        // The waiting time is reported only when waiting is on.
        if (waiting) {
            info.setWaitingTime(waitingTime);
        }
        info.setWorking(working);

        return info;
    }
}
