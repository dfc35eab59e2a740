/*
 * Base for append-only record files. Subclasses set the header layout in initializeHeaderInfo and
 * rebuild the in-memory table from an existing file in restore. makeDBFile opens the main .lfs
 * file, falling back to the backup file, and leaves the pointer at the end for appends. packing
 * copies every entry in table into the backup file and swaps it in as the main file, then resets
 * numHole. All file-level state, including numHole and the packing thresholds, lives in
 * package-private fields shared with subclasses.
 */
package jeus.jms.server.persistent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSServer;

public abstract class FileStorageBase {

  String             fileDBPath;
  String             fileDBName;
  String             backupfileDBName;
  Hashtable          table;
  RandomAccessFile   DBfile;
  File               file1;
  File               file2;
  int                numHole=0;
  float              packingRate=0.5f;
  int                minHole=1000;
  Object             sync = new Object();

  final static String  fs = System.getProperty("file.separator");
  final static char   fsc = fs.charAt(0);

  final static byte STATE_VALID = 1;
  final static byte STATE_REMOVE = 2;
  
  int HEADER_SIZE;
  int HEADER_STATE_POS;
  int HEADER_KEY_POS;  
  int MAGIC_NUMBER;
  int colNumber;
  
  /**
   * Read once when the class loads; it switches on packing and routing log output here and in
   * FileStorageDManager.
   */
  static final boolean DEBUG = ThreadPool.getBooleanParamValue("jeus.jms.FileStorageDebug", false);

  abstract void initializeHeaderInfo();

  public FileStorageBase() throws IOException {
    // Called from the base constructor, so it runs before any subclass field initializers.
    initializeHeaderInfo();
  }

  void setPackingRate(float rate) {
    packingRate = rate;
  }

  void setMinHole(int num) {
    minHole = num;
  }

  void makeDBFile()  throws IOException {
    String fileName = fileDBPath + File.separator + fileDBName + ".lfs";

    file1 = new File(fileName);

    boolean restored = false;
    // Creates missing parent directories before the file is opened.
    if(file1.getParent() != null)
      new File(file1.getParent()).mkdirs();
    if(file1.exists()) {
      JMSServer.log("[JMS] FileStorageBase "+fileName+" exists, so restore");
      restored = restore(file1);
     }

    backupfileDBName = fileDBPath + File.separator + fileDBName + "-backup" + ".lfs";

    file2 = new File(backupfileDBName);

    if(file2.getParent() != null)
      new  File(file1.getParent()).mkdirs();
    // The backup is tried only if the main file did not restore. On success it replaces the main
    // file; if the rename fails, the two File references are swapped so file1 still names the
    // restored data.
    if(!restored && file2.exists()) {
      JMSServer.log("[JMS] FileStorageBase "+backupfileDBName+" exists, so restore");
      if(restore(file2)) {
        file1.delete();
        if(!file2.renameTo(file1)) {
          File restoredFile = file2;
          file2 = file1;
          file1 = restoredFile;
        }
      }
    }

    DBfile = new RandomAccessFile(file1, "rw");
    // Starts at the end of the file so new records are appended after existing ones.
    DBfile.seek(DBfile.length());
  }

  abstract boolean restore(File file);


  // copies the live entries into the backup file, then swaps it in as the main file
  void packing() throws IOException {
    if(DEBUG) {
      System.out.println("Starting packing "+fileDBName);
    }
    RandomAccessFile newDBfile = new RandomAccessFile(file2, "rw");
    long prevFilePointer;
    long prevLength;
    try {
    newDBfile.setLength(0);

    // Flushes the main file to disk before its records are copied.
    DBfile.getFD().sync();

    Enumeration e = table.elements();

    while(e.hasMoreElements()) {
      FileStorageEntry entry = (FileStorageEntry) e.nextElement();
      // Each record is copied as HEADER_SIZE header bytes plus entry.length data bytes. Its
      // startAdd is rewritten to the new offset so the table matches the packed file.
      byte[] buffer = new byte[(int)entry.length + HEADER_SIZE];
      DBfile.seek(entry.startAdd);
      DBfile.read(buffer);
      entry.startAdd = newDBfile.getFilePointer();
      newDBfile.write(buffer);
    }

    newDBfile.getFD().sync();

    prevFilePointer = newDBfile.getFilePointer();
    prevLength = newDBfile.length();
    } finally {
    newDBfile.close();
    }
    DBfile.close();

    file1.delete();
    // If the rename fails, the references are swapped so file1 is the packed file and the old main
    // file becomes the next backup target.
    if(!file2.renameTo(file1)) {
      File packedFile = file2;
      file2 = file1;
      file1 = packedFile;
    }

    new StringBuffer().append(fileDBPath).append(File.separator).append(fileDBName).append(".lfs").toString();
    DBfile = new RandomAccessFile(file1, "rw");
    // The reopened file is positioned at the end of the copied data; a pointer or length mismatch
    // is only logged.
    DBfile.seek(prevFilePointer);
    if( DBfile.getFilePointer() != prevFilePointer ) {
      JMSServer.log("[JMS] FileStorageBase internal packing error "+
                    "prevFilePointer:"+prevFilePointer+", "+
                    "DBfile.getFilePointer():"+DBfile.getFilePointer());
    }
    if( DBfile.length() != prevLength ) {
      JMSServer.log("[JMS] FileStorageBase internal packing error "+
                    "prevFilePointer:"+prevLength+", "+
                    "DBfile.getFilePointer():"+DBfile.length());
    }

    // The packed file contains only entries from the table, so the hole count starts again at
    // zero.
    numHole=0;

  }

  public void clear() {
    // Done under the sync lock. A close failure is logged, and then all paths and the table are
    // nulled, so the object cannot be used again.
    synchronized(sync) {
      try {
        DBfile.close();
      } catch (Throwable ex) {
        JMSServer.log("[FileStroageBase] Unknown exception while closing db file"
        + ", fileDBPath:" + fileDBPath 
        + ", fileDBName:" + fileDBName, ex);
      }
      
      fileDBPath = null;
      fileDBName = null;
  
      table.clear();
      table = null;

      file1 = null;
      file2 = null;
    }
  }
}
