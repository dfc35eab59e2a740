/*
 * Keeps per-key statistics records as byte arrays in memory and writes them to the .fdb
 * random-access file on flush. Each record holds a 4-byte key length, the key bytes, and three
 * 8-byte longs: hits, errors and a time sum. fpTable maps each key to a StorageEntry with its file
 * offset and length, where offset -1 means the record has not been written yet; logDataTable holds
 * records that are waiting to be written. Callers store a new key, update an existing one
 * (checkKey tells which case applies), and call flush to persist the pending records, which
 * empties logDataTable.
 */
package jeus.utility.loganalyzer.common;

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
     * @param _fileDBPath
     * @param _fileDBName
     * @throws LogAnalyzerException
     */
    public FileStorage(String _fileDBPath, String _fileDBName) throws LogAnalyzerException {
        super();
        this.fileDBPath = _fileDBPath;
        this.fileDBName = _fileDBName;
        fpTable = new HashMap();
        logDataTable = new HashMap();
        try {
            // makeDBFile opens the file with its pointer at the end, so new records are appended
            // after any existing content.
            makeDBFile();
        } catch (LogAnalyzerException e) {
            throw e;
        }
    }

    @Override
    void initializeHeaderInfo() {
        totalLen = 0;
        // totalLen is built from these values only to presize the output buffer; the bytes
        // actually stored always follow the layout written by writeData.
        KEY_SIZE = 4;
        BODY_SIZE = 28; 
    }
    
    public void store(String idx, long hits, long errors, long times) throws LogAnalyzerException {
        try {
            // getBytes uses the platform default charset, and the record stores the length of
            // these bytes.
            byte[] key = idx.getBytes();

            totalLen = KEY_SIZE + key.length + BODY_SIZE;
            byte[] content = new byte[totalLen];
            // Example: key "ab" gives a record of 4 + 2 + 24 = 30 bytes, and the entry records
            // this real length.
            content = writeData(totalLen, key, hits, errors, times);
            logDataTable.put(idx, content);
            // Offset -1 marks the record as unplaced so that flush appends it; storing an existing
            // key replaces both its pending record and its entry.
            entry = new StorageEntry(-1, content.length);
            fpTable.put(idx, entry);
        } catch (IOException e) {
            throw new LogAnalyzerException(5500, "fail to save log statistics information", e);
        }
    }
    
    public HashMap getFPTable(){
        return fpTable;
    }
    public HashMap getDataTable(){
        return logDataTable;
    }
    
    public RandomAccessFile getDBfile() {
        return DBfile;
    }
    
    public String getFileDir() {
        return fileDBPath;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public boolean checkKey(String idx){
        if (fpTable.containsKey(idx)){
            return true;
        }else{
            return false;
        }
    }
    
    public long getTotalHits() {
        return totalHits;
    }
    
    public void update(String idx, long error, long avgTime) throws LogAnalyzerException {
        try {
            // The key must have been stored before, otherwise entry is null and the next line
            // throws a NullPointerException.
            entry = (StorageEntry)fpTable.get(idx);
            byte[] content = new byte[(int)entry.length];
            // A pending in-memory record is updated directly; otherwise the record is read back
            // from the file at its offset.
            if (logDataTable.containsKey(idx)){
                content = (byte[])logDataTable.get(idx);
                logDataTable.put(idx, readData(entry.length, content, error, avgTime));
            }else{
                // Saving and restoring the pointer keeps it at the append position that flush uses
                // for new records.
                long originalPointer = DBfile.getFilePointer();
                DBfile.seek(entry.startAdd);
                DBfile.read(content);
                logDataTable.put(idx, readData(entry.length, content, error, avgTime));
                DBfile.seek(originalPointer);
                DBfile.getFD().sync();
            }
        } catch (IOException e) {
            throw new LogAnalyzerException(5500, "fail to update log statistics information", e);
        }   
    }
    
    private byte[] readData(long entryLen, byte[] content, long error, long avgTime) throws IOException {
            try {
                long hitsSize = 0;
                long errorsSize = 0;
                long timeAvgSize;
                byte[] key;
            
                ByteArrayInputStream bis = new ByteArrayInputStream(content);
                DataInputStream dis = new DataInputStream(bis);
                
                int keyLen = dis.readInt();
                key = new byte[keyLen];
                dis.readFully(key);
                
                /*
                 *  STRUCTURE OF DATA AFTER THE KEY:
                 *  "HITS (8)" "ERRORS (8)" "TIME SUM (8)". 
                 */
                hitsSize = dis.readLong();
                errorsSize = dis.readLong();
                timeAvgSize = dis.readLong();
                
                // Each update counts as one more hit and adds the given error count and time;
                // example: (3, 1, 120) with error 0 and time 40 becomes (4, 1, 160).
                hitsSize ++;
                errorsSize += error;
                timeAvgSize += avgTime;
                
                content = writeData(entryLen, key, hitsSize, errorsSize, timeAvgSize);
            } catch (IOException e) {       
                throw e;
            }
            return content;
        }
    
    private byte[] writeData(long entryLen, byte[] key, long hitsSize, long errorsSize, long timeAvgSize) throws IOException{
        try{
            // totalHits grows on every record encoding, both from store and from each update.
            totalHits++;
            // The size argument only sets the initial capacity; the returned array is exactly as
            // long as the bytes written.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int)entryLen);  
            DataOutputStream dout = new DataOutputStream(bos);
            
            // WRITE KEY
            dout.writeInt(key.length);
            dout.write(key, 0, key.length);
            //WRITE DATA
            dout.writeLong(hitsSize);
            dout.writeLong(errorsSize);
            dout.writeLong(timeAvgSize);
            
            return bos.toByteArray();
        }catch (IOException e){     
            throw e;
        }
    }

    public void flush() throws LogAnalyzerException {
        try {
            String key = null;
    
            Set keySet = logDataTable.keySet();
            Iterator keyList = keySet.iterator();
            long pos = 0;
            long originalPointer;
            
            while(keyList.hasNext()){
                originalPointer = DBfile.getFilePointer();
                key = (String)keyList.next();
                StorageEntry entry = (StorageEntry)fpTable.get(key);
                byte[] value = new byte[(int)entry.length];
                value = (byte[])logDataTable.get(key);
                
                // A new record is written at the current pointer, which is the append position,
                // and the write moves the pointer past it so the next new record follows.
                if (entry.startAdd == -1){
                    pos = DBfile.getFilePointer();
                    entry.startAdd = pos;
                    DBfile.seek(pos);
                    DBfile.write(value);
                    DBfile.getFD().sync();
                }else{
                    // update data.
                    pos = entry.startAdd;
                    DBfile.seek(pos);
                    DBfile.write(value);
                    DBfile.seek(originalPointer);
                    DBfile.getFD().sync();
                }
                
                fpTable.put(key, entry);
            }
            // Once the pending table is cleared, a later update for these keys reads them back
            // from the file.
            logDataTable.clear();  
        } catch (IOException e) {
            throw new LogAnalyzerException(5500, "fail to store .fdb file", e);
        }
    }
}
