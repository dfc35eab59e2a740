/*
 * Discovers remote MBean servers bound in JNDI under `mgmt/rmbs/` and connects to any not yet
 * cached. `getRemoteMBeanServers` first calls `checkNewMBeanServer`, which lists uncached names
 * and sets the inherited `isConnecting` flag. It then connects each name through `connectServer`
 * while logged in as the code subject. Afterwards it clears the flag and wakes waiting threads. A
 * caller that finds the flag set waits, then gets an empty list, so it ends up returning the
 * shared cached set. The connector map, connection map and server set are inherited state, and
 * `connectServer` updates them under its own lock.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.security.util.LoginUtil;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.properties.JeusPropertyValues;

/**
 * a checker class which checks and connects with the new MBeanServerConnection
 * through JNDI names.
 */
public class JNDIMBeanServerChecker extends MBeanServerChecker {
    /**
     * Built once in the constructor and used for connector lookups in `connectServer`;
     * `checkNewMBeanServer` opens and closes its own context instead.
     */
    private InitialContext ic;

    public JNDIMBeanServerChecker(String serverName, MBeanServer server, Hashtable jndiEnv) throws NamingException {
        super(serverName, server, jndiEnv);

        String host = (String) jndiEnv.get("java.naming.provider.url");
        // Only a provider URL with no ':' (no port) goes through VirtualDNS; the context below and
        // the later lookups use the rewritten value in this.jndiEnv.
        if (host != null && host.indexOf(":") < 0) {
            // Example: a provider URL of "node1" is replaced by the name `VirtualDNS` returns, but
            // only when that name differs.
            String realHost = VirtualDNS.getRealNodeName(host);

            if (!host.equals(realHost)) {
                this.jndiEnv.put("java.naming.provider.url", realHost);
            }
        }

        ic = new InitialContext(this.jndiEnv);
    }

    /**
     * check if there are new MBeanServerConnections to be created
     * use JNDI NOQUALIFIED NAME directly
     *
     * @return list of JNDI names under mgmt/rmbs/ which does not exist in cachedConnector
     */
    public List checkNewMBeanServer() {
        // The flag is read without a lock and checked again inside it before waiting. The wait
        // ends at the `notifyAll` in `getRemoteMBeanServers`. An interrupt is logged and the
        // thread still returns an empty list.
        if (isConnecting) {
            try {
                synchronized (this) {
                    if (isConnecting) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                logger.log(Level.FINEST, "This thread is interrupted", e);
            }

            //this thread should not use cachedMBeanServerSet. because the further update from isConnecting basically wakes up this thread, so the cachedMBeanServer set is being changed.
            return Collections.EMPTY_LIST;
        }

        ArrayList list = new ArrayList();
        InitialContext ic = null;
        NamingEnumeration ne = null;

        try {
            // This local context shadows the field and is closed in `finally`.
            ic = new InitialContext(jndiEnv);
            ne = ic.list("mgmt/rmbs/");

            while (ne.hasMore()) {
                NameClassPair b = (NameClassPair) ne.next();
                String jndiName = b.getName();
                if (!cachedConnector.containsKey(jndiName)) {
                    // The match uses `endsWith`, so with `serverName` "server1" both "server1" and
                    // "node_server1" are skipped.
                    if (serverName != null && jndiName.endsWith(serverName)) {
                        continue;
                    }
                    if (logger.isLoggable(JeusMessage_JMX.JMX_05_LEVEL))
                        logger.log(JeusMessage_JMX.JMX_05_LEVEL, JeusMessage_JMX.JMX_05, jndiName);

                    // Set only when at least one new name is found; `getRemoteMBeanServers` is the
                    // one that clears it.
                    isConnecting = true;

                    list.add(jndiName);
                }
            }

            return list;
        } catch (NamingException e) {
            if (logger.isLoggable(JeusMessage_JMX.JMX_04_LEVEL))
                logger.log(JeusMessage_JMX.JMX_04_LEVEL, JeusMessage_JMX.JMX_04, e);
            // A naming failure is logged and reported as no new servers.
            return Collections.EMPTY_LIST;
        } finally {
            if (ne != null) {
                try {
                    ne.close();
                } catch (NamingException ignore) {
                }
            }
            if (ic != null) {
                try {
                    ic.close();
                } catch (NamingException ignore) {
                }
            }
        }
    }


    public Set getRemoteMBeanServers() {
        List newServerBindings = checkNewMBeanServer();

        // With nothing new, the cached set is returned without logging in.
        if (newServerBindings.isEmpty()) {
            return cachedMBeanServerSet;
        }

        // Logout is performed later.
        LoginUtil.loginCodeSubjectWithRuntimeException();

        try {
            Iterator ne = newServerBindings.iterator();

            // try to connect new found binding name
            while (ne.hasNext()) {
                String jndiName = (String) ne.next();

                // Failures are handled per name, so one unreachable server does not stop the rest.
                // Unreachable and naming errors are logged only at FINEST; anything else is logged
                // at the `JMX_03` level.
                try {
                    connectServer(jndiName);
                } catch (JMXConnectorNotReachableException e) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "The node or container " + jndiName + " is not reachable", e);
                    }
                } catch (NamingException e) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "The node or container " + jndiName + " is not reachable", e);
                    }
                } catch (Exception e) {
                    logger.log(JeusMessage_JMX.JMX_03_LEVEL, JeusMessage_JMX.JMX_03, jndiName, e);
                }
            }
        } catch (Exception ex) {
            if (logger.isLoggable(JeusMessage_JMX.JMX_04_LEVEL))
                logger.log(JeusMessage_JMX.JMX_04_LEVEL, JeusMessage_JMX.JMX_04, ex);
        } finally {
            // Clearing the flag and calling `notifyAll` in `finally` releases waiting threads even
            // when connecting failed.
            isConnecting = false;

            synchronized (this) {
                notifyAll();
            }

            LoginUtil.logoutWithRuntimeException();
        }

        // At FINER, every cached connection is logged before the set is returned.
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "before return mbean server set");
            Iterator iterator = cachedMBeanServerSet.iterator();
            while (iterator.hasNext()) {
                MBeanServerConnection mBeanServerConnection = (MBeanServerConnection) iterator.next();
                logger.log(Level.FINER, "cached mbean server : " + mBeanServerConnection);
            }
        }

        return cachedMBeanServerSet;
    }


    private boolean isInClusterForNodeOrContainerName(String nodeName) {
        // When `JEUS_CATEGORY` is 0, every name counts as being in the cluster.
        if (JeusPropertyValues.JEUS_CATEGORY == 0) {
            return true;
        }

        // Example: "node1_c2" is checked as "node1" first, then as "node1_c2"; a name with no '_'
        // is checked as-is.
        int index = nodeName.lastIndexOf('_');

        if (index >= 0) {
            return MEJBUtility.isInCluster(nodeName.substring(0,index)) || MEJBUtility.isInCluster(nodeName);
        } else {
            return MEJBUtility.isInCluster(nodeName);
        }
    }
    
    
    /**
     * connect server with binding name
     */
    protected synchronized void connectServer(String dedicatedJMXManagerName)
            throws Exception {

        // Already connected by another caller.
        if (cachedConnector.containsKey(dedicatedJMXManagerName)) {
            // The method is synchronized and checks the cache again, because the check in
            // `checkNewMBeanServer` ran without a lock.
            return;
        }

        // 1/2 - check if it is in cluster.
        if (!(isInClusterForNodeOrContainerName(dedicatedJMXManagerName))) {
            // `getRemoteMBeanServers` logs this exception only at FINEST.
            throw new JMXConnectorNotReachableException("The node or container "
                    + dedicatedJMXManagerName
                    + " is not reachable from this node, maybe ClusterService has not detected the node yet");
        }

        // 2/2,  connect
        // bindname starts with "mgmt/rmbs/"
        String jndiName = "mgmt/rmbs/" + dedicatedJMXManagerName;


        // get connector
        JMXConnector connector = (JMXConnector) ic.lookup(jndiName);

        if (logger.isLoggable(JeusMessage_JMX.JMX_05_LEVEL)) {
            logger.log(JeusMessage_JMX.JMX_05_LEVEL, JeusMessage_JMX.JMX_05, dedicatedJMXManagerName);
        }

        // get MBeanServerConnection
        MBeanServerConnection sc;
        try {
            // On an `IOException` the connector is closed, any close failure is logged, and the
            // original exception is rethrown, so nothing is cached.
            connector.connect();
            sc = connector.getMBeanServerConnection();
        } catch (IOException ex) {
            // IOException occurrence.
            try {
                connector.close();
            } catch (Exception ignore) {
                if (logger.isLoggable(JeusMessage_JMX.JMX_09_LEVEL))
                    logger.log(JeusMessage_JMX.JMX_09_LEVEL, JeusMessage_JMX.JMX_09, ignore);
            }

            throw ex;
        }

        // All three caches are updated only after a successful connect, while the method lock is
        // held.
        cachedConnector.put(dedicatedJMXManagerName, connector);
        cachedMBeanServer.put(dedicatedJMXManagerName, sc);

        cachedMBeanServerSet.add(sc);
    }
}
