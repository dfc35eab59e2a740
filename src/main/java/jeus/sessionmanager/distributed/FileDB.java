package jeus.sessionmanager.distributed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.sessionmanager.util.SessionManagerUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

/**
 * Passivated sessions of one manager, kept as ByteArraySession records appended to one of two
 * files, <name>_1.fdb and <name>_2.fdb. A table maps each session id to its record. A removed
 * record is marked (its status int set to -1) and stays as a hole until the file is packed: the
 * live records are copied to the other file, which becomes the current one. recover() rebuilds the
 * table from the current file after a restart.
 */
public class FileDB {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;
    private static final int INVALID_SESSION = ByteArraySessionImpl.INVALID;
    private static final int DEFAULT_MIN_HOLE = 100;
    private static final float DEFAULT_PACKING_RATE = 0.5f;

    private final Hashtable table = new Hashtable();
    private final File file1;
    private final File file2;
    private File current;
    private RandomAccessFile dbFile;
    private int numHole;
    private final int minHole;
    private final float packingRate;

    public FileDB(String path, String name, FileDBConfig config) throws IOException {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs() && logger.isLoggable(JeusMessage_Session3._37025_LEVEL))
            logger.log(JeusMessage_Session3._37025_LEVEL, JeusMessage_Session3._37025, path);
        file1 = new File(dir, name + "_1.fdb");
        file2 = new File(dir, name + "_2.fdb");
        // after packing only one of the two files holds records
        current = (file1.length() == 0 && file2.length() > 0) ? file2 : file1;
        dbFile = new RandomAccessFile(current, "rw");
        dbFile.seek(dbFile.length());

        int hole = config.getFileMinHole();
        minHole = hole < 0 ? DEFAULT_MIN_HOLE : hole;
        float rate = config.getFilePackingRate();
        packingRate = rate < 0 ? DEFAULT_PACKING_RATE : rate;
    }

    /**
     * Registers the valid records of the current file, a later record of an id replacing an
     * earlier one, and counts the rest as holes.
     */
    public synchronized void recover() {
        try {
            long end = dbFile.length();
            long pos = 0;
            while (end - pos >= 8) {
                dbFile.seek(pos);
                int length = dbFile.readInt();
                if (length < 8 || length > end - pos)
                    break;
                int status = dbFile.readInt();
                if (status == INVALID_SESSION) {
                    numHole++;
                } else {
                    byte[] record = new byte[length];
                    dbFile.seek(pos);
                    dbFile.readFully(record);
                    ByteArraySessionImpl session = new ByteArraySessionImpl();
                    session.readSession(record);
                    FileDBEntry entry = new FileDBEntry(session.getInternalId(), pos, length);
                    entry.setTimeout(session.getMaxInactiveInterval());
                    entry.setLastAccessedTime(session.getThisAccessedTime());
                    FileDBEntry old = (FileDBEntry) table.put(entry.key, entry);
                    if (old != null)
                        markHole(old);
                }
                pos += length;
            }
            // anything after the last whole record is cut off, so appends start clean
            dbFile.setLength(pos);
            dbFile.seek(pos);
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Session3._37001_LEVEL))
                logger.log(JeusMessage_Session3._37001_LEVEL, JeusMessage_Session3._37001, e);
        }
    }

    /**
     * Closes the file; its records stay for recover().
     */
    public synchronized void destroy() {
        table.clear();
        try {
            dbFile.close();
        } catch (IOException e) {
        }
    }

    /**
     * @param migrate true to take the session out of the file, false to leave it there
     * @return the session, or null when the file does not hold it
     */
    public ByteArraySession load(String id, boolean migrate) throws IOException {
        byte[] record;
        synchronized (this) {
            FileDBEntry entry = (FileDBEntry) (migrate ? table.remove(id) : table.get(id));
            if (entry == null)
                return null;
            record = read(entry);
            if (migrate)
                markHole(entry);
        }
        ByteArraySession session = new ByteArraySessionImpl();
        session.readSession(record);
        return session;
    }

    public synchronized boolean purge(String id) throws IOException {
        FileDBEntry entry = (FileDBEntry) table.remove(id);
        if (entry == null)
            return false;
        markHole(entry);
        return true;
    }

    public void storeEntry(FileDBEntry entry, byte[] buffer, int length) throws IOException {
        storeEntries(Collections.singletonList(entry), buffer, length);
    }

    /**
     * Appends the first length bytes of buffer, which hold the records the entries locate
     * (their startAdd relative to the buffer), and registers the entries.
     */
    public synchronized void storeEntries(List entries, byte[] buffer, int length) throws IOException {
        if (entries == null || entries.isEmpty())
            return;
        packing();
        long base = dbFile.length();
        dbFile.seek(base);
        dbFile.write(buffer, 0, length);
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            FileDBEntry entry = (FileDBEntry) i.next();
            purge(entry.key);
            if (entry.length >= 0) {
                entry.startAdd += base;
                table.put(entry.key, entry);
            } else {
                // written as expired: the record is not registered
                numHole++;
                if (logger.isLoggable(JeusMessage_Session3._37085_LEVEL))
                    logger.log(JeusMessage_Session3._37085_LEVEL, JeusMessage_Session3._37085, entry.key);
            }
        }
    }

    public synchronized List getExpiredSessions() {
        List expired = new ArrayList();
        Iterator i = table.values().iterator();
        while (i.hasNext()) {
            FileDBEntry entry = (FileDBEntry) i.next();
            if (!entry.isValid())
                expired.add(entry.key);
        }
        return expired;
    }

    public synchronized Set getSessionKeys() {
        return new HashSet(table.keySet());
    }

    public int size() {
        return table.size();
    }

    public synchronized long fileSize() {
        try {
            return dbFile.length();
        } catch (IOException e) {
            return -1;
        }
    }

    private byte[] read(FileDBEntry entry) throws IOException {
        byte[] record = new byte[SessionManagerUtil.safeCasting(entry.length)];
        dbFile.seek(entry.startAdd);
        dbFile.readFully(record);
        return record;
    }

    private void markHole(FileDBEntry entry) throws IOException {
        dbFile.seek(entry.startAdd + 4);
        dbFile.writeInt(INVALID_SESSION);
        numHole++;
    }

    /**
     * Copies the live records to the other file once the holes exceed minHole and their share of
     * the live records reaches the packing rate.
     */
    private void packing() throws IOException {
        if (numHole <= minHole || (table.size() > 0 && (float) numHole / table.size() < packingRate))
            return;
        File target = (current == file1) ? file2 : file1;
        RandomAccessFile newFile = new RandomAccessFile(target, "rw");
        long[] offsets = new long[table.size()];
        try {
            newFile.setLength(0);
            Iterator i = table.values().iterator();
            for (int n = 0; i.hasNext(); n++) {
                FileDBEntry entry = (FileDBEntry) i.next();
                byte[] record = read(entry);
                offsets[n] = newFile.getFilePointer();
                newFile.write(record);
            }
        } catch (IOException e) {
            try {
                newFile.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        dbFile.setLength(0);
        dbFile.close();
        dbFile = newFile;
        current = target;
        numHole = 0;
        Iterator j = table.values().iterator();
        for (int n = 0; j.hasNext(); n++)
            ((FileDBEntry) j.next()).startAdd = offsets[n];
    }
}
