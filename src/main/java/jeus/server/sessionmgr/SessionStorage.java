/*
 * Keeps session byte records in an append-only RandomAccessFile, with an in-memory Hashtable
 * mapping each key to a SessionStorageEntry that holds the record's offset and length. Overwrites
 * and removals never touch the file: store appends a new copy and drops the old mapping, and each
 * dropped mapping adds one to numHole. Once holes pass both minHole and packingRate relative to
 * live entries, store calls packing, which copies the live records into the other of two files and
 * swaps it in. After clear, the table and file references are null, so the instance cannot be used
 * again.
 */
package jeus.server.sessionmgr;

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
    private File file1; // SessionStorage 를 위한 임시 파일1
    private File file2; // SessionStorage 를 위한 임시 파일2

    private int trigger; // 현재 file1 를 사용 중이면 1, 그렇지 않으면 2 를 갖는다.

    // 삭제 등으로 파일 안에 남아 더 이상 쓰이지 않는 레코드의 수.
    // packing 할 때 0 으로 돌아간다.
    private int numHole = 0;

    private long removalTO;
    private float packingRate = 0.5f;
    private int minHole = 1000; // minimum hole count to packing
    private Object sync = new Object();

    private final static String fs = System.getProperty("file.separator");
    private final static char fsc = fs.charAt(0);

    public SessionStorage(String fileDBPath, String fileDBName, long vTO, int iniCap) throws SessionServerException {
        this.fileDBPath = fileDBPath;
        this.fileDBName = fileDBName;
        this.removalTO = vTO;

        makeDBFile();
        table = new Hashtable(iniCap);
    }

    private void makeDBFile() throws SessionServerException {
        try {
            String fileName = fileDBPath + File.separator + fileDBName + "1" + ".fdb";
            file1 = new File(fileName);

            String parent = file1.getParent();
            if (parent != null) {
                File dir = new File(parent);
                dir.mkdirs();
            }

            fileName = fileDBPath + File.separator + fileDBName + "2" + ".fdb";
            file2 = new File(fileName);
            // Both file names are fixed here, but only file1 is opened; file2 is first opened by
            // packing.
            trigger = 1;
            DBfile = new RandomAccessFile(file1, "rw");
        } catch (IOException ex) {
            throw new SessionServerException("Fail to make SessionStorage", ex);
        }
    }

    public int getSessionSize() {
        return table.size();
    }

    public void setPackingRate(float rate) {
        packingRate = rate;
    }

    public float getPackingRate() {
        return packingRate;
    }

    public void setMinHole(int num) {
        minHole = num;
    }

    public int getMinHole() {
        return minHole;
    }

    public int size() {
        return table.size();
    }

    /**
     * Returns the current write position, which is the end of the appended data because load seeks
     * back after reading, or -1 if the pointer cannot be read.
     */
    public long fileSize() {
        long size = -1;
        try {
            size = DBfile.getFilePointer() /* Byte */;
        } catch (IOException ex) {
            /* Don't care */
        }

        return size;
    }

    @SuppressWarnings("unchecked")
    public synchronized Hashtable getEntries() {
        // Hashtable.clone is shallow, so callers get their own map to iterate while the
        // SessionStorageEntry objects stay shared.
        return (Hashtable) table.clone();
    }


    public synchronized void store(Object key, byte[] obj) throws SessionServerException {
        try {
            // Example with the defaults: 1200 holes and 2000 live entries give 0.6 >= 0.5, and
            // 1200 > 1000, so the file is packed before writing. With no live entries the float
            // division yields Infinity, so packing still runs once numHole exceeds minHole.
            if (numHole > minHole && ((float) numHole / table.size()) >= packingRate) {
                packing();
            }

            // 우선 저장된 것이 있으면 그것을 지운다. (logical delete)
            if (table.containsKey(key)) {
                if (remove(key) == false) {
                    Logger.log("Session information is not found for ID " + key, 3);
                }
            }

            // The pointer is at the end of the written data here, because load restores it after
            // reading and packing leaves the new file positioned after its last copied record, so
            // the record is appended.
            long filePointer = DBfile.getFilePointer();
            DBfile.write(obj);

            SessionStorageEntry entry = new SessionStorageEntry(filePointer, obj.length);
            table.put(key, entry);
        } catch (Throwable ex) {
            throw new SessionServerException("Fail to store session", ex);
        }
    }

    public synchronized byte[] load(Object key) throws SessionServerException {
        return load(key, false);
    }

    public synchronized byte[] load(Object key, boolean vRemove) throws SessionServerException {
        try {
            SessionStorageEntry entry = (SessionStorageEntry) table.get(key);
            if (entry == null) {
                throw new SessionServerException("Session information is not found for ID " + key);
            }

            // The mapping is dropped before reading, but the bytes stay in the file until the next
            // packing, so the read below still finds them.
            if (vRemove) {
                table.remove(key);
                numHole++;
            }

            byte[] obj = new byte[(int) entry.length];
            long originalPointer = DBfile.getFilePointer();
            DBfile.seek(entry.startAdd);
            DBfile.read(obj);

            // Restores the append position; without it the next store would write over the records
            // that follow this one.
            DBfile.seek(originalPointer);

            return obj;
        } catch (SessionServerException se) {
            throw se;
        } catch (Throwable ex) {
            throw new SessionServerException("Fail to load session", ex);
        }
    }

    public synchronized boolean remove(Object key) {
        SessionStorageEntry entry = null;
        // Only the mapping is removed and the bytes remain as a hole; an absent key returns false
        // and leaves numHole unchanged.
        entry = (SessionStorageEntry) table.remove(key);

        if (entry == null) {
            return false;
        }

        numHole++;
        return true;
    }

    public void removeSession() {
        try {
            // A removalTO of -1 turns expiry off, and only the constructor can set it, because
            // setRemovalTO ignores negative values.
            if (removalTO == -1) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            // The whole scan is not synchronized; the monitor is held only around each single
            // removal, and every key is cast to Entry to read its lastAccessTime. Example: with
            // removalTO 60000, a key last accessed 61000 ms before currentTime is removed and
            // counted as a hole.
            Enumeration entries = table.keys();
            while (entries.hasMoreElements()) {
                Entry entry = (Entry) entries.nextElement();
                boolean isRemove = false;

                synchronized (sync) {
                    isRemove = (currentTime - entry.lastAccessTime) > removalTO;
                }
                if (isRemove) {
                    synchronized (this) {
                        table.remove(entry);
                        numHole++;
                    }
                }
            }
        } catch (Throwable ex) {
            Logger.log("[SessionStorage] a problem in removeSession()", ex, 3);
        }
    }

    private void packing() throws IOException {
        RandomAccessFile newDBfile;
        // trigger picks the file that is not in use as the target.
        if (trigger == 1) {
            newDBfile = new RandomAccessFile(file2, "rw");
        } else {
            newDBfile = new RandomAccessFile(file1, "rw");
        }

        // New offsets are applied only after every record is copied; on an I/O error the new file
        // is closed and the old file stays live with its pointer back at the end.
        Hashtable newAdds = new Hashtable();
        long endAdd = DBfile.getFilePointer();
        try {
            Enumeration e = table.elements();
            while (e.hasMoreElements()) {
                SessionStorageEntry entry = (SessionStorageEntry) e.nextElement();

                byte[] buffer = new byte[(int) entry.length];
                DBfile.seek(entry.startAdd);
                DBfile.read(buffer);

                // Offsets are keyed by the SessionStorageEntry object itself, which does not
                // override equals or hashCode, so each live record gets its own slot.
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
        for (Enumeration e = newAdds.keys(); e.hasMoreElements();) {
            SessionStorageEntry entry = (SessionStorageEntry) e.nextElement();
            entry.startAdd = ((Long) newAdds.get(entry)).longValue();
        }

        // The old file is emptied before closing, so the next packing, which reopens it in "rw"
        // mode as its target, starts from an empty file.
        DBfile.setLength(0L);
        DBfile.close();

        DBfile = newDBfile;

        if (trigger == 1) {
            trigger = 2;
        } else {
            trigger = 1;
        }

        // Only live records were copied, so no holes remain.
        this.numHole = 0;
    }

    public synchronized void clear() {
        fileDBPath = null;
        fileDBName = null;
        table.clear();
        table = null;

        try {
            DBfile.close();
        } catch (Throwable ex) {
            /* Don't care */
        }

        file1.delete();
        file1 = null;
        file2.delete();
        file2 = null;
    }

    public void setRemovalTO(int i) {
        // Negative values are ignored, so this setter cannot turn expiry off; sync orders the
        // write against the check in removeSession.
        if (i < 0) {
            return;
        }

        synchronized (sync) {
            removalTO = i;
        }
    }

    /**
     * Gives one record's place in the current file: startAdd is its byte offset and is rewritten
     * by packing, and length is its size in bytes, which load casts to int.
     */
    public static class SessionStorageEntry {
        public long startAdd;
        public long length;

        public SessionStorageEntry(long add, long len) {
            startAdd = add;
            length = len;
        }
    }
}
