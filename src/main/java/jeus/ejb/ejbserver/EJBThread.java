package jeus.ejb.ejbserver;

/**
 * A thread the engine's active manager watches while it serves a call of a bean container: it
 * can report the thread's state and stack, and interrupt it.
 */
public class EJBThread {
    private final Thread thread;
    private final int containerHashCode;
    private volatile long activeSince;

    /** @param container the bean container the thread serves (identified by identity) */
    public EJBThread(Thread thread, Object container) {
        this.thread = thread;
        this.containerHashCode = System.identityHashCode(container);
        this.activeSince = System.currentTimeMillis();
    }

    public long getThreadId() {
        return thread.getId();
    }

    public int getContainerHashCode() {
        return containerHashCode;
    }

    public void setThreadStateToActive() {
        activeSince = System.currentTimeMillis();
    }

    public void setThreadStateToIdle() {
        activeSince = 0;
    }

    public EJBThreadInfo getThreadInfo() {
        long since = activeSince;
        return new EJBThreadInfo(thread.getId(), thread.getName(),
                since > 0 ? EJBThreadInfo.ACTIVE_STATE : EJBThreadInfo.IDLE_STATE,
                since > 0 ? System.currentTimeMillis() - since : 0);
    }

    public String getStackTrace() {
        StringBuilder sb = new StringBuilder(thread.toString()).append('\n');
        StackTraceElement[] trace = thread.getStackTrace();
        for (int i = 0; i < trace.length; i++)
            sb.append("\tat ").append(trace[i]).append('\n');
        return sb.toString();
    }

    public void interrupt() {
        thread.interrupt();
    }
}
