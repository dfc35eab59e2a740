package jeus.sessionmanager.session;

/**
 * This interface is for the data whose version needed to be managed.
 */
public interface VersionedData {
    /**
     * New data starts at Integer.MIN_VALUE, the lowest possible version.
     */
    int INIT_VERSION = Integer.MIN_VALUE;

    int getDataVersion();

    void setDataVersion(int newVersion);

    int increaseDataVersion();
}
