/*
 * Holds the session router settings of a session-router-configType element: a list of
 * session-router entries, the file-db and default-file-db stores, network timeouts, a thread pool,
 * and backup, check, failover and restart tuning. JAXB fills the fields directly and writes them
 * back in the propOrder sequence, leaving out any that are null. Numeric and boolean values sit in
 * boxed fields whose getters return 0, 0L or false when unset, so the isSet methods are the only
 * way to tell an absent element from an explicit zero.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-router-configType", propOrder = {
    "sessionRouter",
    "fileDb",
    "connectTimeout",
    "readTimeout",
    "useNio",
    "threadPool",
    "backupTrigger",
    "checkTo",
    "checkLevel",
    "failoverDelay",
    "restartDelay",
    "backupLevel",
    "reservedThreadNum",
    "defaultFileDb"
})
public class SessionRouterConfigType extends JeusBinding {

    // Each session-router element becomes one entry, kept in document order.
    @XmlElement(name = "session-router")
    protected List<SessionRouterType> sessionRouter;

    // Separate from defaultFileDb below; both are FileDbType but marshal as distinct elements,
    // file-db near the top and default-file-db last.
    @XmlElement(name = "file-db")
    protected FileDbType fileDb;

    @XmlElement(name = "connect-timeout")
    protected Long connectTimeout;

    @XmlElement(name = "read-timeout")
    protected Long readTimeout;

    @XmlElement(name = "use-nio")
    protected Boolean useNio;

    // Nested pool settings; this stays null when thread-pool is absent, and the getter does not
    // create one.
    @XmlElement(name = "thread-pool")
    protected PoolingType threadPool;

    @XmlElement(name = "backup-trigger")
    protected Integer backupTrigger;

    @XmlElement(name = "check-to")
    protected Long checkTo;

    // Plain text, passed through unchanged; nothing here checks it against a fixed set of levels.
    @XmlElement(name = "check-level")
    protected String checkLevel;

    @XmlElement(name = "failover-delay")
    protected Long failoverDelay;

    @XmlElement(name = "restart-delay")
    protected Long restartDelay;

    // A separate BackupLevelType object with no unset method, so clear it with
    // setBackupLevel(null).
    @XmlElement(name = "backup-level")
    protected BackupLevelType backupLevel;

    @XmlElement(name = "reserved-thread-num")
    protected Integer reservedThreadNum;

    @XmlElement(name = "default-file-db")
    protected FileDbType defaultFileDb;

    // Lazily creates and returns the live list; adding to it is how routers are configured in
    // code, since no setter exists. A null list and an empty list both report unset in
    // isSetSessionRouter.
    public List<SessionRouterType> getSessionRouter() {
        if (sessionRouter == null) {
            sessionRouter = new ArrayList<SessionRouterType>();
        }
        return this.sessionRouter;
    }

    public boolean isSetSessionRouter() {
        return ((this.sessionRouter != null) && (!this.sessionRouter.isEmpty()));
    }

    // After this, the next getSessionRouter call starts a fresh empty list.
    public void unsetSessionRouter() {
        this.sessionRouter = null;
    }

    public FileDbType getFileDb() {
        return fileDb;
    }

    public void setFileDb(FileDbType value) {
        this.fileDb = value;
    }

    public boolean isSetFileDb() {
        return (this.fileDb != null);
    }

    // With no connect-timeout element this returns 0L while isSetConnectTimeout returns false;
    // after setConnectTimeout(0) this still returns 0L but isSetConnectTimeout returns true.
    public long getConnectTimeout() {
        return (connectTimeout == null) ? 0L : connectTimeout;
    }

    public void setConnectTimeout(long value) {
        this.connectTimeout = value;
    }

    public boolean isSetConnectTimeout() {
        return (this.connectTimeout != null);
    }

    public void unsetConnectTimeout() {
        this.connectTimeout = null;
    }

    public long getReadTimeout() {
        return (readTimeout == null) ? 0L : readTimeout;
    }

    public void setReadTimeout(long value) {
        this.readTimeout = value;
    }

    public boolean isSetReadTimeout() {
        return (this.readTimeout != null);
    }

    public void unsetReadTimeout() {
        this.readTimeout = null;
    }

    public boolean isUseNio() {
        return (useNio == null) ? false : useNio;
    }

    public void setUseNio(boolean value) {
        this.useNio = value;
    }

    public boolean isSetUseNio() {
        return (this.useNio != null);
    }

    public void unsetUseNio() {
        this.useNio = null;
    }

    public PoolingType getThreadPool() {
        return threadPool;
    }

    // Passing null removes the thread-pool element, as an unset method would.
    public void setThreadPool(PoolingType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    // An unset backup trigger reads as 0, which looks the same as a configured 0 unless
    // isSetBackupTrigger is checked.
    public int getBackupTrigger() {
        return (backupTrigger == null) ? 0 : backupTrigger;
    }

    public void setBackupTrigger(int value) {
        this.backupTrigger = value;
    }

    public boolean isSetBackupTrigger() {
        return (this.backupTrigger != null);
    }

    public void unsetBackupTrigger() {
        this.backupTrigger = null;
    }

    public long getCheckTo() {
        return (checkTo == null) ? 0L : checkTo;
    }

    public void setCheckTo(long value) {
        this.checkTo = value;
    }

    public boolean isSetCheckTo() {
        return (this.checkTo != null);
    }

    public void unsetCheckTo() {
        this.checkTo = null;
    }

    public String getCheckLevel() {
        return checkLevel;
    }

    public void setCheckLevel(String value) {
        this.checkLevel = value;
    }

    public boolean isSetCheckLevel() {
        return (this.checkLevel != null);
    }

    // Same null-to-0L rule as the timeouts; check isSetFailoverDelay before treating 0 as
    // configured.
    public long getFailoverDelay() {
        return (failoverDelay == null) ? 0L : failoverDelay;
    }

    public void setFailoverDelay(long value) {
        this.failoverDelay = value;
    }

    public boolean isSetFailoverDelay() {
        return (this.failoverDelay != null);
    }

    public void unsetFailoverDelay() {
        this.failoverDelay = null;
    }

    public long getRestartDelay() {
        return (restartDelay == null) ? 0L : restartDelay;
    }

    public void setRestartDelay(long value) {
        this.restartDelay = value;
    }

    public boolean isSetRestartDelay() {
        return (this.restartDelay != null);
    }

    public void unsetRestartDelay() {
        this.restartDelay = null;
    }

    public BackupLevelType getBackupLevel() {
        return backupLevel;
    }

    public void setBackupLevel(BackupLevelType value) {
        this.backupLevel = value;
    }

    public boolean isSetBackupLevel() {
        return (this.backupLevel != null);
    }

    public int getReservedThreadNum() {
        return (reservedThreadNum == null) ? 0 : reservedThreadNum;
    }

    public void setReservedThreadNum(int value) {
        this.reservedThreadNum = value;
    }

    public boolean isSetReservedThreadNum() {
        return (this.reservedThreadNum != null);
    }

    public void unsetReservedThreadNum() {
        this.reservedThreadNum = null;
    }

    // Returns null when default-file-db is absent; it does not fall back to fileDb.
    public FileDbType getDefaultFileDb() {
        return defaultFileDb;
    }

    public void setDefaultFileDb(FileDbType value) {
        this.defaultFileDb = value;
    }

    public boolean isSetDefaultFileDb() {
        return (this.defaultFileDb != null);
    }
}
