/*
 * Keeps the serialized session copies that another server sends here as its backup. Each copy
 * lives in a ConcurrentHashMap keyed by internal id, and optionally in a FileDB file once it is
 * passivated. backup() parses incoming records into the map, getSession() looks in memory and then
 * in the file, and scavenge() and passivate() are run on a schedule by the manager to drop expired
 * copies and move idle ones to disk. Whenever a copy is newer in memory or is destroyed, its file
 * record is purged, so at most one live copy per id is meant to exist.
 */
package jeus.sessionmanager.distributed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

/**
 * The copies of other servers' sessions that this server keeps, still serialized: in memory, and
 * passivated to a file of their own when they are not used for the passivation timeout.
 */
public class BackupStore {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

    /**
     * Internal id to ByteArraySession; the concurrent map lets scavenge and passivate iterate
     * while backups arrive.
     */
    private final Map sessions = new ConcurrentHashMap();
    /**
     * Stays null when the config gives no file path or the file cannot be opened; every method
     * checks for null and then works from memory alone.
     */
    private FileDB storage;

    public BackupStore(SCAddress localId, DistributedManagerConfig config) {
        String path = BackupManager.getFileDBPath(config);
        if (path != null) {
            // The file is named after this server's manager, e.g. a manager "web1" gets
            // "web1_backup" under the path.
            String name = localId.getSmName() + "_backup";
            try {
                storage = new FileDB(path, name, config);
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_Session3._37000_LEVEL))
                    logger.log(JeusMessage_Session3._37000_LEVEL, JeusMessage_Session3._37000, path + name, e);
            }
        }
    }

    public void recover() {
        if (storage != null)
            storage.recover();
    }

    public void destroy() {
        sessions.clear();
        // The in-memory copies go first; the file's own teardown is left to FileDB.
        if (storage != null)
            storage.destroy();
    }

    /**
     * Keeps the sessionCount session records of body, sent by targetServer; a newer copy replaces
     * an older one.
     */
    public void backup(int sessionCount, byte[] body, String targetServer) {
        // The records lie end to end in body: each readSession returns how many bytes it consumed,
        // which moves offset to the start of the next record.
        int offset = 0;
        for (int i = 0; i < sessionCount; i++) {
            ByteArraySessionImpl session = new ByteArraySessionImpl();
            try {
                offset += session.readSession(body, offset);
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_Session3._39201_LEVEL))
                    logger.log(JeusMessage_Session3._39201_LEVEL, JeusMessage_Session3._39201,
                            new String[] { "backup", String.valueOf(i), targetServer });
                // A broken record stops the loop; the records read before it are kept, the rest of
                // the body is dropped.
                return;
            }
            sessions.put(session.getInternalId(), session);
            // The copy just stored supersedes any passivated one, so the file record for the same
            // id is removed.
            purge(session.getInternalId());
        }
    }

    /**
     * @param migrate true to take the copy out of the store
     */
    public ByteArraySession getSession(String internalId, boolean migrate) {
        // With migrate the copy is removed from memory, so a second lookup of the same id finds it
        // no more.
        ByteArraySession session = (ByteArraySession) (migrate ? sessions.remove(internalId) : sessions.get(internalId));
        if (session == null && storage != null) {
            try {
                session = storage.load(internalId, migrate);
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_Session3._37001_LEVEL))
                    logger.log(JeusMessage_Session3._37001_LEVEL, JeusMessage_Session3._37001, e);
            }
        }
        return session;
    }

    /**
     * Drops the copy from memory and from the file alike.
     */
    public void destroy(String internalId) {
        sessions.remove(internalId);
        purge(internalId);
    }

    /**
     * Drops the copies whose sessions expired.
     */
    public void scavenge() {
        Iterator i = sessions.values().iterator();
        while (i.hasNext()) {
            // Removal through the iterator is allowed on the concurrent map's value view.
            if (((ByteArraySession) i.next()).isExpired())
                i.remove();
        }
        if (storage != null) {
            Iterator expired = storage.getExpiredSessions().iterator();
            while (expired.hasNext())
                purge((String) expired.next());
        }
    }

    /**
     * Moves to the file the copies not accessed for passivationTO milliseconds, or all of them.
     * Without a file, or with a timeout of 0 or less and not all, nothing moves.
     */
    public void passivate(boolean all, long passivationTO) {
        // Example: with a timeout of 0 and all false nothing moves; with all true every copy moves
        // whatever the timeout.
        if (storage == null || (!all && passivationTO <= 0))
            return;
        long now = System.currentTimeMillis();
        // The buffer is reset before use and cleared in the finally block, so it starts empty and
        // keeps none of the written bytes.
        SessionByteArrayOutputStream out = (SessionByteArrayOutputStream) Constants.BACKUP_OUTPUT_STREAM.get();
        out.reset();
        List entries = new ArrayList();
        List ids = new ArrayList();
        try {
            Iterator i = sessions.values().iterator();
            while (i.hasNext()) {
                ByteArraySession session = (ByteArraySession) i.next();
                // Example: with a timeout of 600000 ms, a copy accessed 300000 ms ago stays in
                // memory; one accessed 700000 ms ago is written.
                if (!all && now - session.getThisAccessedTime() <= passivationTO)
                    continue;
                int start = out.getCount();
                session.writeSession(out);
                // Each entry records where its bytes begin in the shared buffer and how long they
                // are, e.g. a first record of 120 bytes gives (0, 120) and a second of 80 bytes
                // gives (120, 80).
                FileDBEntry entry = new FileDBEntry(session.getInternalId(), start, out.getCount() - start);
                entry.setTimeout(session.getMaxInactiveInterval());
                entry.setLastAccessedTime(session.getThisAccessedTime());
                entries.add(entry);
                ids.add(session);
            }
            // All chosen copies go to the file in one call; if it throws, none is removed from
            // memory.
            storage.storeEntries(entries, out.getByteArray(), out.getCount());
            for (int k = 0; k < ids.size(); k++) {
                ByteArraySession stored = (ByteArraySession) ids.get(k);
                // Two-argument remove succeeds only if the map still holds this very object; if a
                // newer copy arrived or the id was destroyed meanwhile, the just-written file
                // record is stale and is purged.
                if (!sessions.remove(stored.getInternalId(), stored))
                    purge(stored.getInternalId());
            }
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Session3._37006_LEVEL))
                logger.log(JeusMessage_Session3._37006_LEVEL, JeusMessage_Session3._37006, e);
        } finally {
            out.clear();
        }
    }

    public int getInMemorySessionsCount() {
        return sessions.size();
    }

    public int getPassivatedSessionsCount() {
        // Zero when there is no file.
        return storage == null ? 0 : storage.size();
    }

    public long getPassivatedSessionsFileSize() {
        return storage == null ? 0 : storage.fileSize();
    }

    /**
     * A failed purge is only logged; the caller carries on.
     */
    private void purge(String internalId) {
        if (storage == null)
            return;
        try {
            storage.purge(internalId);
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Session3._39001_LEVEL))
                logger.log(JeusMessage_Session3._39001_LEVEL, JeusMessage_Session3._39001,
                        new String[] { "backup", internalId }, e);
        }
    }
}
