/*
 * Spreads two-key records over totalFileNumber FileStorageD files, normally placing each one in
 * file key1 % totalFileNumber. A renumbered key1 keeps its records in their old file, so two maps
 * hold per-key1 file overrides. replacedKeys is built from the restored files at startup, and
 * replacedKeys_current grows in replaceKey1. Single-record operations route through getFileNumber.
 * Operations and renames keyed only by key2 go to every file, because a key2 may appear anywhere.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.jms.JMSException;

import jeus.jms.server.JMSServer;

public class FileStorageDManager {
  private int                  totalFileNumber;
  private FileStorageD[]       fileDBs;
 
  /**
   * Overrides found at startup; set to null once emptied by removeKey1, after which lookups skip
   * it.
   */
  private HashMap              replacedKeys;
  private HashMap              replacedKeys_current;  
 
	public FileStorageDManager(String _fileDBPath, String _fileDBName,
	                           int _colNumber, int _totalFileNumber,
                             int INIT_CAP,
                             int MIN_HOLE_NUMBER,
                             float PACKING_RATE ) throws IOException {
		totalFileNumber = _totalFileNumber;
		fileDBs = new FileStorageD[totalFileNumber];
		replacedKeys = new HashMap();
    replacedKeys_current = new HashMap();
		
		JMSServer.log("[JMS] FileStorageDManager created "
                  +"_fileDBPath:"+_fileDBPath
                  +", _fileDBName:"+_fileDBName
	                +", _colNumber:"+_colNumber
	                +", _totalFileNumber:"+_totalFileNumber
                  +", INIT_CAP: "+INIT_CAP
                  +", MIN_HOLE_NUMBER: "+MIN_HOLE_NUMBER
                  +", PACKING_RATE:"+PACKING_RATE);
		
		// File i is named _fileDBName followed by "_" and i; for example, index 2 gets the suffix
		// "_2".
		for(int i=0; i<totalFileNumber; i++) {
			fileDBs[i] = new FileStorageD(_fileDBPath, 
                                    new StringBuffer()
                                            .append(_fileDBName)
                                            .append("_")
                                            .append(i).toString(), 
                                    _colNumber,
                                    INIT_CAP,
                                    MIN_HOLE_NUMBER,
                                    PACKING_RATE );
		}
		// Must run after every file is opened, since it scans all of their restored keys.
		processRestored();
	}
	
	// keys that live in a file other than key1 % totalFileNumber are looked up in the replacement maps first
	private int getFileNumber(long key1) {
    // The runtime map is checked before the startup map. With 3 files and no override, key1 7 goes
    // to file 1.
    if(replacedKeys_current != null) {
      Object _obj = replacedKeys_current.get(new Long(key1));
      if(_obj != null) {
        if(FileStorageBase.DEBUG)
          JMSServer.log("[JMS] FileStorageDManager getting replaced key1 "+key1
                                                               + " -> "+((Integer)_obj).intValue()
                                                               + " fileNumber");
        return ((Integer)_obj).intValue();
      }
    }
    if(replacedKeys != null) {
      Object _obj = replacedKeys.get(new Long(key1));
      if(_obj != null) {
        if(FileStorageBase.DEBUG)
          JMSServer.log("[JMS] FileStorageDManager getting replaced key1 "+key1
                                                               + " -> "+((Integer)_obj).intValue()
                                                               + " fileNumber");
        return ((Integer)_obj).intValue();
      }
    }

    return (int)(key1 % totalFileNumber);
  }
	
	ArrayList getKeys( ) {
		if(FileStorageBase.DEBUG)
			JMSServer.log("FileStorageManager getKeys totalFileNumber:"+totalFileNumber);
		
		ArrayList keys = new ArrayList(totalFileNumber);
		for(int i=0; i< totalFileNumber ; i++) {
			keys.add(fileDBs[i].getKeys());
		}
		return keys;
	}
	
  private void processRestored() {
    for(int i=0; i< totalFileNumber; i++) {
      DoubleLongKey[] _tpKeys = fileDBs[i].getKeys();
      for(int j=0; j<_tpKeys.length; j++) {
         // For example, with 3 files, key1 5 found in file 0 has default file 2, so the override 5
         // -> 0 is recorded.
         int originalFileNumber = (int)(_tpKeys[j].key1 % totalFileNumber);
        if(originalFileNumber != i) {
          replacedKeys.put(new Long(_tpKeys[j].key1), new Integer(i));
        }
      }
    }
  }

	byte[] read(long key1, long key2) throws JMSException {
    int fileNum = getFileNumber(key1);
    return fileDBs[fileNum].read(key1, key2); 
  }

  /**
   * Uses the caller's file index directly, bypassing all overrides.
   */
  byte[] read(int fileNum, long key1, long key2) throws JMSException {
    return fileDBs[fileNum].read(key1, key2); 
  }
  
  void store(long key1, long key2, byte[] serializedData) throws JMSException {
    int fileNum = getFileNumber(key1);
    fileDBs[fileNum].store(key1, key2, serializedData);
  }

  void remove(long key1, long key2) throws JMSException {
    int fileNum = getFileNumber(key1);
    fileDBs[fileNum].remove(key1, key2);
  }
  
  void removeKey1(long key1) throws JMSException {
    // The file number is taken before the overrides are dropped, so the records are still removed
    // from the file that actually holds them.
    int fileNum = getFileNumber(key1);
    if(replacedKeys != null) {
      replacedKeys.remove(new Long(key1));
      if(replacedKeys.size() == 0)
        replacedKeys = null;
    }
    
    if(replacedKeys_current != null) {
      replacedKeys_current.remove(new Long(key1));
      if(replacedKeys_current.size() == 0)
        replacedKeys_current = null;
    }
    
    fileDBs[fileNum].removeKey1(key1);
  }
  
  void removeKey2(long key2) throws JMSException {
    // Every file is asked, since records with this key2 may sit under any key1.
    for(int i=0; i<totalFileNumber; i++) {
      fileDBs[i].removeKey2(key2);
    }
  }

  void update(long key1, long key2, int dataPos, byte partialData) throws JMSException {
    int fileNum = getFileNumber(key1);
    fileDBs[fileNum].update(key1, key2, dataPos, partialData);
  }
  
  void replaceKey1(long[] oldkey1s, long[] newkey1s) throws JMSException { 
    if(FileStorageBase.DEBUG) {
      for(int i=0; i<oldkey1s.length; i++) {
        JMSServer.log("[JMS] FileStorageDManager replaceKey1 "+oldkey1s[i]+" -> "+newkey1s[i]);
      }
    }
    
    for(int i=0; i<oldkey1s.length; i++) {
      long oldkey1 = oldkey1s[i];
      long newkey1 = newkey1s[i];
      // For example, with 3 files, old key 4 lives in file 1 and new key 9 defaults to file 0. So
      // 9 -> 1 is recorded, letting later lookups of 9 reach the records that stay in file 1.
      if(oldkey1 != newkey1) {
        int fileNum = getFileNumber(oldkey1);
        int orginalFileNum = (int)(newkey1 % totalFileNumber);
        if(fileNum != orginalFileNum) {
          if(replacedKeys_current == null)
            replacedKeys_current = new HashMap();
          replacedKeys_current.put(new Long(newkey1), new Integer(fileNum));
        }
      }
      
    }
    
    // The overrides are recorded first; then every file renames the matching keys it holds.
    for(int i=0; i<totalFileNumber; i++) {
      fileDBs[i].replaceKey1(oldkey1s, newkey1s);
    }
  }

  void replaceKey2(long[] oldkey2s, long[] newkey2s) throws JMSException { 
    if(FileStorageBase.DEBUG) {
      for(int i=0; i<oldkey2s.length; i++) {
        JMSServer.log("[JMS] FileStorageDManager replaceKey2 "+oldkey2s[i]+" -> "+newkey2s[i]);
      }
    }
    // Renaming key2 does not change which file a record belongs to, so no override is needed.
    for(int i=0; i<totalFileNumber; i++) {
      fileDBs[i].replaceKey2(oldkey2s, newkey2s);
    }
  }
  
  boolean isDelivered(long key1, long key2) throws JMSException {
    int fileNum = getFileNumber(key1);
    return fileDBs[fileNum].isDelivered(key1, key2);
  }
  
  void setDelivered(long key1, long key2) throws JMSException {
    int fileNum = getFileNumber(key1);
    fileDBs[fileNum].setDelivered(key1, key2);
  }
  
	
	void close() {
		// A failure closing one file is logged and the remaining files are still closed.
		for(int i=0; i<totalFileNumber; i++) {
			try {
        fileDBs[i].clear();
      } catch (Throwable e) {
        JMSServer.log("[FileStorageDManager] Problem in closing fileDB", e);
      }
		}
	}
}
