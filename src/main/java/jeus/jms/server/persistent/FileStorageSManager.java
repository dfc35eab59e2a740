/*
 * Spreads records over totalFileNumber FileStorageS files named with suffixes _0, _1 and so on,
 * choosing a file by key modulo the file count. Because replace renames a record without moving
 * it, a key can sit in a file other than its modulus. Two maps from key to file number track these
 * cases: one is rebuilt at startup by scanning each file's keys, and replace fills the other
 * during the run. getFileNumber checks the run-time map first, then the startup map, then falls
 * back to the modulus. The keyed read, store, remove and update all route through it.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.jms.JMSException;

import jeus.jms.server.JMSServer;
import jeus.util.Logger;

public class FileStorageSManager {
    private int totalFileNumber;
    private FileStorageS[] fileDBs;
    private HashMap replacedKeys; //key:Long, value:Integer
    private HashMap replacedKeys_current;  //key:Long, value:Integer

    /**
     * Creates every file store before processRestored, which reads their key tables to find keys
     * held outside their modulus file.
     */
    FileStorageSManager(String _fileDBPath, String _fileDBName, int _colNumber, int _totalFileNumber, int INIT_CAP, int MIN_HOLE_NUMBER, float PACKING_RATE) throws IOException {
        totalFileNumber = _totalFileNumber;
        fileDBs = new FileStorageS[totalFileNumber];
        replacedKeys = new HashMap();
        replacedKeys_current = new HashMap();
        JMSServer.log("[JMS] FileStorageSManager created _fileDBPath:" + _fileDBPath + ", _fileDBName:" + _fileDBName + ", _colNumber:" + _colNumber + ", _totalFileNumber:" + _totalFileNumber +
                ", INIT_CAP: " + INIT_CAP + ", MIN_HOLE_NUMBER: " + MIN_HOLE_NUMBER + ", PACKING_RATE:" + PACKING_RATE);

        for (int i = 0; i < totalFileNumber; i++) {
            fileDBs[i] = new FileStorageS(_fileDBPath, _fileDBName + "_" + i, _colNumber, INIT_CAP, MIN_HOLE_NUMBER, PACKING_RATE);
        }

        processRestored();
    }

    /**
     * Example with 4 files: key 13 maps to file 1 by modulus, but if replace renamed key 10 in
     * file 2 to 13, the run-time map returns 2 instead. Null maps are skipped.
     */
    private int getFileNumber(long key) {
        if (replacedKeys_current != null) {
            Object _obj = replacedKeys_current.get(new Long(key));
            if (_obj != null) {
                if (FileStorageBase.DEBUG)
                    JMSServer.log("[JMS] FileStorageSManager getFileNumber replaced key " + key + " -> " + ((Integer) _obj).intValue() + " fileNumber");
                return ((Integer) _obj).intValue();
            }
        }
        if (replacedKeys != null) {
            Object _obj = replacedKeys.get(new Long(key));
            if (_obj != null) {
                if (FileStorageBase.DEBUG)
                    JMSServer.log("[JMS] FileStorageSManager getFileNumber replaced key " + key + " -> " + ((Integer) _obj).intValue() + " fileNumber");
                return ((Integer) _obj).intValue();
            }
        }
        return (int) (key % totalFileNumber);
    }

    /**
     * Returns one sorted key array per file, with list index i matching file i.
     */
    ArrayList getKeys() {
        if (FileStorageBase.DEBUG)
            JMSServer.log("[JMS] FileStorageSManager getKeys");
        ArrayList keys = new ArrayList(totalFileNumber);
        for (int i = 0; i < totalFileNumber; i++) {
            keys.add(fileDBs[i].getKeys());
        }
        return keys;
    }

    /**
     * Records each key whose modulus differs from the file that holds it in replacedKeys, so
     * lookups still find it after a restart; keys in their modulus file need no entry.
     */
    private void processRestored() {
        long[] _tpKeys;
        if (FileStorageBase.DEBUG)
            JMSServer.log("FileStorageSManager processRestored starts...");
        for (int i = 0; i < totalFileNumber; i++) {
            _tpKeys = fileDBs[i].getKeys();
            for (int j = 0; j < _tpKeys.length; j++) {
                int originalFileNumber = (int) (_tpKeys[j] % totalFileNumber);
                if (originalFileNumber != i) {
                    if (FileStorageBase.DEBUG)
                        System.out.println("\t" + _tpKeys[j] + " -> fileNumber " + i);
                    replacedKeys.put(new Long(_tpKeys[j]), new Integer(i));
                }
            }

        }
    }


    byte[] read(long key) throws JMSException {
        int fileNum = getFileNumber(key);
        return fileDBs[fileNum].read(key);
    }

    /**
     * Reads from the given file directly, bypassing the key-to-file mapping.
     */
    byte[] read(int fileNum, long key) throws JMSException {
        return fileDBs[fileNum].read(key);
    }

    /**
     * A key still present in either map is stored in its mapped file rather than its modulus file.
     */
    void store(long key, byte[] serializedData) throws JMSException {
        int fileNum = getFileNumber(key);
        fileDBs[fileNum].store(key, serializedData);
    }

    /**
     * Calls clear on each file store and logs any Throwable, so one failing file does not stop the
     * rest from being cleared.
     */
    void close() {
        for (int i = 0; i < totalFileNumber; i++) {
            try {
                fileDBs[i].clear();
            } catch (Throwable e) {
                JMSServer.log("[FileStorageSManager] Problem in closing file db", e);
            }
        }
    }

    /**
     * The file number is looked up before the key's mappings are dropped; reversing the order
     * would send the removal to the modulus file. Each map is set to null once it is empty; only
     * replace recreates the run-time map, so replacedKeys stays null from then on.
     */
    void remove(long key) throws JMSException {
        int fileNum = getFileNumber(key);
        if (replacedKeys != null) {
            replacedKeys.remove(new Long(key));
            if (replacedKeys.size() == 0) {
                replacedKeys = null;
            }
        }
        if (replacedKeys_current != null) {
            replacedKeys_current.remove(new Long(key));
            if (replacedKeys_current.size() == 0) {
                replacedKeys_current = null;
            }
        }
        fileDBs[fileNum].remove(key);
    }

    void update(long key, int dataPos, byte partialData) throws JMSException {
        int fileNum = getFileNumber(key);
        fileDBs[fileNum].update(key, dataPos, partialData);
    }

    /**
     * Finds the file holding oldkey, with the run-time map overriding the startup map, and renames
     * the record there. When newkey's modulus differs from that file, newkey is added to the
     * run-time map. Example with 4 files: oldkey 10 in file 2 renamed to 13 gives 13 % 4 = 1, so
     * the mapping 13 -> 2 is recorded.
     */
    void replace(long oldkey, long newkey, int dataPos, byte[] partialData) throws JMSException {
        int fileNum = (int) (oldkey % totalFileNumber);
        int orginalFileNum = (int) (newkey % totalFileNumber);
        if (replacedKeys != null) {
            Object _obj = replacedKeys.get(new Long(oldkey));
            if (_obj != null) {
                if (FileStorageBase.DEBUG)
                    Logger.directLog("[JMS] FileStorageSManager replace getting replaced key " + oldkey + " -> " + ((Integer) _obj).intValue() + " fileNumber");
                fileNum = ((Integer) _obj).intValue();
            }
        }
        if (replacedKeys_current != null) {
            Object _obj = replacedKeys_current.get(new Long(oldkey));
            if (_obj != null) {
                fileNum = ((Integer) _obj).intValue();
            }
        }
        if (fileNum == orginalFileNum) {
            fileDBs[fileNum].replace(oldkey, newkey, dataPos, partialData);
        } else {
            fileDBs[fileNum].replace(oldkey, newkey, dataPos, partialData);
            if (replacedKeys_current == null) {
                replacedKeys_current = new HashMap();
            }
            replacedKeys_current.put(new Long(newkey), new Integer(fileNum));
        }
    }
}
