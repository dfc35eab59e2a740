/*
 * storage is opened once, in the constructor, under the path BackupManager derives from the
 * config. When there is no path, or the file cannot be opened, storage stays null and every method
 * falls back: storing keeps all sessions in memory, lookups find nothing, and counts are zero.
 * Otherwise each call goes to the FileDB, which does its own locking. IO failures on load or purge
 * are logged and treated like a missing session.
 */
package jeus.sessionmanager.distributed;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.DistributableSession;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

/**
 * The file a distributed web session manager passivates its own idle sessions to, when its config
 * uses one.
 */
public class WebSessionPassivationManager {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

    private FileDB storage;
    private String name;

    public WebSessionPassivationManager(DistributedManagerConfig config) {
        String path = BackupManager.getFileDBPath(config);
        if (path == null)
            return;
        name = config.getSessionManagerName();
        // An empty or null manager name falls back to the server name, which also names the .fdb
        // files.
        if (name == null || name.length() == 0)
            name = config.getServerName();
        try {
            storage = new FileDB(path, name, config);
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Session3._37000_LEVEL))
                logger.log(JeusMessage_Session3._37000_LEVEL, JeusMessage_Session3._37000, path + name, e);
        }
    }

    public void recover() {
        if (storage != null)
            storage.recover();
    }

    public void destroy() {
        if (storage != null)
            storage.destroy();
    }

    /**
     * Stores the sessions and returns those that could not be stored (all of them without a
     * file), so that the caller keeps them in memory.
     */
    public Map<String, DistributableSession> storeSessions(Map<String, DistributableSession> passivations) {
        if (storage == null)
            return passivations;
        // The caller's map is left as it is; serializeNstoreSessions takes the stored sessions out
        // of this copy.
        HashMap pending = new HashMap(passivations);
        int passes = 0;
        // The loop is capped at WRITE_LOCK_CRITICAL_COUNT passes: with a cap of 3, anything still
        // pending after the third pass is returned to the caller.
        while (!pending.isEmpty() && passes < BackupManager.WRITE_LOCK_CRITICAL_COUNT) {
            BackupManager.serializeNstoreSessions(pending, null, storage);
            passes++;
        }
        return pending;
    }

    /**
     * @param migrate true to take the session out of the file
     */
    public ByteArraySession getLocalStorageSession(String internalId, boolean migrate) {
        if (storage == null)
            return null;
        try {
            // With migrate, the entry leaves the table and its record becomes a hole; a read error
            // is reported like an absent session.
            return storage.load(internalId, migrate);
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Session3._37001_LEVEL))
                logger.log(JeusMessage_Session3._37001_LEVEL, JeusMessage_Session3._37001, e);
            return null;
        }
    }

    public Set getLocalStorageSessionKeys() {
        return storage == null ? new HashSet() : storage.getSessionKeys();
    }

    public void removeSession(String internalId) {
        if (storage == null)
            return;
        try {
            // An id the file does not hold is not an error; purge just returns false.
            storage.purge(internalId);
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Session3._39001_LEVEL))
                logger.log(JeusMessage_Session3._39001_LEVEL, JeusMessage_Session3._39001,
                        new String[] { name, internalId }, e);
        }
    }

    /**
     * Destroys, through the manager, the passivated sessions that expired.
     */
    public void scavenge(DistributedWebSessionManager manager) {
        if (storage == null)
            return;
        // The expired keys come as a copied list, so invalidations that purge entries do not
        // disturb this iteration.
        Iterator i = storage.getExpiredSessions().iterator();
        while (i.hasNext())
            manager.invalidatePassviatedSession((String) i.next());
    }

    public int getPassivatedSessionsCount() {
        return storage == null ? 0 : storage.size();
    }

    public long getPassivatedSessionsFileSize() {
        // Without a file this is 0; with a file, a read error yields -1.
        return storage == null ? 0 : storage.fileSize();
    }
}
