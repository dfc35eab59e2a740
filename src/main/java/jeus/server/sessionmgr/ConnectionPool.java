/*
 * Holds a fixed-size array of transceivers to one host and port, filled by init(). getConnection
 * hands out shared transceivers in rotation with no check-in, so several callers can hold the same
 * one. clear() closes them once and marks the pool cleared.
 */
package jeus.server.sessionmgr;

public class ConnectionPool {
    private SessionTransceiver[] transceivers;
    private int available = 0;
    private boolean cleared = false;
    private int maxSize = 0;
    private int curSize = 0;
    private String smName;
    private boolean primaryConnection;
    private String hostname;
    private int port;
    private int connectionTimeout;

    /**
     * Constructor
     * @param host hostname & port separated with : (ex : "localhost:9110")
     * @param size the pool size
     */
    public ConnectionPool(String smName, int size, String host, int connectionTimeout) {
        this.smName = smName;

        maxSize = size;
        transceivers = new SessionTransceiver[size];
        // The host string must contain ':'; otherwise substring throws.
        hostname = host.substring(0,host.indexOf(":"));
        port = Integer.parseInt(host.substring(host.indexOf(":") + 1));
        this.connectionTimeout = connectionTimeout;
    }

    public ConnectionPool(String smName, int size, String hostname, int port, int connectionTimeout) {
        this.smName = smName;

        maxSize = size;
        transceivers = new SessionTransceiver[size];
        this.hostname = hostname;
        this.port = port;
        this.connectionTimeout = connectionTimeout;

    }

    public synchronized void init() throws Exception {
        // init stops at the first failure and throws only if no connection was made. Example: with
        // maxSize 4 and a failure on the third, curSize stays 2.
        while (curSize < maxSize) {
            try {
                transceivers[curSize] = createTransceiver();
            } catch (Exception e) {
                if (curSize <= 0) {
                    throw e;
                }
                return;
            }
            curSize++;
        }
    }

    private SessionTransceiver createTransceiver() throws Exception {
        return new SessionTransceiver(hostname, port, connectionTimeout);
    }

    /**
     * get connection with destination
     * @return the Connection with destination
     */
    public SessionTransceiver getConnection() {
        synchronized (this) {
            // Example with curSize 3, starting from available 0: the calls return index 0 and
            // reset available to 3, then indexes 2, 1 and 0, then 0 again on the next reset.
            // Before init, slot 0 is null.
            if (available > 0) {
                --available;
                return transceivers[available];
            }

            available = curSize;
            return transceivers[0];
        }
    }

    /**
     * how many connections exist
     */
    public int size() {
        return curSize;
    }

    /**
     * clear all connections
     */
    public void clear() {
        synchronized(this) {
            // The flag makes repeat calls no-ops. A transceiver whose close throws keeps its slot.
            if(cleared == false) {
                cleared = true;
                for(int i = 0; i < curSize; i++)
                    if (transceivers[i] != null) {
                        try {
                            transceivers[i].close(smName);
                            transceivers[i] = null;
                        } catch (Exception ex) {
                        }
                    }
            }
        }
    }
}
