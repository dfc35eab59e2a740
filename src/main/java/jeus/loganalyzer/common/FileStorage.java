/*
 * Keeps per-key counters (hits, errors, summed times) as small byte records, buffered in memory
 * and written to a random-access .fdb file on flush. store creates a record with no file offset
 * yet, update adds to an existing record, and flush writes each buffered record and empties the
 * buffer. fpTable holds every key's offset and length across flushes, while logDataTable holds
 * only records not yet written. A key must be stored before it is updated. Each record is a 4-byte
 * key length, the key bytes, then three 8-byte longs.
 */
package jeus.loganalyzer.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FileStorage extends FileStorageBase {
    /**
     * Initializes an empty FileStorage object.
     */
    public FileStorage(String _fileDBPath, String _fileDBName) throws IOException {
        fileDBPath = _fileDBPath;
        fileDBName = _fileDBName;
        fpTable = new HashMap();
        logDataTable = new HashMap();
        try {
            makeDBFile();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Runs from the base constructor, before the subclass constructor body; these sizes only
     * estimate a record's length for the output buffer's initial capacity.
     */
    void initializeHeaderInfo() {
        totalLen = 0;
        KEY_SIZE = 4;    //for indexing size
        BODY_SIZE = 32;   //writeObject type length
    }

    /**
     * This methods stores the input parameters (idx, hits, errors, times) into the table.
     * It has values which have to be saved in a randomaccessfile.
     */
    public void store(String idx, long hits, long errors, long times) throws IOException {
        try {
            byte[] key = idx.getBytes();
            // The entry length below is taken from the real byte array, e.g. key "GET" gives 4 + 3
            // + 24 = 31 bytes.
            totalLen = KEY_SIZE + key.length + BODY_SIZE;

            byte[] content = writeData(totalLen, key, hits, errors, times);
            logDataTable.put(idx, content);
            // Offset -1 marks a record not yet on disk; flush replaces it with the position it is
            // written at.
            entry = new StorageEntry(-1L, content.length);
            fpTable.put(idx, entry);
        } catch(IOException e) {
            throw e;
        }
    }
    
    public HashMap getFPTable() {
        return fpTable;
    }
    
    public HashMap getDataTable() {
        return logDataTable;
    }
    
    public RandomAccessFile getDBfile() {
        return DBfile;
    }
    
    public String getFileDir() {
        return fileDBPath;
    }
    
    public String getFileName() {
        return fileDBName;
    }
    
    /**
     * fpTable is not emptied by flush, so this finds both flushed and unflushed keys.
     */
    public boolean checkKey(String idx) {
        if (fpTable.containsKey(idx)) return true;
        return false;
    }
    
    /**
     * Counts every record write, from store and update alike, not distinct keys.
     */
    public long getTotalHits() {
        return totalHits;
    }
    
   /**
    * This methods updates the data information using key.<br>
    * It has values which have to be saved in a RandomAccessFile.<br>
    */
    public void update(String idx, long error, long avgTime) throws IOException {
        try {
            entry = (StorageEntry) fpTable.get(idx);
            // A key never stored has no entry here, so the call fails.
            byte[] content = new byte[(int) entry.length];
            if (logDataTable.containsKey(idx)) {
                content = (byte[]) logDataTable.get(idx);
                logDataTable.put(idx, readData(entry.length, content, error, avgTime));
            } else {
                // The record was already flushed, so it is read back from its offset, and the file
                // pointer is restored so flush keeps appending new records at the end.
                long originalPointer = DBfile.getFilePointer();
                DBfile.seek(entry.startAdd);
                DBfile.read(content);

                logDataTable.put(idx, readData(entry.length, content, error, avgTime));
                DBfile.seek(originalPointer);   
                DBfile.getFD().sync();
            }
        } catch (IOException e) {
            throw e;
        }
    }

    private byte[] readData(long entryLen, byte[] content, long error, long avgTime) throws IOException {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(content);
            DataInputStream dis = new DataInputStream(bis);
            int keyLen = dis.readInt();

            byte[] key = new byte[keyLen];
            dis.readFully(key);

            long hitsSize = dis.readLong();
            long errorsSize = dis.readLong();
            long timeAvgSize = dis.readLong();

            // Each update counts one hit and adds to the error and time sums, e.g. hits 1, errors
            // 0, times 200 updated with (1, 300) become 2, 1, 500.
            hitsSize++;
            errorsSize += error;
            timeAvgSize += avgTime;

            // The key is unchanged, so the new record has the same length and flush can overwrite
            // it in place.
            content = writeData(entryLen, key, hitsSize, errorsSize, timeAvgSize);
        } catch (IOException e) {
            throw e;
        }

        return content;
    }

    private byte[] writeData(long entryLen, byte[] key, long hitsSize, long errorsSize, long timeAvgSize)
        throws IOException {
        try {
            totalHits++;
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) entryLen);
            DataOutputStream dout = new DataOutputStream(bos);
            dout.writeInt(key.length);             //4
            dout.write(key, 0, key.length);
            dout.writeLong(hitsSize);              //8
            dout.writeLong(errorsSize);            //8
            dout.writeLong(timeAvgSize);           //8
            return bos.toByteArray();
        } catch (IOException e) {
            throw e;
        }
    }

    public void flush() throws IOException {
        try {
            Set keySet = logDataTable.keySet();
            Iterator keyList = keySet.iterator();
            long pos = 0;
            while (keyList.hasNext()) {
                long originalPointer = DBfile.getFilePointer();
                String key = (String) keyList.next();

                StorageEntry entry = (StorageEntry) fpTable.get(key);
                byte[] value = (byte[]) logDataTable.get(key);
                // The pointer stays at the file end between appends, because makeDBFile seeks
                // there and update and the in-place branch restore it.
                if (entry.startAdd == -1L) {
                    pos = DBfile.getFilePointer();
                    entry.startAdd = pos;         //set starting address info
                    DBfile.seek(pos);
                    DBfile.write(value);
                    DBfile.getFD().sync();
                } else {
                    pos = entry.startAdd;
                    DBfile.seek(pos);
                    DBfile.write(value);
                    // Returns to the end of the file so the next new record is appended after the
                    // last one.
                    DBfile.seek(originalPointer);
                    DBfile.getFD().sync();
                }
                fpTable.put(key, entry);      //update fp table, after set offset address
            }
            // Later updates of these keys read them back from the file.
            logDataTable.clear();
        } catch (IOException e) {
            throw e;
        }
    }
}
