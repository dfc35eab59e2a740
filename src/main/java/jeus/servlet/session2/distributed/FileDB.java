package jeus.servlet.session2.distributed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;

import jeus.servlet.session.p2p.FileDBEntry;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.FileDbType;

/**
 * Append-only file of session records (the layout SCHttpSession.serialize writes), with an index
 * from session id to the byte range of its live record. A record replaced or removed is marked
 * dead on disk by writing -1 into its id length; once the dead records pass the configured
 * min-hole and packing-rate, the live records are copied into a fresh file.
 */
final class FileDB {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session.distributed");

    private static final int INVALID_SESSION = -1;

    private final FileDbType desc;
    private final File file;
    private final Hashtable table = new Hashtable();
    private RandomAccessFile dbFile;
    private int numHole = 0;

    /**
     * The file is path/fname.fdb. The sessions are read back by the container that loads them,
     * whether they were synchronized or not.
     */
    FileDB(SCSessionContainer container, String path, String fname, FileDbType desc, boolean sessionSync) throws IOException {
        this.desc = desc;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, fname + ".fdb");
        dbFile = new RandomAccessFile(file, "rw");
        dbFile.seek(dbFile.length());
    }

    int size() {
        return table.size();
    }

    /** The end of the data, where the next records are appended; -1 if it cannot be read. */
    synchronized long fileSize() {
        try {
            return dbFile.getFilePointer();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Loads a stored session; with migrate its record is removed, as the session moves to memory
     * for good.
     */
    SCHttpSession load(String id, SCSessionContainer sc, boolean migrate) throws IOException {
        byte[] buf;
        synchronized (this) {
            FileDBEntry entry = (FileDBEntry) table.get(id);
            if (entry == null) {
                return null;
            }
            buf = read(entry);
            if (migrate) {
                purge(id);
            }
        }
        SCHttpSession s = new SCHttpSession(sc, buf, 0);
        return s.isValid() ? s : null;
    }

    private byte[] read(FileDBEntry entry) throws IOException {
        byte[] buf = new byte[(int) entry.length];
        long end = dbFile.getFilePointer();
        dbFile.seek(entry.startAdd);
        dbFile.readFully(buf);
        dbFile.seek(end);
        return buf;
    }

    /**
     * Appends the first jbaos.getCount() bytes; the entries give each record's offset relative to
     * the buffer, and a negative length for a session that was invalid (whose older record is only
     * dropped).
     */
    synchronized void store(ArrayList entries, JSVByteArrayOutputStream jbaos) throws IOException {
        store(entries, jbaos.getByteArray(), jbaos.getCount());
    }

    synchronized void store(ArrayList entries, byte[] buf, int len) throws IOException {
        long base = dbFile.getFilePointer();
        dbFile.write(buf, 0, len);
        for (Iterator it = entries.iterator(); it.hasNext();) {
            FileDBEntry entry = (FileDBEntry) it.next();
            purge(entry.key);
            if (entry.length >= 0) {
                entry.startAdd += base;
                table.put(entry.key, entry);
            } else {
                // the record holds the id alone: dead from the start
                numHole++;
            }
        }
        pack();
    }

    synchronized boolean remove(String id) {
        try {
            return purge(id);
        } catch (IOException e) {
            return false;
        }
    }

    synchronized void remove(ArrayList ids) {
        for (Iterator it = ids.iterator(); it.hasNext();) {
            remove((String) it.next());
        }
    }

    private boolean purge(String id) throws IOException {
        FileDBEntry entry = (FileDBEntry) table.remove(id);
        if (entry == null) {
            return false;
        }
        numHole++;
        long end = dbFile.getFilePointer();
        dbFile.seek(entry.startAdd + 4);
        dbFile.writeInt(INVALID_SESSION);
        dbFile.seek(end);
        return true;
    }

    private void pack() throws IOException {
        int minHole = desc.isSetMinHole() ? desc.getMinHole() : 1000;
        float rate = desc.isSetPackingRate() ? desc.getPackingRate() : 0.5f;
        if (numHole <= minHole || (float) numHole / (numHole + table.size()) < rate) {
            return;
        }
        File packed = new File(file.getPath() + ".pack");
        RandomAccessFile out = new RandomAccessFile(packed, "rw");
        long[] offsets = new long[table.size()];
        try {
            out.setLength(0);
            Iterator it = table.values().iterator();
            for (int n = 0; it.hasNext(); n++) {
                byte[] buf = read((FileDBEntry) it.next());
                offsets[n] = out.getFilePointer();
                out.write(buf);
            }
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException e2) {
            }
            packed.delete();
            throw e;
        }
        out.close();
        dbFile.close();
        if (!file.delete() || !packed.renameTo(file)) {
            throw new IOException("cannot replace " + file + " with " + packed);
        }
        Iterator it = table.values().iterator();
        for (int n = 0; it.hasNext(); n++) {
            ((FileDBEntry) it.next()).startAdd = offsets[n];
        }
        dbFile = new RandomAccessFile(file, "rw");
        dbFile.seek(dbFile.length());
        numHole = 0;
    }

    /**
     * Rebuilds the index from the file at startup. Dead records and sessions timed out since
     * their last access are skipped; a broken file is emptied.
     */
    synchronized void recover() {
        try {
            long length = dbFile.length();
            long ptr = 0;
            while (ptr < length) {
                dbFile.seek(ptr);
                int total = dbFile.readInt();
                int idlen = dbFile.readInt();
                if (total < 8 || ptr + total > length) {
                    throw new IOException("broken record at " + ptr + " of " + file);
                }
                if (idlen > 0 && total >= 8 + idlen + 24) {
                    byte[] id = new byte[idlen];
                    dbFile.readFully(id);
                    dbFile.readInt();
                    long access = dbFile.readLong();
                    dbFile.readLong();
                    int interval = dbFile.readInt();
                    String key = new String(id);
                    if (interval >= 0 && (System.currentTimeMillis() - access) / 1000 > interval) {
                        numHole++;
                    } else if (table.put(key, new FileDBEntry(key, ptr, total)) != null) {
                        numHole++;
                    }
                } else {
                    numHole++;
                }
                ptr += total;
            }
            dbFile.seek(length);
        } catch (IOException e) {
            table.clear();
            numHole = 0;
            boolean emptied = false;
            try {
                dbFile.setLength(0);
                dbFile.seek(0);
                emptied = true;
            } catch (IOException e2) {
                logger.log(Level.WARNING, "the session file " + file + " cannot be emptied", e2);
                try {
                    dbFile.seek(dbFile.length());
                } catch (IOException e3) {
                }
            }
            logger.log(Level.WARNING, "the session file " + file + " is broken" + (emptied ? " and emptied" : ""), e);
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "sessions recovered from " + file + " : " + table.size());
        }
    }
}
