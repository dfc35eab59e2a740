package jeus.loganalyzer.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;

import jeus.loganalyzer.util.LogAnalyzerException;

/**
 * This class is operated the user key information by using RandomAccessFile.
 * It saves data to file by the key (user constraint information).
 */
public abstract class FileStorageBase implements Serializable {
    protected String fileDBPath;
    protected String fileDBName;
    protected String fileDir;
    protected String fileName;
    protected HashMap fpTable;      //<keyName,StorageEntry>
    protected HashMap logDataTable; //<keyName,byte[]> byte stream
    /**
     * Not serialized, so a deserialized instance has a null DBfile.
     */
    protected transient RandomAccessFile DBfile;
    protected StorageEntry entry;
    File file1;
    protected int totalLen;         //total length of one entry
    protected int KEY_SIZE;
    protected int BODY_SIZE;
    protected long totalHits;

    /**
     * Initializes an empty FileStorage object.
     */
    public FileStorageBase() {
        // This runs before the subclass constructor body, so the sizes are set before makeDBFile
        // opens the file.
        initializeHeaderInfo();
    }

    /* initialize header position info */
    abstract void initializeHeaderInfo();

    protected void makeDBFile() throws LogAnalyzerException {
        try {
            // For fileDBPath "/logs" and fileDBName "access", this gives "/logs/access.fdb" on a
            // '/' separator system.
            fileName = fileDBName + ".fdb";
            fileDir = fileDBPath + File.separator + fileName;
            file1 = new File(fileDir);
            if (file1.getParent() != null) {
                new File(file1.getParent()).mkdirs();
            }

            DBfile = new RandomAccessFile(file1, "rw");
            // "rw" keeps any existing content. Seeking to the end makes flush append new records
            // after it; records already in the file are not entered in fpTable.
            DBfile.seek(DBfile.length());
        } catch (IOException e) {
            // Reported with error code 5500.
            throw new LogAnalyzerException(5500, "fail to create .fdb file", e);
        }
    }

    //This methods stores the input parameters (idx, hits, errors, times) into the table.
    abstract void store(String idx, long hits, long errors, long times) throws IOException;

    /*
    * This methods updates the data information using key.
    * It has values which have to be saved in a RandomAccessFile.
    */
    abstract void update(String idx, long error, long avgTime) throws IOException;

    /**
     * This method clears the entire records.
     * This methods frees all resources used by internal collections.
     */
    public void clear() throws Exception {
        Object sync = this;
        synchronized (sync) {
            if (fpTable != null)
                fpTable.clear();

            if (logDataTable != null)
                logDataTable.clear();

            // The tables are nulled, so store, update and flush throw NullPointerException
            // afterwards; the instance cannot be reused.
            fileDBPath = null;
            fileDBName = null;
            fpTable = null;
            logDataTable = null;
            entry = null;

            try {
                if (DBfile != null)
                    DBfile.close();
            } catch (Throwable ex) {
                throw new Exception("fail to clear()", ex);
            }
            file1 = null;
        }
    }
}
