package jeus.ejb.container.filedb;

/**
 * A store of passivated stateful session beans, keyed by session key: a file of this server
 * (LocalFileDB) or the session manager of another (RemoteFileDB).
 */
public interface FileDB {
    long size();

    void store(long key, Object obj) throws FileDBException;

    /** Returns and removes the object stored under key. */
    Object load(long key) throws FileDBException;

    void remove(long key) throws FileDBException;

    void clear();
}
