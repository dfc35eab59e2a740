package jeus.ejb.ejbserver;

import java.io.Serializable;

/**
 * A snapshot of a thread serving an EJB request, for the thread monitors of the engine: the
 * thread, its state (active while in a call, else idle) and how long it has been active.
 */
public class EJBThreadInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String ACTIVE_STATE = "active";
    public static final String IDLE_STATE = "idle";

    private final long tid;
    private final String threadName;
    private final String threadState;
    private final long activeTime;

    public EJBThreadInfo(long tid, String threadName, String threadState, long activeTime) {
        this.tid = tid;
        this.threadName = threadName;
        this.threadState = threadState;
        this.activeTime = activeTime;
    }

    public long getTid() { return tid; }
    public long getThreadId() { return tid; }
    public String getThreadName() { return threadName; }
    public String getThreadState() { return threadState; }
    /** Milliseconds since the current call began, or 0 when idle. */
    public long getActiveTime() { return activeTime; }

    public String toString() {
        return threadName + "(" + tid + ") " + threadState + (activeTime > 0 ? " " + activeTime + "ms" : "");
    }
}
