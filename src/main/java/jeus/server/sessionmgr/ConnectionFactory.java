/*
 * Keeps a static table of ConnectionPool objects, one per SessionManager name, and hands out
 * transceivers from them. One getConnection overload only looks up an existing pool and throws
 * IOException when there is none. The other two create the pool on first use, either from an
 * explicit host and port or from system properties or a JNDI lookup. Creation is double-checked
 * under creationLock, so each name gets a single pool. unregister and destroy remove pools from
 * the table and clear them.
 */
package jeus.server.sessionmgr;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.InitialContext;

import jeus.util.JeusPort;
import jeus.util.JeusSocket;
import jeus.util.Logger;

/**
   <code>ConnectionFactory</code> creates Connections to the SessionMgr.
*/
public class ConnectionFactory {
    private static String smName;

    private static Hashtable connectionTable = new Hashtable();
    /**
     * Shared scratch value for the pool size, overwritten each time the property-based overload
     * creates a pool.
     */
    private static int count = 1;
    private static Object creationLock = new Object();

    private ConnectionFactory() {
    }

    /**
       get a connection from the pool already registered for the SessionManager name
     */
    public static SessionTransceiver getConnection(String smName)
        throws IOException
    {
        ConnectionPool pool = (ConnectionPool) connectionTable.get(smName);
        if (pool == null) {
            throw new IOException("fail to connect to " + smName);
        }
        return pool.getConnection();
    }

    public static synchronized SessionTransceiver getConnection(String smName, String host, int port, int connectionTimeout, int poolsize) throws Exception {
        ConnectionPool cp = (ConnectionPool) connectionTable.get(smName);
        if(cp == null) {
            synchronized (creationLock) {
                cp = (ConnectionPool) connectionTable.get(smName);
                if (cp == null) {
                    cp = new ConnectionPool(smName, poolsize, host, port, connectionTimeout);
                    // init runs before put, so a pool that failed to make even one connection is
                    // never registered and the next call tries again.
                    cp.init();
                    connectionTable.put(smName, cp);
                }
            } //end of synchronized
        }

        return cp.getConnection();
    }

    public static SessionTransceiver getConnection (String smName, int connectionTimeout,
            int soTimeout, int bufferSize) throws Exception {
        ConnectionPool cp = null;
        cp = (ConnectionPool) connectionTable.get(smName);
        if (cp == null) {
            synchronized (creationLock) {
                cp = (ConnectionPool) connectionTable.get(smName);
                if (cp == null) {
                    // Sets the pool size; when unset it is 1. A non-numeric value throws
                    // NumberFormatException out of this method.
                    String poolsize = System.getProperty("jeus.sessionserver.pool");
                    if (poolsize == null) {
                        count = 1;
                    } else {
                        count = Integer.parseInt(poolsize);
                    }

                    String host = null;
                    // The property "jeus.sessionmgr.<smName>" is checked first. If it is missing,
                    // the JNDI value bound under smName is used as given, and ConnectionPool
                    // expects it to contain "host:port".
                    host = System.getProperty("jeus.sessionmgr." + smName);
                    if (host == null) {
                        InitialContext ctx = new InitialContext();
                        try {
                            host = (String) ctx.lookup(smName);
                        } finally {
                            ctx.close();
                        }
                    } else if (host.indexOf(":") > 0) {
                        String hostname = host.substring(0, host.indexOf(":"));
                        int port = 0;
                        try {
                            port = Integer.parseInt(host.substring(host.indexOf(":") + 1));
                        } catch (Exception e) {
                            port = 0;
                        }
                        // Example: "db1:9736" becomes "db1:9745". A port that is non-positive or
                        // cannot be parsed falls back to JeusPort.SessionServer.
                        if (port > 0)
                            host = hostname + ":" + Integer.toString(port + 9);
                        else
                            host = hostname + ":" + JeusPort.SessionServer;
                    } else {
                        host = host + ":" + JeusPort.SessionServer;
                    }

                    cp = new ConnectionPool(smName, count, host, connectionTimeout);
                    cp.init();
                    connectionTable.put(smName, cp);
                }
            } // end of synchronized
        }
        return cp.getConnection();
    }

    public static Socket createSocket(String host, int connectionTimeout)
        throws Exception {
        // Example: "h:9110" gives "h" and 9110. A string with no colon makes substring throw.
        String hostname = host.substring(0, host.indexOf(":"));
        int port = Integer.parseInt(host.substring(host.indexOf(":") + 1));

        return JeusSocket.getConnection(hostname, port, connectionTimeout);
    }

    /**
       unregister SessionManagerName
    */
    public static void unregister(String smName) throws IOException {
        // The pool is removed before it is cleared, so later callers build a fresh pool rather
        // than get a closed one.
        ConnectionPool ss = (ConnectionPool) connectionTable.remove(smName);
        if(ss != null) {
            ss.clear();
        }
    }

    /**
       destroy
    */
    public static void destroy() throws IOException {
        Enumeration connections = connectionTable.elements();
        while(connections.hasMoreElements()) {
            ConnectionPool connection = (ConnectionPool)connections.nextElement();
            synchronized(connection) {
                connection.clear();
            }
        }
        // The table is emptied only after every pool has been cleared.
        connectionTable.clear();
        Logger.log(10100, 2); // Session connection factory destroyed by shutdown message
    }

    /**
       destroy
    */
    public static void destroy(String smName) throws IOException {
        ConnectionPool cp = (ConnectionPool) connectionTable.remove(smName);
        if (cp != null)
            cp.clear();
        // Unlike unregister, this logs even when no pool was registered for the name.
        Logger.log(10101, smName, 3); // Session connection factory destroyed by shutdown message
    }
}
