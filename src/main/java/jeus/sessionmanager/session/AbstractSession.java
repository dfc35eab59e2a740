/*
 * Holds the state every session shares and converts it to and from its ByteArraySession record. A
 * session is either active, its content held by the subclass, or serialized, with byteSession
 * holding the record; setByteSession and readSession enter the serialized state and copy the
 * record's id, times and version, while activateSession leaves it by having internalReadContent
 * rebuild the content. writeContent and writeSession work in both states, reusing the stored bytes
 * so a serialized session can be stored or sent without being activated. needUpdate marks a
 * change, and each setNeedUpdate(true) raises dataVersion.
 */
package jeus.sessionmanager.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import jeus.sessionmanager.Router;
import jeus.sessionmanager.SessionActivationListener;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionListener;
import jeus.sessionmanager.util.SessionByteArrayInputStream;

/**
 * What every session has: its id, times and version, its validity, and the serialized form it is
 * stored and sent in. The content is written and read by the subclass (internalWriteContent and
 * internalReadContent). A session read from storage or another server keeps its serialized form
 * (getByteSession) until activateSession turns it back into content.
 */
public abstract class AbstractSession implements Session, VersionedData {
    protected final SessionConfig config;

    private String internalId;
    private long creationTime;
    private long lastAccessedTime;
    private long thisAccessedTime;
    /**
     * -1 means no timeout: isExpired checks the idle time only when this is 0 or more.
     */
    private int maxInactiveInterval = -1;
    private int dataVersion = INIT_VERSION;

    private volatile boolean valid = true;
    private volatile boolean needUpdate;
    private volatile boolean getAccess;
    protected volatile boolean isNew = true;

    /**
     * Non-null only while the session is serialized; activateSession and destroy clear it.
     */
    private volatile ByteArraySession byteSession;
    /**
     * Held by the threads using the session; getConcurrentAccessCount and checkPassivation count
     * its holder and waiters.
     */
    private final ReentrantLock writeLock = new ReentrantLock();

    protected AbstractSession(SessionConfig config) {
        this.config = config;
    }

    public SessionConfig getSessionConfig() {
        return config;
    }

    public void initialize(String internalId) {
        this.internalId = internalId;
    }

    public void initialize(long creationTime, long lastAccessedTime, long thisAccessedTime, int maxInactiveInterval) {
        this.creationTime = creationTime;
        this.lastAccessedTime = lastAccessedTime;
        this.thisAccessedTime = thisAccessedTime;
        this.maxInactiveInterval = maxInactiveInterval;
    }

    public String getInternalId() {
        return internalId;
    }

    public String getId() {
        Router router = (config == null) ? null : config.getRouter();
        // With a router the public id is the internal id augmented by it; without config or router
        // both ids are the same.
        return (router == null) ? internalId : router.augment(internalId);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    public long getThisAccessedTime() {
        return thisAccessedTime;
    }

    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    public void setMaxInactiveInterval(int interval) {
        maxInactiveInterval = interval;
        // Marks the session changed without raising dataVersion, unlike setNeedUpdate(true).
        needUpdate = true;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
        // Every true call raises the version, so two calls in a row add two; false leaves the
        // version as it is.
        if (needUpdate)
            increaseDataVersion();
    }

    public boolean getAccess() {
        return getAccess;
    }

    public void setGetAccess(boolean getAccess) {
        this.getAccess = getAccess;
    }

    public void setNewStatus(boolean isNew) {
        this.isNew = isNew;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int newVersion) {
        dataVersion = newVersion;
    }

    public int increaseDataVersion() {
        return ++dataVersion;
    }

    public boolean isExpired() {
        // Measured from thisAccessedTime: with an interval of 1800 s the session expires once more
        // than 1,800,000 ms passed, not at exactly 1,800,000; an invalidated session is expired
        // whatever the times.
        return !valid || (maxInactiveInterval >= 0
                && System.currentTimeMillis() - thisAccessedTime > maxInactiveInterval * 1000L);
    }

    public boolean validate() {
        return !isExpired();
    }

    public void destroy() {
        // After destroy, activateSession returns false and writeContent throws, since no
        // serialized form is left and the session is invalid.
        valid = false;
        byteSession = null;
    }

    protected boolean isValid() {
        return valid;
    }

    public void backupSessions() {
        setNeedUpdate(true);
    }

    public ReentrantLock getWriteLock() {
        return writeLock;
    }

    public int getConcurrentAccessCount() {
        // One holder plus two queued threads gives 3; getQueueLength is an estimate, so the count
        // can lag.
        return (writeLock.isLocked() ? 1 : 0) + writeLock.getQueueLength();
    }

    public SessionListener getPostCreationListenerSupport() {
        return config == null ? null : config.getPostCreationListenerSupport();
    }

    public SessionListener getPreDestructionListenerSupport() {
        return config == null ? null : config.getPreDestructionListenerSupport();
    }

    public SessionActivationListener getPostActivationListenerSupport() {
        return config == null ? null : config.getPostActivationListenerSupport();
    }

    public SessionActivationListener getPrePassivationListenerSupport() {
        return config == null ? null : config.getPrePassivationListenerSupport();
    }

    // ---------------------------------------------------------------- serialized form

    public ByteArraySession getByteSession() {
        return byteSession;
    }

    /**
     * Takes the id, times and version of the serialized session; its content stays serialized
     * until activateSession.
     */
    public void setByteSession(ByteArraySession byteSession) {
        this.byteSession = byteSession;
        // Passing null only leaves the serialized state; id, times and version keep their values.
        if (byteSession != null) {
            internalId = byteSession.getInternalId();
            initialize(byteSession.getCreationTime(), byteSession.getLastAccessedTime(),
                    byteSession.getThisAccessedTime(), byteSession.getMaxInactiveInterval());
            dataVersion = byteSession.getDataVersion();
        }
    }

    public void readSession(byte[] record) throws Exception {
        ByteArraySessionImpl read = new ByteArraySessionImpl();
        read.readSession(record);
        setByteSession(read);
    }

    /**
     * Restores the content of a session that is still serialized.
     *
     * @return true when the session was serialized and is now active, false when it already was
     * @throws IllegalStateException when the session expired meanwhile
     */
    public boolean activateSession() throws Exception {
        // The volatile field is read once so a concurrent destroy cannot null it between the
        // checks below.
        ByteArraySession serialized = byteSession;
        if (serialized == null)
            return false;
        // The record's own expiry is checked as well, so an expired record is never turned back
        // into content.
        if (!valid || serialized.isExpired())
            throw new IllegalStateException("the session " + internalId + " is expired");
        byte[] data = serialized.getBytesData();
        // Null or empty bytes skip the read, leaving the subclass content as constructed, yet the
        // session still counts as activated.
        if (data != null && data.length > 0)
            internalReadContent(new SessionByteArrayInputStream(data));
        // From here on writeContent goes through internalWriteContent.
        byteSession = null;
        return true;
    }

    /**
     * Writes the serialized content; a session that is still serialized writes its stored bytes.
     */
    public void writeContent(OutputStream out) throws Exception {
        if (!valid)
            throw new IllegalStateException("the session " + internalId + " is invalidated");
        ByteArraySession serialized = byteSession;
        if (serialized != null) {
            // The stored bytes are written unchanged; null bytes write nothing.
            byte[] data = serialized.getBytesData();
            if (data != null)
                out.write(data);
            return;
        }
        internalWriteContent(out);
    }

    /**
     * Writes the whole session as one ByteArraySession record.
     */
    public void writeSession(OutputStream out) throws Exception {
        ByteArraySession serialized = byteSession;
        if (serialized == null) {
            // An active session serializes its content into a buffer and wraps it with the current
            // id, times and version; the new record is not kept, so the session stays active.
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            writeContent(content);
            serialized = new ByteArraySessionImpl();
            serialized.initialize(internalId);
            serialized.initialize(creationTime, lastAccessedTime, thisAccessedTime, maxInactiveInterval, dataVersion);
            serialized.setBytesData(content.toByteArray());
        }
        // A serialized session writes the record as it was set, so times changed on this object
        // since then are not in it.
        serialized.writeSession(out);
    }

    /**
     * True when nobody uses the session and it was not accessed for longer than passivationTO
     * milliseconds.
     */
    public boolean checkPassivation(long currentTime, long passivationTO) {
        // With passivationTO 60000, a session idle for 60,001 ms with no holder or waiter
        // qualifies; any thread holding or queued on the lock prevents it.
        return getConcurrentAccessCount() == 0 && currentTime - thisAccessedTime > passivationTO;
    }

    protected abstract void internalWriteContent(OutputStream out) throws IOException;

    /**
     * @return the number of bytes read
     */
    protected abstract int internalReadContent(SessionByteArrayInputStream in) throws Exception;

    public String toString() {
        return getClass().getName() + "[" + internalId + "]";
    }
}
