/*
 * Abstract base for file-backed key stores. The constructor records the path and name and calls
 * initializeHeaderInfo, where subclasses set the record sizes, create the two tables and open the
 * file through makeDBFile. Subclasses implement store, update and flush over fpTable, logDataTable
 * and DBfile. clear releases all of them and closes the file.
 */
package jeus.loganalyzer.pattern;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;

import jeus.loganalyzer.common.StorageEntry;

public abstract class PatternStorage implements Serializable {
	
	protected String fileDBPath  ;
	protected String fileDBName  ;
	protected String fileDir     ;
	protected String fileName    ;
	
	// key = idx, value = StorageEntry
	protected HashMap fpTable 			 ;
	// key = idx, value = log
	protected HashMap logDataTable		 ;
	
	/**
	 * Being transient, the open file is not serialized, so a deserialized instance has DBfile
	 * null.
	 */
	protected transient RandomAccessFile DBfile ;
	/**
	 * entry is scratch state reused by the subclass store and update, not data kept per key.
	 */
	protected StorageEntry       entry        ;	
	File file1 ;
	
	protected int totalLen             ;
	protected int KEY_SIZE             ;
	protected int BODY_SIZE            ;
	
	protected long totalHits     = 0 ;
	protected long totalTime     = 0 ;

	/**
	 * initializeHeaderInfo runs before any subclass constructor body or field initializer, so
	 * overrides must not rely on subclass state.
	 */
	public PatternStorage(String _fileDBPath, String _fileDBName) {	
		
		 fileDBPath      = _fileDBPath ;
		 fileDBName      = _fileDBName ;
	
		 initializeHeaderInfo() ;	
	}
	
	public abstract void initializeHeaderInfo() ;
	
	protected void makeDBFile() throws IOException {
		
		 try {
		 	 	// The file path is fileDBPath, a separator, fileDBName and ".fdb": path "logs" and
		 	 	// name "uri" give logs/uri.fdb.
		 	 	fileName = new StringBuffer().append(fileDBName).append(".fdb").toString() ;
				fileDir  = new StringBuffer().append(fileDBPath).append(File.separator).append(fileName).toString() ;
		
				file1    = new File(fileDir) ;
				if(file1.getParent() != null) new File(file1.getParent()).mkdirs() ;
		
		 		DBfile =  new RandomAccessFile(file1,"rw") ;
		 		// Mode "rw" keeps existing contents, and the seek leaves the pointer at the end so
		 		// new records are appended after them.
		 		DBfile.seek(DBfile.length()) ;
		 } catch (java.io.IOException e) {
		 	throw e ;
		 }
	}
	
	public abstract boolean isDigist() ;
	
	public abstract void store (String idx, long l) throws IOException ;
	
	public abstract void update(String idx, long l) throws IOException ;

	public abstract void flush() throws IOException ;

	public HashMap getFPTable() {	
		return fpTable ;
	}
	
	public HashMap getDataTable() {
		return logDataTable ;
	}
	
	public RandomAccessFile getDBfile(){
		return DBfile	;
	}
	
	/**
	 * Returns the directory fileDBPath, not the full file path held in fileDir.
	 */
	public String getFileDir(){
		return fileDBPath ;
	}
	
	public String getFileName(){
		return fileName ;
	}
	
	/**
	 * A key stays present once stored, whether flushed or still buffered, because flush never
	 * removes fpTable entries.
	 */
	public boolean checkKey(String idx) {

		if (fpTable.containsKey(idx)) {
			return true;
		}else{
			return false ;
		}
	}
	
	public long getTotalHits(){
		return totalHits ;
	}
	public long getTotalTime() {
		return totalTime ;
	}

	public String getFileDBName() {
		return fileDBName;
	}

	public void setFileDBName(String fileDBName) {
		this.fileDBName = fileDBName;
	}

	public String getFileDBPath() {
		return fileDBPath;
	}

	public void setFileDBPath(String fileDBPath) {
		this.fileDBPath = fileDBPath;
	}
	
	/**
	 * Locks on this instance. Afterwards the tables are null, so store, update, flush and checkKey
	 * throw a NullPointerException. Any Throwable from close is wrapped in an Exception.
	 */
	public void clear()
    throws Exception {

	Object sync = this;
	synchronized (sync) {
	    if (fpTable != null) {
		fpTable.clear();
	    }
	    if (logDataTable != null) {
		logDataTable.clear();
	    }

	    fileDBPath = null;
	    fileDBName = null;
	    fpTable = null;
	    logDataTable = null;
	    entry = null;

	    try {
		if (DBfile != null) {
		    DBfile.close();
		}
	    }
	    catch (Throwable ex) {
		throw new Exception("fail to clear()", ex);
	    }

	    file1 = null;
	}
	}
	
}
