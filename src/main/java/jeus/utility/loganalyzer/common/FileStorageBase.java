/*
 * Holds the state shared by the statistics stores: the path parts, the key-to-entry and
 * pending-record tables, and the open random-access file. The constructor calls the subclass's
 * initializeHeaderInfo, makeDBFile opens or creates the file, and clear releases everything.
 */
package jeus.utility.loganalyzer.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;

import jeus.util.JeusProperties;

public abstract class FileStorageBase implements Serializable {
    protected String fileDBPath;
    protected String fileDBName;
    protected String fileDir;
    protected String fileName;
    
    protected HashMap fpTable;
    protected HashMap logDataTable;
    
    /**
     * Transient, so a deserialized instance has no open file.
     */
    protected transient RandomAccessFile DBfile;
    protected StorageEntry entry;
    
    File file1;
    
    protected int totalLen;
    protected int KEY_SIZE;
    protected int BODY_SIZE;
    protected long totalHits;  
    
    
    String jeushome= JeusProperties.JEUS_HOME;
    
    public FileStorageBase(){
        // The subclass override runs here, before the subclass constructor body, so it must not
        // depend on fields that the subclass constructor sets.
        initializeHeaderInfo();
    }
    
    abstract void initializeHeaderInfo();
    /**
     * @throws LogAnalyzerException
     */
    protected void makeDBFile() throws LogAnalyzerException {
        try{
            fileName = new StringBuffer().append(fileDBName).append(".fdb").toString();
            // Example: fileDBPath "stat" and fileDBName "web" give JEUS_HOME/stat/web.fdb.
            fileDir = new StringBuffer().append(jeushome).append(File.separator).append(fileDBPath).append(File.separator).append(fileName).toString();
            file1 = new File(fileDir);
            // Missing parent directories are created; the result of mkdirs is not checked, so a
            // failure shows up when the file is opened.
            if(file1.getParent() != null) new File(file1.getParent()).mkdirs();
            
            DBfile = new RandomAccessFile(file1, "rw");
            // Moving to the end keeps existing records intact and makes that end the append
            // position for new ones.
            DBfile.seek(DBfile.length());
        }catch(IOException e){      
            throw new LogAnalyzerException(5500, "fail to create .fdb file", e);
        }
    }
    
    abstract void store(String idx, long hits, long errors, long times) throws LogAnalyzerException;
    
    abstract void update(String idx, long error, long avgTime) throws LogAnalyzerException;
    
    /**
     * @throws LogAnalyzerException
     */
    public void clear() throws LogAnalyzerException {
        // After clear, the tables and names are null, so store, update and flush can no longer be
        // used on this instance.
        Object sync = this;
        synchronized (sync){
            if (fpTable != null)
                fpTable.clear();
            if (logDataTable != null)
                logDataTable.clear();
            
            this.fileDBPath = null;
            this.fileDBName = null;
            this.fpTable = null;
            this.logDataTable = null;
            this.entry = null;
            try {
                if (DBfile != null)
                    DBfile.close();
            } catch (Throwable ex) {
                throw new LogAnalyzerException(5500, "fail to clear()", ex);
            }
            file1 = null;
        }
    }   

}
