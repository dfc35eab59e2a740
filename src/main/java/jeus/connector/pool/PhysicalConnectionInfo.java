package jeus.connector.pool;

/**
 * What a console shows of one physical connection of a pool: its id, whether it is handed out and to which
 * thread, how often it was used, when its state last changed, and where it was taken (stack traces by
 * handle).
 */
public class PhysicalConnectionInfo implements java.io.Serializable {
    private String connectionId;
    private boolean active;
    private boolean disposable;
    private int useCount;
    private long stateChangedTime;
    private String threadNameInUse;
    private java.util.Map<String, Throwable> connectionTraces = new java.util.HashMap<String, Throwable>();

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public long getStateChangedTime() {
        return stateChangedTime;
    }

    public void setStateChangedTime(long stateChangedTime) {
        this.stateChangedTime = stateChangedTime;
    }

    public String getThreadNameInUse() {
        return threadNameInUse;
    }

    public void setThreadNameInUse(String threadNameInUse) {
        this.threadNameInUse = threadNameInUse;
    }

    public java.util.Map<String, Throwable> getConnectionTraces() {
        return connectionTraces;
    }

    public void setConnectionTraces(java.util.Map<String, Throwable> connectionTraces) {
        this.connectionTraces = connectionTraces;
    }

    public String toString() {
        return connectionId + (active ? " active" : " idle");
    }
}
