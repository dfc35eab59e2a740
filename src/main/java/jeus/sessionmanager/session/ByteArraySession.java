package jeus.sessionmanager.session;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A session in serialized form, as it is stored in a file or kept as another server's backup:
 * its id, times and version, and the serialized content. writeSession writes it as one record
 * that starts with the record's length and a status int (0 valid, -1 removed), so records can
 * follow one another in a file or a packet body.
 */
public interface ByteArraySession extends VersionedData {
    void initialize(String internalId);

    void initialize(long creationTime, long lastAccessedTime, long thisAccessedTime, int maxInactiveInterval,
            int dataVersion);

    String getInternalId();

    long getCreationTime();

    long getLastAccessedTime();

    long getThisAccessedTime();

    int getMaxInactiveInterval();

    boolean isExpired();

    byte[] getBytesData();

    void setBytesData(byte[] data);

    void writeSession(OutputStream out) throws IOException;

    void readSession(byte[] record) throws IOException;

    /**
     * Reads the record that starts at offset and returns its length.
     */
    int readSession(byte[] buffer, int offset) throws IOException;
}
