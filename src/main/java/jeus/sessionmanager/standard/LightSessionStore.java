package jeus.sessionmanager.standard;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.FileDBConfig;
import jeus.sessionmanager.distributed.FileDBEntry;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.sessionmanager.util.SessionManagerUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

/**
 * Keeps session records in one of two alternating files, <name>_1.fdb and <name>_2.fdb. The table
 * maps each live key to its record's position and length. A removed record stays in the file as a
 * hole until packing copies the live records to the other file.
 */
public class LightSessionStore {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;
    private static final int INVALID_SESSION = -1;

    private String fileDBPath;

    private String fileDBName;

    // replaced by a Hashtable in the constructor
    private Map table = new ConcurrentHashMap();

    private RandomAccessFile DBfile;

    private File file1;

    private File file2;

    /**
     * Counts records marked invalid since the last packing. It is reset to 0 when the files
     * switch.
     */
    private int numHole = 0;

    /**
     * Starts at 0, so the first packing writes into file1. After that it alternates: 1 packs into
     * file2, 2 packs into file1.
     */
    private int trigger;

    private Set sessionKeys;

    private FileDBConfig dbConfig;

    public static final int CAPACITY = 1000;

    public static final int MIN_HOLE = 100;

    public static final long PACKING_RATE = 0;

    public LightSessionStore(String dbName, FileDBConfig dbConfig) throws IOException {
        fileDBName = dbName;
        this.dbConfig = dbConfig;
        table = new Hashtable();
        initFileDbPath();
        makeDBFile();
    }

    /*
     * query SessionStore file path from the FileDBConfig
     */
    private void initFileDbPath() {
        fileDBPath = dbConfig.getFilePath();

        // check whether given directory is valid
        File pathTester = new File(fileDBPath);
        if (!pathTester.exists()) {
            // A directory that cannot be created, or a path that is a plain file, is only logged.
            // Construction still goes on.
            if(!pathTester.mkdirs() && logger.isLoggable(JeusMessage_Session3._37025_LEVEL))
                logger.log(JeusMessage_Session3._37025_LEVEL, JeusMessage_Session3._37025, fileDBPath);
        } else if (pathTester.isFile() && logger.isLoggable(JeusMessage_Session3._37026_LEVEL))
            logger.log(JeusMessage_Session3._37026_LEVEL, JeusMessage_Session3._37026, fileDBPath);
    }

    private void makeDBFile() {
        try {
            String fileName = fileDBPath + File.separator + fileDBName + "_1"
                    + ".fdb";
            file1 = new File(fileName);

            fileName = fileDBPath + File.separator + fileDBName + "_2"
                    + ".fdb";
            file2 = new File(fileName);
            DBfile = new RandomAccessFile(file2, "rw");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * destroy
     */
    public void destroy() {
        if (table != null)
            table.clear();

        if (DBfile != null) {
            try {
                DBfile.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Load the Session instance from the Store and mark its record as a hole.
     *
     * @param id
     * a session identifier
     * @return Session
     * being reloaded, or null if none is stored
     */
    public ByteArraySession load(String id) throws IOException {
        byte[] obj = null;
        synchronized (this) {
            if(null == id || 0 == id.length())
               return null;
            FileDBEntry entry = (FileDBEntry) table.get(id);
            if(null == entry)
               return null;
            obj = new byte[SessionManagerUtil.safeCasting(entry.length)];
            // The current pointer is the append position used by storeEntries, so the seeks below
            // are undone at the end.
            long orignalPointer = DBfile.getFilePointer();
            DBfile.seek(entry.startAdd);
            DBfile.readFully(obj);
            table.remove(id);
            // The int at offset 4 of a record is its validity mark. Writing -1 turns the record
            // into a hole without moving any other data.
            DBfile.seek(entry.startAdd + 4);
            DBfile.writeInt(INVALID_SESSION);
            numHole++;
            DBfile.seek(orignalPointer);
        }
            // Deserialization runs outside the lock. By then the record is already out of the
            // table and marked in the file.
            ByteArraySession fileDBSession = new ByteArraySessionImpl();
        try {
            fileDBSession.readSession(obj);
        } catch (Exception e) {
            // Any other exception is rethrown as an IOException carrying only its message.
            if (e instanceof IOException)
                throw (IOException) e;
            throw new IOException(e.getMessage());
        }
        return fileDBSession;
    }

    /**
     * purge
     *
     * @param internalId SessionID
     * @return true if purge is done
     */
    public synchronized boolean purge(String internalId) throws IOException {
        // An unknown or already removed key returns false and adds no hole.
        FileDBEntry entry = (FileDBEntry) table.remove(internalId);
        if (entry == null)
            return false;
        else {
            numHole++;
            long filePointer = DBfile.getFilePointer();
            DBfile.seek(entry.startAdd + 4);
            DBfile.writeInt(INVALID_SESSION);
            DBfile.seek(filePointer);
            return true;
        }
    }

    /**
     * Write the given bytes at the current file position and register the entries
     *
     * @param entries entries whose start addresses are relative to byteArrays
     * @param byteArrays the serialized data
     * @param writeLength number of bytes to write
     */
    public synchronized void storeEntries(List entries, byte[] byteArrays,
            int writeLength) throws IOException {
        // Packing runs first because it may replace DBfile. The pointer taken next must belong to
        // the file actually written.
        packing();
        long filePointer = DBfile.getFilePointer();
        DBfile.write(byteArrays, 0, writeLength);

        Iterator i = entries.iterator();
        while (i.hasNext()) {
            FileDBEntry entry = (FileDBEntry) i.next();
            // Any older record for the same key becomes a hole before the new one is registered.
            // Purge restores the pointer, so later appends are not disturbed.
            purge(entry.key);
            if (entry.length >= 0) {
                // Converts the batch-relative offset to an absolute one. An entry at 120 in a
                // batch written at 5000 gets startAdd 5120.
                entry.startAdd += filePointer;
                table.put(entry.key, entry);
            } else {
                // A negative length is not registered, although its bytes were already written and
                // any older record was purged.
                if(logger.isLoggable(JeusMessage_Session3._37085_LEVEL))
                    logger.log(JeusMessage_Session3._37085_LEVEL, JeusMessage_Session3._37085, entry.key);
            }
        }
    }

    /**
     * If numHole is greater than MIN_HOLE and the ratio of holes to sessions
     * is not below PACKING_RATE, the live entries are copied to the other DB
     * file, which then becomes the current one.
     */
    public synchronized void packing() throws IOException {
        int minHole = MIN_HOLE;
        float packingRate = PACKING_RATE;

        // With PACKING_RATE at 0, the ratio test never stops packing, so it runs once holes exceed
        // 100, e.g. at the 101st. An empty table gives a float division by zero, which yields
        // Infinity rather than an exception.
        if(numHole <= minHole || (float) numHole / table.size() < packingRate)
            return;

        // put all files into newFile
        RandomAccessFile newDBfile;
        // "rw" does not truncate the file. The target is empty only because the previous packing
        // cleared it with setLength(0) below.
        if (trigger == 1) {
            newDBfile = new RandomAccessFile(file2, "rw");
        } else {
            newDBfile = new RandomAccessFile(file1, "rw");
        }

        long[] offsets = new long[table.size()];
        long filePointer = DBfile.getFilePointer();
        try {
            Iterator i = table.values().iterator();
            for (int n = 0; i.hasNext(); n++) {
                FileDBEntry entry = (FileDBEntry) i.next();
                byte[] buffer = new byte[SessionManagerUtil.safeCasting(entry.length)];
                DBfile.seek(entry.startAdd);
                DBfile.readFully(buffer);
                // Only live entries are copied, so the holes are dropped. After the loop the new
                // file's pointer sits at its end, ready for the next append.
                offsets[n] = newDBfile.getFilePointer();
                newDBfile.write(buffer);
            }
        } catch (IOException e) {
            try {
                newDBfile.close();
                DBfile.seek(filePointer);
            } catch (IOException ignored) {
            }
            throw e;
        }

        //remove all contents of the targeted file.
        DBfile.setLength(0);
        DBfile.close();
        
        DBfile = newDBfile;
        if (trigger == 1)
            trigger = 2;
        else
            trigger = 1;
        numHole = 0;
        // The entries move to the new file only once it is the current one.
        Iterator j = table.values().iterator();
        for (int n = 0; j.hasNext(); n++)
            ((FileDBEntry) j.next()).startAdd = offsets[n];
    }

    /**
     * @return number of stored sessions
     */
    public int size() {
        return table.size();
    }

    public long fileSize() {
        long size = -1;
        try {
            // Every method that seeks restores the pointer, so it marks the end of the appended
            // data. Returns -1 if it cannot be read.
            size = DBfile.getFilePointer();
        } catch (IOException ex) {
        }
        return size;
    }

    public List getExpiredSessions() {
        LinkedList list = new LinkedList();
        // The cast depends on the table being a Hashtable.
        Enumeration e = ((Hashtable) table).elements();
        FileDBEntry entry = null;
        while (e.hasMoreElements()) {
            entry = (FileDBEntry) e.nextElement();
            if (!entry.isValid()) {
                list.add(entry.key);
            }
        }
        return list;
    }

    /*
     * loads session from file DB without marking its record as a hole
     */
    public synchronized byte[] load(FileDBEntry entry) throws IOException {
        // Unlike load(String), this leaves the record live and in the table.
        byte[] obj = new byte[SessionManagerUtil.safeCasting(entry.length)];
        long orignalPointer = DBfile.getFilePointer();
        DBfile.seek(entry.startAdd);
        DBfile.readFully(obj);
        DBfile.seek(orignalPointer);
        return obj;
    }

    public Set getSessionKeys() {
        if (table != null) {
            // Returns a view backed by the table, not a copy.
            return table.keySet();
        } else {
            return new HashSet();
        }
    }
}
