/*
 * Holds a clustered EJB's current remote stub with its export name and cluster link reference, and
 * moves the stub to another cluster member when a call fails. Callers pass a caught exception to
 * handleException. isFailoverException classifies it, and a failover runs changeStub under this
 * object's lock. changeStub fetches a fresh link list from the cluster's servers, picks a link not
 * marked failed, looks up the home there and lets the subclass turn it into the new stub. Failed
 * links and servers live in ClusterManager's shared state. ClusterManager.startClustering must
 * succeed first, and endClustering then runs when the attempt ends. When threads fail over
 * concurrently, one swaps the stub and the others return once they see the export name has
 * changed.
 */
package jeus.ejb.bean.rmi;

import static jeus.util.message.JeusMessage_EJB12.*;

import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.ejb.NoSuchEJBException;
import javax.naming.NamingException;

import jeus.ejb.bean.objectbase.JEUSClusterStub;
import jeus.ejb.container.ContainerException;
import jeus.ejb.ejbserver.EJBNotRunningException;
import jeus.ejb.ejbserver.EJBServerAlreadyDownException;
import jeus.ejb.ejbserver.EJBSuspendException;
import jeus.jndi.CacheableContext;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.jns.common.ClusterManager;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.util.logging.JeusLogger;

public abstract class StubClusterSupport implements JEUSClusterStub, Serializable {
    private static final long serialVersionUID = -2706689862411129339L;
    /**
     * These are volatile so the unlocked getters see values written inside the synchronized
     * blocks.
     */
    private volatile DynamicLinkRef cluster;
    private volatile String exportName;
    private volatile Object stub;

    /**
     * These are the result codes of changeStub. handleFailover turns only FAIL_TO_CHANGE_STUB into
     * a rethrow.
     */
    private static final int CHANGED_BY_ANOTHER_THREAD = 1;
    private static final int FAIL_TO_CHANGE_STUB = 0;
    private static final int CHANGED_STUB = 2;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.cluster");

    /**
     * These are type codes accepted by createStubClusterSupport.
     */
    public static final int HOME_CLUSTER = 0;
    public static final int STATELESS_CLUSTER = 1;
    public static final int STATEFUL_CLUSTER = 2;
    public static final int ENTITY_CLUSTER = 3;

    public StubClusterSupport(Object stub) {
        this.stub = stub;
    }

    public StubClusterSupport() {}

    /**
     * Each type code maps to one subclass. Any other value throws a RuntimeException with no
     * message.
     */
    public static StubClusterSupport createStubClusterSupport(int type, Object stub) {
        switch (type) {
            case HOME_CLUSTER:
                return new HomeStubClusterSupport(stub);
            case STATELESS_CLUSTER:
                return new StatelessSessionStubClusterSupport(stub);
            case STATEFUL_CLUSTER:
                return new StatefulSessionStubClusterSupport(stub);
            case ENTITY_CLUSTER:
                return new EntityStubClusterSupport(stub);
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void __jeus_setCluster(String exportName, DynamicLinkRef linkRef) {
        // The unlocked check skips the lock once both fields are set. Inside the lock each field
        // is set only while null, so the first values stay. A different export name arriving later
        // is only logged under message 9108.
        if (this.exportName == null || cluster == null) {
            synchronized (this) {
                if (this.exportName == null) {
                    this.exportName = exportName;
                } else {
                    if (logger.isLoggable(_9108_LEVEL)) {
                        logger.log(_9108_LEVEL, _9108, this.exportName, exportName);
                    }
                }
                if (cluster == null) {
                    cluster = linkRef;
                }
            }
        }
    }

    public DynamicLinkRef getCluster() {
        return cluster;
    }

    public String getExportName() {
        return exportName;
    }

    public Object getStub() {
        return stub;
    }

    /**
     * Exceptions that do not qualify are rethrown unchanged. A qualifying one returns normally
     * once changeStub has installed a stub, here or in another thread.
     */
    public void handleException(Exception ex, String currExportName, boolean idempotent) throws Exception {
        boolean failoverException = isFailoverException(idempotent, ex);

        if (failoverException) {
            handleFailover(currExportName, ex);
        } else {
            throw ex;
        }
    }

    public void handleFailover(String currExportName, Exception ex) throws Exception {
        // Both success codes return without error. A failed switch rethrows the exception that
        // caused it.
        switch (changeStub(currExportName)) {
            case CHANGED_BY_ANOTHER_THREAD:
                // do nothing
                break;
            case CHANGED_STUB:
                break;
            default:
                throw ex;
        }
    }

    /**
     * Failover is decided from the exception and its detail: the RemoteException detail field, or
     * else the cause. A ContainerException detail is unwrapped one level. NoSuchObjectException
     * and NoSuchEJBException always qualify, as do server-down, suspend and not-running errors in
     * the detail. Idempotent calls also accept unmarshal, socket and interrupted-I/O failures.
     * Non-idempotent calls accept only NoRouteToHostException and ConnectException, which are both
     * SocketException subclasses.
     */
    public boolean isFailoverException(boolean idempotent, Throwable ex) {
        Throwable detail;
        if (ex instanceof RemoteException) {
            detail = ((RemoteException) ex).detail;
        } else {
            detail = ex.getCause();
        }
        if (detail instanceof ContainerException) {
            detail = detail.getCause();
        }
        boolean failoverException = false;
        if (ex instanceof NoSuchObjectException || ex instanceof NoSuchEJBException) {
            failoverException = true;
        } else if (detail instanceof NoSuchObjectException || detail instanceof NoSuchEJBException
                || detail instanceof EJBServerAlreadyDownException || detail instanceof EJBSuspendException
                || detail instanceof EJBNotRunningException) {
            failoverException = true;
        } else if (idempotent) {
            if (ex instanceof UnmarshalException && !(detail instanceof ClassNotFoundException)) { // except
                // for
                // ClassNotFound
                // exception
                failoverException = true;
            } else if (detail instanceof SocketException || detail instanceof InterruptedIOException) {
                failoverException = true;
            }
        } else {
            if (detail instanceof NoRouteToHostException || detail instanceof ConnectException) {
                failoverException = true;
            }
        }

        if (logger.isLoggable(_9005_LEVEL)) {
            // The first message argument is empty for a failover and " NOT " otherwise.
            logger.log(_9005_LEVEL, _9005, new Object[] { (failoverException ? ("") : (" NOT ")), ex, detail });
        }

        return failoverException;
    }

    /**
     * this method must be synchronize to the stubcluster object
     */
    // - Return value info.
    // - FAIL_TO_CHANGE_STUB : failover is failed.
    // - CHANGED_BY_ANOTHER_THREAD: failover is success but export name is
    // changed by another thread.
    // - CHANGED_STUB : failover is success.
    private int changeStub(String failedCurrClusteredExportName) {
        // A null name cannot match any export name, so nothing is attempted.
        if (failedCurrClusteredExportName == null) {
            return FAIL_TO_CHANGE_STUB;
        }

        // If clustering cannot start, the method returns before taking the lock, and the finally
        // below that calls endClustering is not reached.
        if (!ClusterManager.startClustering()) {
            return FAIL_TO_CHANGE_STUB;
        }

        synchronized (this) {
            try {
                // Another thread has already replaced the failed stub since the caller captured
                // this name. The caller is told to go on without a second lookup.
                if (!failedCurrClusteredExportName.equals(exportName)) {
                    return CHANGED_BY_ANOTHER_THREAD;
                }

                // The failed link is marked first, so the selection loop below treats it as
                // failed.
                ClusterManager.addFailedLink(failedCurrClusteredExportName);

                Thread thread = Thread.currentThread();
                // A thread without a context class loader is given this class's loader for the
                // lookups. An existing loader is left in place.
                if (thread.getContextClassLoader() == null) {
                    thread.setContextClassLoader(StubClusterSupport.class.getClassLoader());
                }

                List<String> updatedLinks = new Vector<String>();
                DynamicLinkRef updatedDLR = null;
                // Builds a comma-joined list of the servers behind the current links, so the
                // lookup can be tried against all of them.
                String serverURLs = linksToURLs(cluster.getLinks());

                final String representativeExportName = DynamicLinkRef
                        .getClusterExportName(failedCurrClusteredExportName);
                try {
                    // lookupLink fetches the link reference itself, whose links name the members
                    // now exporting this bean.
                    updatedDLR = (DynamicLinkRef) lookupLinkFromServer(serverURLs, representativeExportName);
                    updatedLinks.addAll(updatedDLR.getLinks());
                } catch (Throwable t) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, _9206, new Object[] { representativeExportName, serverURLs });
                    }

                    if (logger.isLoggable(_9206_LEVEL)) {
                        logger.log(_9206_LEVEL, _9206, new Object[] { representativeExportName, serverURLs }, t);
                    }
                }

                int updatedLinksSize = updatedLinks.size();
                // As a fallback, each failed server that checkFailServer accepts is asked in turn.
                // The first successful lookup ends the search, and errors from the others are
                // ignored.
                if (updatedLinksSize <= 0) {
                    String[] failedServerSet = ClusterManager.getFailedServerSet();
                    for (String aFailedServer : failedServerSet) {
                        if (!ClusterManager.checkFailServer(aFailedServer)) {
                            continue;
                        }
                        try {
                            updatedDLR = (DynamicLinkRef) lookupLinkFromServer(aFailedServer, representativeExportName);
                            updatedLinks.addAll(updatedDLR.getLinks());
                            updatedLinksSize = updatedLinks.size();
                            break;
                        } catch (Throwable t) {
                        }
                    }
                }

                // If no server returned links, the stub and the cluster reference are left
                // unchanged.
                if (updatedLinksSize <= 0) {
                    if (logger.isLoggable(_9207_LEVEL)) {
                        logger.log(_9207_LEVEL, _9207, new Object[] { representativeExportName,
                                arrayToString(ClusterManager.getFailedServerSet()) });
                    }
                    return FAIL_TO_CHANGE_STUB;
                }

                // The cluster reference is replaced before a member is chosen. It stays replaced
                // even if every candidate then fails.
                cluster = updatedDLR;

                List<String> failLinks = new ArrayList<String>();
                // Each pass removes the link it uses from its list, and a link that fails is not
                // put back. The loop therefore ends with a new stub or with no candidates left.
                while (true) {
                    String validLink = null;
                    String validServerURL = null;

                    // The first choice is the earliest link whose server and link are both
                    // unmarked. Skipped links are kept in failLinks for a second chance.
                    for (Iterator<String> updatedLinksIt = updatedLinks.iterator(); updatedLinksIt.hasNext();) {
                        String aLink = updatedLinksIt.next();
                        updatedLinksIt.remove();
                        validServerURL = DynamicLinkRef.getClusterExportUrl(aLink);

                        if (ClusterManager.isFailedServer(validServerURL) || ClusterManager.isFailedLink(aLink)) {
                            if (logger.isLoggable(_9208_LEVEL)) {
                                logger.log(_9208_LEVEL, _9208, aLink);
                            }
                            failLinks.add(aLink);
                            continue;
                        }
                        validLink = aLink;
                        break;
                    }
                    if (validLink == null) {
                        if (logger.isLoggable(_9203_LEVEL)) {
                            logger.log(_9203_LEVEL, _9203);
                        }

                        // When every link was marked, a skipped link is retried if checkFailServer
                        // accepts its server.
                        for (Iterator<String> failLinksIt = failLinks.iterator(); failLinksIt.hasNext();) {
                            final String link = failLinksIt.next();
                            failLinksIt.remove();

                            validServerURL = DynamicLinkRef.getClusterExportUrl(link);
                            if (ClusterManager.checkFailServer(validServerURL)) {
                                validLink = link;
                                break;
                            }
                        }
                    }
                    if (validLink == null) {
                        if (logger.isLoggable(_9204_LEVEL)) {
                            logger.log(_9204_LEVEL, _9204);
                        }
                        return FAIL_TO_CHANGE_STUB;
                    }

                    try {
                        // The stub is replaced before the export name. A thread comparing names in
                        // changeStub therefore finds the new stub already in place.
                        Object homeStub = lookupFromServer(validServerURL, validLink);
                        stub = getActualStubFromHome(homeStub);
                        exportName = validLink;

                        // A link that produced a working stub is cleared from the failed set.
                        ClusterManager.removeFailedLink(validLink);

                        if (logger.isLoggable(_9205_LEVEL)) {
                            logger.log(_9205_LEVEL, _9205, validLink, validServerURL);
                        }

                        return CHANGED_STUB;
                    } catch (Throwable t) {
                        if (logger.isLoggable(_9006_LEVEL)) {
                            logger.log(_9006_LEVEL, _9006, validServerURL, t);
                        }
                        ClusterManager.addFailedLink(validLink);
                    }
                }
            } catch (Throwable t) {
                if (logger.isLoggable(_9007_LEVEL)) {
                    logger.log(_9007_LEVEL, _9007, t);
                }

                return FAIL_TO_CHANGE_STUB;
            } finally {
                ClusterManager.endClustering();
            }
        }
    }

    /**
     * Joins the server URLs of the links with commas. An empty list yields an empty string.
     */
    private String linksToURLs(List<String> currLinks) {
        StringBuffer _exportUrls = new StringBuffer();
        for (int i = 0; i < currLinks.size(); i++) {
            String link = currLinks.get(i);
            if (i < currLinks.size() - 1) {
                _exportUrls.append(DynamicLinkRef.getClusterExportUrl(link) + ",");
            } else {
                _exportUrls.append(DynamicLinkRef.getClusterExportUrl(link));
            }
        }
        return _exportUrls.toString();
    }

    private String arrayToString(String[] array) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            String aString = array[i];
            if (i < array.length - 1) {
                stringBuffer.append(aString + ",");
            } else {
                stringBuffer.append(aString);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * The cached entry is dropped before lookup so that a stale home is not returned. Each call
     * opens a new context bound to the given URL.
     */
    private Object lookupFromServer(String url, String exportName) throws NamingException {
        Hashtable<String, String> _env = new Hashtable<String, String>();
        _env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        _env.put(javax.naming.Context.PROVIDER_URL, url);

        CacheableContext ctx = (CacheableContext) new JNSContextFactory().getInitialContext(_env);
        ctx.removeCache(exportName);
        return ctx.lookup(exportName);
    }

    /**
     * Like lookupFromServer, but this returns the link reference itself rather than the object it
     * resolves to.
     */
    private Object lookupLinkFromServer(String urls, String exportName) throws NamingException {
        Hashtable<String, String> _env = new Hashtable<String, String>();
        _env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        _env.put(javax.naming.Context.PROVIDER_URL, urls);

        CacheableContext ctx = (CacheableContext) new JNSContextFactory().getInitialContext(_env);
        ctx.removeCache(exportName);
        return ctx.lookupLink(exportName);
    }

    /**
     * Subclasses turn a home looked up from the chosen member into the stub stored in this object.
     */
    protected abstract Object getActualStubFromHome(Object homeStubProxy) throws Exception;

    @Override
    public String toString() {
        return "exportName=" + this.exportName + ", stub=" + this.stub + ", toString=" + super.toString();
    }
}
