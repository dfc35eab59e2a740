/*
 * Serializable snapshot of one connection pool: its name and data source identity, sizing settings
 * (min, max, step, resizing period), and current counts of pooled, idle and disposable
 * connections. It also holds the waiting, working and initialized flags. Every value is set from
 * outside through setters and nothing is checked or clamped. Two values are derived: `getActive`
 * subtracts idle from size, and `getDisposable` returns the same field as `getDisposableCount`.
 */
package jeus.jdbc.info;

import java.io.Serializable;

public class CPInfo implements Serializable
{
    private String name;
    private int min;
    private int max;
    private int step;
    private long resizingPeriod;
    /**
     * Counts every connection in the pool, idle ones included, which is why `getActive` subtracts
     * `idle` from it.
     */
    private int size;
    private int idle;

    private int disposableCount;

    private boolean waiting;
    private long waitingTime;

    private boolean working;

    /**
     * All fields start at Java defaults until setters run: zero counts and periods, false flags
     * and null strings.
     */
    public CPInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int value) {
        min = value;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int value) {
        max = value;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int value) {
        step = value;
    }

    public long getResizingPeriod() {
        return resizingPeriod;
    }

    public void setResizingPeriod(long value) {
        resizingPeriod = value;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int value) {
        size = value;
    }

    public int getIdle() {
        return idle;
    }

    public void setIdle(int value) {
        idle = value;
    }

    public int getDisposableCount()
    {
        return disposableCount;
    }

    public void setDisposableCount(int disposableCount)
    {
        this.disposableCount = disposableCount;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean value) {
        waiting = value;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(long value) {
        waitingTime = value;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean value) {
        working = value;
    }

    /**
     * Returns the pool name alone, so an instance whose name was never set prints as null.
     */
    public String toString() {
        return name;
    }

    /**
     * These three are set independently of the sizing fields above; nothing in this class ties
     * them together.
     */
    private String dataSourceId;
    private String jndiExportName;
    private boolean initialized;

    /**
     * The connections handed out now.
     */
    public int getActive() {
        // Example: size 10 and idle 3 give 7 active. No bound is applied, so an idle count above
        // size yields a negative result.
        return getSize() - getIdle();
    }

    /**
     * The connections opened outside the pool because it was full.
     */
    public int getDisposable() {
        // Reads the same field as `getDisposableCount`.
        return getDisposableCount();
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getJndiExportName() {
        return jndiExportName;
    }

    public void setJndiExportName(String jndiExportName) {
        this.jndiExportName = jndiExportName;
    }

    /**
     * Whether the pool has been created in the process; a configured data source gets its pool on
     * first use.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
