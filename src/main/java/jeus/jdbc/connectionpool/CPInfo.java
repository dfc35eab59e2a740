/*
 * Serializable bean that stores a connection pool's name, size limits, resize step and period,
 * current and idle counts, waiting flag and time, and working flag. Each setter only stores its
 * value, with no checks linking the values; the status and text forms are derived from the working
 * flag and the name.
 */
package jeus.jdbc.connectionpool;

import java.io.Serializable;

/**
 * The superclass has the same simple name, so it is written fully qualified here; a bare CPInfo in
 * this package means this class.
 */
public class CPInfo extends jeus.jdbc.info.CPInfo implements Serializable {
    private String name;
    private int min;
    private int max;
    private int step;
    private long resizingPeriod;
    private int size;
    private int idle;
    private boolean waiting;
    private long waitingTime;
    private boolean working;

    public CPInfo() {
    }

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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getIdle() {
        return idle;
    }

    public void setIdle(int idle) {
        this.idle = idle;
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

    /**
     * Returns null until setName has been called.
     */
    public String toString() {
        return name;
    }

    /**
     * The monitor status of the pool: 1 (running) while it works, 0 (off) when disabled.
     */
    public int getStatus() {
        // Computed on every call, so only setWorking changes the reported status.
        return working ? 1 : 0;
    }
}
