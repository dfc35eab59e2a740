/*
 * Carries one pool's configuration and current connection counts to the console as a serializable
 * bean. The setters fill it, the getters read it, and compareTo sorts the rows by name. Fields
 * keep Java defaults (0, false, null) until set, and nothing here checks one value against
 * another, such as active or idle against min and max.
 */
package jeus.connector.pool;

/**
 * One row of the console's pool table, the same for JDBC and connector pools: the configured sizes and
 * waiting, and the connections now active, idle and disposable.
 */
public class ConnectionPoolMonitoringInfo implements java.io.Serializable, Comparable<ConnectionPoolMonitoringInfo> {
    /**
     * The sort key of compareTo; it may be null.
     */
    private String name;
    private int min;
    private int max;
    private int step;
    private long resizingPeriod;
    private boolean waiting;
    private long waitingTime;
    private boolean working;
    private int active;
    private int idle;
    private int disposable;
    private boolean initialized;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public long getResizingPeriod() {
        return resizingPeriod;
    }

    public void setResizingPeriod(long resizingPeriod) {
        this.resizingPeriod = resizingPeriod;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getIdle() {
        return idle;
    }

    public void setIdle(int idle) {
        this.idle = idle;
    }

    public int getDisposable() {
        return disposable;
    }

    public void setDisposable(int disposable) {
        this.disposable = disposable;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /** The console lists the pools by name. */
    public int compareTo(ConnectionPoolMonitoringInfo other) {
        // String.valueOf turns a null name into the text "null", so a row without a name does not
        // throw and sorts as if named "null", between "mypool" and "pool1". The comparison is
        // case-sensitive, so "Pool" sorts before "pool".
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }
}
