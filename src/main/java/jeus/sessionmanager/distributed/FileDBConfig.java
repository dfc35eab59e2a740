package jeus.sessionmanager.distributed;

/**
 * Settings of the file a session manager passivates sessions to.
 */
public interface FileDBConfig {
    /**
     * Whether sessions are passivated to a file at all.
     */
    boolean useFile();

    String getFilePath();

    /**
     * Removed records, as a share of the live ones, from which the file is packed.
     */
    float getFilePackingRate();

    /**
     * Removed records below which the file is never packed.
     */
    int getFileMinHole();

    /**
     * Idle milliseconds after which a session is passivated.
     */
    long getPassivationTimeout();

    void setPassivationTimeout(long passivationTimeout);
}
