package jeus.connector.stats;

/**
 * A sample of a pool's use at one moment.
 */
public class ConnectionPoolStatistics {
    private final int activeConnectionNumber;
    private final int idleConnectionNumber;

    public ConnectionPoolStatistics(int activeConnectionNumber, int idleConnectionNumber) {
        this.activeConnectionNumber = activeConnectionNumber;
        this.idleConnectionNumber = idleConnectionNumber;
    }

    /**
     * The connections handed out.
     */
    public int getActiveConnectionNumber() {
        return activeConnectionNumber;
    }

    public int getIdleConnectionNumber() {
        return idleConnectionNumber;
    }
}
