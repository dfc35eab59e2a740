/*
 * Append-only file store for serialized sessions. store writes the bytes at the file pointer and
 * records the offset and length in a table keyed by session key. load and remove drop the table
 * entry and leave its bytes behind as a hole, and overwriting a key does the same. Once holes
 * exceed minHole and the ratio of holes to entries reaches packingRate, packing copies the live
 * records into the other of two files and switches to it. The instance monitor serializes store,
 * load, remove, clear and the swap, while sync guards removalTO against removeSession.
 */
package jeus.server.session;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.util.Logger;

public class SessionStorage {
    private String fileDBPath;
    private String fileDBName;
    private Hashtable table;
    private RandomAccessFile DBfile;
    private File file1;
    private File file2;
    /**
     * 1 means file1 is the live file; 2 means file2 is.
     */
    private int trigger;
    /**
     * Counts dead records, not bytes. It is reset to zero only by packing.
     */
    private int numHole = 0;
    private long removalTO;
    /**
     * Example: with 1200 holes and 2000 entries the ratio is 0.6, which is at least 0.5, so the
     * next store packs first.
     */
    private float packingRate = 0.5f; // 0 < packingRate < 1
    private int minHole = 1000;
    private Object sync = new Object();
    private static final String fs = System.getProperty("file.separator");
    private static final char fsc = fs.charAt(0);

    /**
     * creates the storage and its backing file
     * @param dbPath      storage db path
     * @param removalTO      session removal timeout - in msec
     */
    public SessionStorage(String dbPath, String dbName, long removalTO, int initCap)
            throws SessionServerException {
        this.fileDBPath = dbPath;
        this.fileDBName = dbName;
        this.removalTO = removalTO;
        makeDBFile();
        this.table = new Hashtable(initCap);
    }

    private void makeDBFile() throws SessionServerException {
        try {
            // With dbPath "/tmp" and dbName "s" on a '/'-separated system, this gives
            // "/tmp/s1.fdb", and file2 becomes "/tmp/s2.fdb".
            String fileName = fileDBPath + File.separator + fileDBName + "1"
                    + ".fdb";
            file1 = new File(fileName);
            if (file1.getParent() != null) {
                (new File(file1.getParent())).mkdirs();
            }

            fileName = fileDBPath + File.separator + fileDBName + "2" + ".fdb";
            file2 = new File(fileName);
            if (file2.getParent() != null) {
                (new File(file1.getParent())).mkdirs();
            }
            trigger = 1;

            // Only file1 is opened now; file2 is first opened by packing.
            DBfile = new RandomAccessFile(file1, "rw");
        } catch (IOException ex) {
            throw new SessionServerException(10020, ex); //Error on creating temporary file
        }
    }

    /**
     * get number of stored session
     * @return int
     */
    public int getSessionSize() {
        return table.size();
    }

    /**
     * set packing rate ( packing rate = numHole()/table.size() )
     * @param rate float packing rate (0< rate < 1)
     *
     */
    public void setPackingRate(float rate) {
        packingRate = rate;
    }

    /**
     * get packing rate
     */
    public float getPackingRate() {
        return packingRate;
    }

    /**
     * set minimum number of hole for packing
     */
    public void setMinHole(int num) {
        minHole = num;
    }

    /**
     * get minimum number of hole for packing
     */
    public int getMinHole() {
        return minHole;
    }

    /**
     * get number of stored session
     * @return int
     */
    public int size() {
        return table.size();
    }

    /**
     * get current file size
     */
    public long fileSize() {
        long size = -1;
        try {
            // The pointer marks the end of the data because load restores it after reading and
            // packing leaves it at the end of the new file. It returns -1 if the read fails.
            size = DBfile.getFilePointer();
        } catch (IOException ex) {
        }

        return size;
    }

    /**
     * store session object into storage
     * @throws SessionServerException
     */
    public synchronized void store(Object key, byte[] obj)
            throws SessionServerException {
        try {
            // Both thresholds must be met. If the table is empty while holes exceed minHole, the
            // float division gives Infinity and packing runs.
            if (numHole > minHole) {
                if ((float) numHole / table.size() >= packingRate) {
                    packing();
                }
            }

            // Overwriting a key removes the old entry first, so its old bytes count as one more
            // hole.
            if (table.containsKey(key)) {
                remove(key);
            }

            // The offset is captured before the write, because the write advances the pointer by
            // obj.length.
            long filePointer = DBfile.getFilePointer();

            DBfile.write(obj);
            SessionStorageEntry entry = new SessionStorageEntry(filePointer,
                    obj.length);
            table.put(key, entry);

        } catch (Throwable ex) {
            throw new SessionServerException(10022, ex); //Error on storing Session
        }
    }

    /**
     * load session by id
     */
    public synchronized byte[] load(Object key) throws SessionServerException {
        try {
            // Loading takes the session out of the store; its region becomes a hole at once.
            SessionStorageEntry entry = (SessionStorageEntry) table.remove(key);

            if (entry == null) {
                throw new SessionServerException(10023, key.toString());
            } else {
                numHole++;

                byte[] obj = new byte[(int) entry.length];

                // The pointer is saved and restored so the next store still appends at the end
                // instead of overwriting data in the middle of the file.
                long originalPointer = DBfile.getFilePointer();
                DBfile.seek(entry.startAdd);
                DBfile.read(obj);

                DBfile.seek(originalPointer);

                return obj;
            }

        } catch (Throwable ex) {
            throw new SessionServerException(10024, ex); //Error on loading Session
        }
    }

    /**
     * remove by session id
     * @exception SessionServerException
     */
    public synchronized void remove(Object key) throws SessionServerException {
        try {
            SessionStorageEntry entry = (SessionStorageEntry) table.remove(key);

            if (entry == null) {
                throw new SessionServerException(10023, key.toString());
            }

            numHole++;

        } catch (Throwable ex) {
            throw new SessionServerException(10025, ex);
        }
    }

    /**
     * removes sessions that were not accessed within the removal timeout
     */
    public void removeSession() {
        try {
            // A value of -1 turns expiry off. setRemovalTO ignores negative values, so only the
            // constructor can set -1.
            if (removalTO == -1)
                return;

            long currentTime = System.currentTimeMillis();
            Enumeration entries = table.keys();
            while (entries.hasMoreElements()) {
                Entry entry = (Entry) entries.nextElement();
                boolean isRemove = false;
                synchronized (sync) {
                    // Example: with removalTO 60000, a key last accessed 61000 ms before
                    // currentTime is removed.
                    isRemove = (currentTime - entry.lastAccessTime) > removalTO;
                }
                if (isRemove) {
                    synchronized (this) {
                        // Removal happens under the instance lock, and a hole is counted only if
                        // the key was still there, so a key removed at the same moment is not
                        // counted twice.
                        if (table.remove(entry) != null)
                            numHole++;
                    }
                }
            }

        } catch (Throwable ex) {
            Logger.log(10026, ex, 3);
        }
    }

    /**
     * copies the live entries into the other file and switches to it
     */
    private void packing() throws IOException {
        RandomAccessFile newDBfile;
        // The target is always the file that is not live now.
        if (trigger == 1) {
            newDBfile = new RandomAccessFile(file2, "rw");
        } else {
            newDBfile = new RandomAccessFile(file1, "rw");
        }

        // New offsets are applied only after every record is copied; on an I/O error the new file
        // is closed and the old file stays live with its pointer back at the end.
        Hashtable newAdds = new Hashtable();
        // The end of the live data is saved so that a failed copy can put the pointer back where
        // store expects it.
        long endAdd = DBfile.getFilePointer();
        try {
            Enumeration e = table.elements();
            while (e.hasMoreElements()) {
                SessionStorageEntry entry = (SessionStorageEntry) e.nextElement();
                byte[] buffer = new byte[(int) entry.length];

                DBfile.seek(entry.startAdd);
                DBfile.read(buffer);
                // Example: live entries of 100 and 50 bytes get new offsets 0 and 100, and the new
                // file's pointer ends at 150.
                newAdds.put(entry, new Long(newDBfile.getFilePointer()));
                newDBfile.write(buffer);
            }
        } catch (IOException ex) {
            try {
                newDBfile.close();
            } finally {
                DBfile.seek(endAdd);
            }
            throw ex;
        }
        // Offsets change only after every copy has succeeded, so the table never points into a
        // half-written file.
        for (Enumeration e = newAdds.keys(); e.hasMoreElements();) {
            SessionStorageEntry entry = (SessionStorageEntry) e.nextElement();
            entry.startAdd = ((Long) newAdds.get(entry)).longValue();
        }

        // The old file is truncated before it is closed, so it starts empty when it becomes the
        // target of the next packing.
        DBfile.setLength(0);
        DBfile.close();
        DBfile = newDBfile;
        if (trigger == 1) {
            trigger = 2;
        } else {
            trigger = 1;
        }
        // The new file holds only live records, so there are no holes.
        numHole = 0;
    }

    /**
     * clear
     */
    public synchronized void clear() {
        // After clear, table is null: store, load and remove fail wrapped in
        // SessionServerException, while other methods that use table throw directly.
        fileDBPath = null;
        fileDBName = null;

        table.clear();
        table = null;

        try {
            DBfile.close();
        } catch (Throwable ex) {
        }

        file1.delete();
        file1 = null;

        file2.delete();
        file2 = null;
    }

    /**
     * Negative values are ignored. The write is under sync so that removeSession's comparison
     * reads a settled value.
     */
    public void setRemovalTO(int i) {
        if (i < 0)
            return;
        synchronized (sync) {
            removalTO = i;
        }
    }

    /**
     * startAdd is the byte offset in the live file and length is the record size in bytes; packing
     * rewrites startAdd in place.
     */
    public static class SessionStorageEntry {
        public long startAdd;
        public long length;

        public SessionStorageEntry(long startAdd, long length) {
            this.startAdd = startAdd;
            this.length = length;
        }

    }
}
