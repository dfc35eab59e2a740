/*
 * Connects a context group to a primary web server, with backup servers as fallbacks, and keeps
 * one thread pool manager per connection port of the current server's descriptor. The constructor
 * builds the server list, with the main descriptor first and then the backups, and creates the
 * pool managers. startConnector then creates their pools. When every port has reported its
 * connection unavailable, alarmConnectionUnavailable tears the pools down and rebuilds them
 * against the next server in round-robin order; failback does the same for a chosen index.
 * failoverLock guards poolManager, serverIndex and connectionUnavailable, so readers take their
 * snapshot of the array under it.
 */
package jeus.servlet.connection;

import java.util.Enumeration;
import java.util.Vector;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.engine.WebtobThreadPoolManager;
import jeus.servlet.util.SimpleTimer;
import jeus.util.message.JeusMessage_WebContainer1;

public class WebtobConnector extends Connector {

    /**
     * One manager per connection port, indexed by the same number that alarmConnectionUnavailable
     * receives as hthId; a failover or failback replaces the whole array.
     */
    private ThreadPoolManager[] poolManager;
    private ConnectionDescriptor mainDesc;
    /**
     * Index 0 always holds the main descriptor and the backups follow in their enumeration order;
     * serverIndex selects the current entry.
     */
    private Vector webServerDescs;
    private int serverIndex;
    /**
     * One flag per port; createPoolManager recreates the array with every flag false, so each
     * failover starts counting failures afresh.
     */
    private boolean[] connectionUnavailable;
    private Object failoverLock = new Object();


    public WebtobConnector(ContextGroup ctxGroup, ConnectionDescriptor desc) {

        super(ctxGroup, desc);

        // The descriptor list must exist before the pools are created, since failover later
        // indexes into it with serverIndex.
        initWebServerDescriptors(desc);

        createPoolManager();
    }

    private void initWebServerDescriptors(ConnectionDescriptor main) {

        mainDesc = main;
        webServerDescs = new Vector();
        serverIndex = 0;

        webServerDescs.add(main);

        Vector backups = main.getBackupServerDescriptor();

        if (backups != null && backups.size() > 0) {

            Enumeration elements = backups.elements();
            while (elements.hasMoreElements()) {

                ConnectionDescriptor backup = (ConnectionDescriptor)elements.nextElement();

                try {
                    // Backups always take the main listener id, so every server is registered
                    // under the same listenerId; a DescriptorException is swallowed, which leaves
                    // the backup's own id in place.
                    backup.setListenerId(main.getListenerId());
                } catch (DescriptorException de) {}

                // A backup without its own thread pool settings shares the main descriptor's
                // object rather than getting a copy.
                if (backup.getThreadPoolDescriptor() == null)
                    backup.setThreadPoolDescriptor(main.getThreadPoolDescriptor());

                webServerDescs.add(backup);
            }
        }
    }

    private void createPoolManager() {

        // Reads the inherited connDesc, so after initParameters it sizes the pools for the target
        // server; for example, 3 ports give managers 0, 1 and 2.
        int hthNum = connDesc.getConnectionPortNum();

        poolManager = new ThreadPoolManager[hthNum];
        connectionUnavailable = new boolean[hthNum];

        for (int i = 0; i < hthNum; i++) {
            poolManager[i] = new WebtobThreadPoolManager(contextGroup, this, connDesc, i);
            connectionUnavailable[i] = false;
        }

        registerPoolManagerMBean();
    }

    public void init() throws StartingException { }

    /**
     * Every pool is created even if an earlier one fails. The first StartingException from
     * createPool is rethrown after the loop, and then the start message is not logged; any other
     * exception is only printed.
     */
    public void startConnector() throws StartingException {

        StartingException failure = null;
        // Java monitors are reentrant, so failback and alarmConnectionUnavailable can call this
        // method while they already hold failoverLock.
        synchronized (failoverLock) {
            for ( int i = 0; i < poolManager.length; i++)
            {
                try {
                    poolManager[i].createPool();
                } catch (StartingException e) {
                    if (failure == null)
                        failure = e;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (failure != null)
            throw failure;
        if ( logger.isLoggable(JeusMessage_WebContainer1._2052_LEVEL) ) {
            logger.log(JeusMessage_WebContainer1._2052_LEVEL,
                JeusMessage_WebContainer1._2052, new String[] {listenerId, String.valueOf(port)});
        }
    }

    public void failback(int index) {
        // An out-of-range index is silently ignored; passing the current index still tears the
        // pools down and rebuilds them.
        if (index < 0 || index >= webServerDescs.size()) return;

        synchronized (failoverLock) {

            ConnectionDescriptor currentDesc = (ConnectionDescriptor)webServerDescs.get(serverIndex);
            ConnectionDescriptor newDesc = (ConnectionDescriptor)webServerDescs.get(index);
            // Here serverIndex moves before the teardown, while the alarm path moves it only after
            // the old pools are gone.
            serverIndex = index;

            // The old managers are unregistered under listenerId before they are destroyed, and
            // the new array is registered under the same id only once it has been built.
            contextGroup.removeThreadPoolManager(listenerId);

            for (int j = 0; j < poolManager.length; j++) {
                poolManager[j].destroy();
                // Each wait is bounded by a SimpleTimer built from 120 * 1000 = 120000; the alarm
                // path passes null instead.
                poolManager[j].waitWorkerDestroy(new SimpleTimer(120 * 1000));
            }


            initParameters(newDesc);

            createPoolManager();

            contextGroup.addThreadPoolManager(listenerId, poolManager);

            try {
                // A start failure is only logged: the new managers stay registered and serverIndex
                // keeps the new value.
                startConnector();
            } catch (StartingException se) {
                if ( logger.isLoggable(JeusMessage_WebContainer1._2065_LEVEL) ) {
                    logger.log(JeusMessage_WebContainer1._2065_LEVEL,
                            JeusMessage_WebContainer1._2065,new String[] {
                                    listenerId, webServerAddress, String.valueOf(port) },se);
                }
            }
        }
    }

    public void alarmConnectionUnavailable(int hthId) {

        synchronized (failoverLock) {

            // hthId must lie in 0..length-1, or the array access throws.
            connectionUnavailable[hthId] = true;

            boolean doFailover = true;
            // Failover happens only when every flag is true; with 3 ports and flags [true, true,
            // false], nothing is done yet.
            for (int i = 0; i < connectionUnavailable.length; i++) {
                if (connectionUnavailable[i] == false) {
                    doFailover = false;
                    break;
                }
            }

            if (doFailover) {

                if (webServerDescs.size() > 1) {

                    int i = serverIndex;

                    // choose Next Server Index
                    if (++i == webServerDescs.size()) i = 0;

                    contextGroup.removeThreadPoolManager(listenerId);

                    for (int j = 0; j < poolManager.length; j++) {
                        poolManager[j].destroy();
                        poolManager[j].waitWorkerDestroy(null);
                    }

                    serverIndex = i;
                    ConnectionDescriptor currentDesc = (ConnectionDescriptor)webServerDescs.get(serverIndex);
                    initParameters(currentDesc);

                    createPoolManager();

                    contextGroup.addThreadPoolManager(listenerId, poolManager);

                    try {
                        startConnector();
                    } catch (StartingException se) {
                        if ( logger.isLoggable(JeusMessage_WebContainer1._2065_LEVEL) ) {
                            logger.log(JeusMessage_WebContainer1._2065_LEVEL,
                                    JeusMessage_WebContainer1._2065, new String[] {
                                            listenerId, webServerAddress, String.valueOf(port) }, se);
                        }
                    }
                } else {

                    // With no backup server, the pools are destroyed and not rebuilt, so
                    // poolManager keeps the destroyed managers and every flag stays true.
                    contextGroup.removeThreadPoolManager(listenerId);

                    for (int j = 0; j < poolManager.length; j++) {
                        poolManager[j].destroy();
                        poolManager[j].waitWorkerDestroy(null);
                    }
                }
            }
        }
    }

    public void run() { }

    public void destroy(SimpleTimer timer) {
        synchronized (failoverLock) {
            for (int i = 0; i < poolManager.length; i++) {
                poolManager[i].destroy();
                poolManager[i].waitWorkerDestroy(timer);
            }
        }
    }

    protected int[] getThreadInfo() {
        ThreadPoolManager[] pm = null;

        synchronized (failoverLock) {
            // Only the array reference is read under the lock; the loop below runs outside it, so
            // a concurrent failover may destroy these managers while they are being summed.
            pm = poolManager;
        }

        // info[0] totals current threads, info[1] queued waits and info[2] maximum threads; for
        // example, two managers with 5 and 3 current threads give info[0] = 8.
        int[] info = new int[3];
        info[0] = 0;

        for (int i = 0; i < pm.length; i++) {
            info[0] += pm[i].getCurrentThreadNum();
            info[1] += pm[i].getWaitQueueCount();
            info[2] += pm[i].getMaxThreadNum();
        }

        return info;
    }

    public String[] getConnectionInfo() {
        ThreadPoolManager[] pm = null;

        synchronized (failoverLock) {
            pm = poolManager;
        }

        String[] result = new String[pm.length];

        for (int i = 0; i < result.length; i++) {
            // The cast holds because createPoolManager only ever creates WebtobThreadPoolManager
            // instances.
            result[i] = ((WebtobThreadPoolManager)pm[i]).getConnectionInfo();
        }

        return result;
    }

    public ThreadPoolManager[] getThreadPoolManager() {
        synchronized (failoverLock) {
            // Returns the live array, so callers see the destroyed managers after a failover
            // rather than the replacements.
            return poolManager;
        }
    }
}
