package jeus.sessionmanager.session;

import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A session that can be serialized, to be kept in a file or on another server, and be brought
 * back from there.
 */
public interface DistributableSession extends Session, VersionedData {
    ByteArraySession getByteSession();

    void setByteSession(ByteArraySession byteSession);

    void readSession(byte[] record) throws Exception;

    void writeSession(OutputStream out) throws Exception;

    void writeContent(OutputStream out) throws Exception;

    boolean activateSession() throws Exception;

    boolean checkPassivation(long currentTime, long passivationTO);

    void setNewStatus(boolean isNew);

    /**
     * Held while the session is serialized, and by the threads that use it.
     */
    ReentrantLock getWriteLock();

    /**
     * Whether an attribute was read since the session was last copied.
     */
    boolean getAccess();

    void setGetAccess(boolean getAccess);
}
