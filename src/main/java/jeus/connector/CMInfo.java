package jeus.connector;

import java.io.Serializable;

/**
 * Represents a Connection Manager.
 * Attributes such as its name and usage statistics can be represented by this class.
 */
public class CMInfo implements Serializable {
    /**
     * Plain holder of connection manager settings and statistics. Setters store values as given,
     * with no range checks. Nothing keeps size, idle and max consistent with each other, or the
     * waiting flag consistent with waitingTime.
     */
    private String name;
    private int max;
    private long resizingPeriod;
    private int size;
    private int idle;
    private boolean waiting;
    private long waitingTime;
    private boolean working;

    /**
     * Until a setter runs, name is null, the numbers are 0 and the flags are false.
     */
    public CMInfo() {
    }

    /**
     * Returns the name of the connection manager
     *
     * @return String represents name of connection manager
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this connection manager
     *
     * @param name Name of this connection manager
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the value of maximum number of managed connections
     *
     * @return int  Maximum number of managed connections
     */
    public int getMax() {
        return max;
    }

    /**
     * Sets the maximum number of managed connections
     *
     * @param max Maximum number of managed connections
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Returns the interval value of the pool resizing task
     *
     * @return long interval value of the pool resizing task
     */
    public long getResizingPeriod() {
        return resizingPeriod;
    }

    /**
     * Sets the interval value of the pool resizing task
     *
     * @param resizingPeriod Interval value of the pool resizing task
     */
    public void setResizingPeriod(long resizingPeriod) {
        // The unit is not fixed here; callers must use the same unit as the pool resizing task.
        this.resizingPeriod = resizingPeriod;
    }

    /**
     * Returns the current number of managed connections
     *
     * @return int Current number of managed connections
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the current number of managed connections
     *
     * @param size Current number of managed connections
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the number of idle managed connections
     *
     * @return int Number of idle managed connections
     */
    public int getIdle() {
        return idle;
    }

    /**
     * Sets the number of idle managed connections
     *
     * @param idle Number of idle managed connections
     */
    public void setIdle(int idle) {
        this.idle = idle;
    }

    /**
     * Returns whether there are threads waiting for managed connection
     *
     * @return boolean If there is waiting threads returns true else returns false
     */
    public boolean isWaiting() {
        return waiting;
    }

    /**
     * Sets whether there are threads waiting for managed connections
     *
     * @param waiting Whether there are threads waiting for managed connections
     */
    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    /**
     * Returns the waiting time value of threads
     *
     * @return long Waiting time value of threads
     */
    public long getWaitingTime() {
        return waitingTime;
    }

    /**
     * Sets the waiting time value of threads
     *
     * @param waitingTime Time value for threads to wait
     */
    public void setWaitingTime(long waitingTime) {
        // The unit is not fixed here; callers must use the same unit as the pool.
        this.waitingTime = waitingTime;
    }

    /**
     * Returns whether connection manager is working or not
     *
     * @return boolean If the connection manager is working returns true else returns false
     */
    public boolean isWorking() {
        return working;
    }

    /**
     * Sets whether connection manager is working or not
     *
     * @param working Whether connection manager is working or not
     */
    public void setWorking(boolean working) {
        this.working = working;
    }

    /**
     * Returns null when no name has been set.
     */
    public String toString() {
        return name;
    }
}
