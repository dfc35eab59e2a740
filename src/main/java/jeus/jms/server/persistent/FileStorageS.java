/*
 * Keeps keyed byte records in one file, each stored as a 25-byte header followed by its data, with
 * an in-memory table mapping each key to the record's offset and data length. store writes a
 * header and data at the current file pointer and syncs the descriptor. update and replace patch
 * bytes in place, and remove sets the header state byte to 2 and counts a hole. Every in-place
 * access saves the pointer, seeks, and seeks back inside the sync lock, so the pointer stays where
 * store writes next. restore rebuilds the table and hole count by walking the file record by
 * record, and read checks the stored header against the table entry before returning data.
 */
package jeus.jms.server.persistent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;

import jeus.jms.server.JMSServer;
import jeus.util.Logger;

public class FileStorageS extends FileStorageBase {

    /**
     * Stores the settings in the inherited fields and sizes the key table by initCap before
     * makeDBFile runs; minHole and packingRate are the two thresholds that store and remove test
     * before calling packing.
     */
    FileStorageS(String _fileDBPath, String _fileDBName, int _colNumber,
                 int initCap, int _MIN_HOLE_NUMBER, float _PACKING_RATE) throws IOException {

        fileDBPath = _fileDBPath;
        fileDBName = _fileDBName;
        colNumber = _colNumber;
        table = new Hashtable(initCap);
        minHole = _MIN_HOLE_NUMBER;
        packingRate = _PACKING_RATE;
        JMSServer.log("[JMS] FileStorageS is created _fileDBName:" + _fileDBName + ", colNumber:" + colNumber + ", minHole:" + minHole + ", packingRate:" + packingRate);
        makeDBFile();
    }

    /**
     * Header layout as writeHeader produces it: magic int at 0, column number at 4, data size at
     * 8, key long at 12, checksum int at 20 and state byte at 24, so 4+4+4+8+4+1 = 25 bytes;
     * replace patches the key offset and remove patches the state offset.
     */
    void initializeHeaderInfo() {
        MAGIC_NUMBER = -1421402805;
        HEADER_SIZE = 25;
        HEADER_STATE_POS = 24;
        HEADER_KEY_POS = 12;
    }

    /**
     * Rebuilds table and numHole from targetfile by reading each header and jumping past its data.
     * Live records (state 1) become entries, removed ones (state 2) add to numHole, and any other
     * state is skipped without counting. Returns false on any IOException, including a bad magic
     * number or a checksum that is not colNumber plus dataSize, and the file is closed either way.
     */
    boolean restore(File targetfile) {
        try {
            RandomAccessFile restoreDBFile = new RandomAccessFile(targetfile, "r");
            try {
            long totalLength = restoreDBFile.length();
            if (DEBUG)
                JMSServer.log("[JMS] FileStorageS Starting restore!! totalLength:" + totalLength + ", fileDBName:" + fileDBName);
            byte[] _header = new byte[HEADER_SIZE];
            // i is the offset of the current record, so a record with 100 data bytes moves both i
            // and the file pointer forward by 25 + 100 = 125.
            for (long i = 0; i < totalLength; ) {
                if (DEBUG)
                    JMSServer.log("[JMS] FileStorageS restore restoreDBFile.getFilePointer:" + restoreDBFile.getFilePointer() + ", i:" + i + ", fileDBName:" + fileDBName);
                long startingPointer = restoreDBFile.getFilePointer();
                restoreDBFile.read(_header);
                ByteArrayInputStream bis = new ByteArrayInputStream(_header);
                DataInputStream dis = new DataInputStream(bis);
                int _magic = dis.readInt();
                int _colNumber = dis.readInt();
                int _dataSize = dis.readInt();
                long _key = dis.readLong();
                int _checkSum = dis.readInt();
                byte _state = dis.readByte();
                // The checksum field must equal colNumber + dataSize, so a header with column 3
                // and size 100 must carry 103; one mismatch aborts the whole restore.
                if (_magic != MAGIC_NUMBER || _checkSum != _colNumber + _dataSize)
                    throw new IOException("Stream Currupted, " + fileDBName);
                if (_state == 1) {
                    if (DEBUG)
                        JMSServer.log(_key + " is valid, " + fileDBName + ", i:" + i + ", _dataSize:" + _dataSize);
                    // The entry keeps the header's offset, not the data's, which is why read,
                    // update and replace add HEADER_SIZE to reach the data.
                    FileStorageSEntry entry = new FileStorageSEntry(i, _dataSize, _key);
                    table.put(new Long(_key), entry);
                } else if (_state == 2) {
                    if (DEBUG)
                        JMSServer.log(_key + " is removed, " + fileDBName + ", i:" + i + ", _dataSize:" + _dataSize);
                    numHole++;
                }
                int tpReadAmount = HEADER_SIZE + _dataSize;
                i += tpReadAmount;
                // Seeking from startingPointer skips the data bytes without loading them.
                restoreDBFile.seek(startingPointer + tpReadAmount);
            }
            } finally {
                restoreDBFile.close();
            }
            return true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            JMSServer.log("[JMS] FileStorageS unexpected IOException ", ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Called only on debug paths, just before a missing-key exception is thrown.
     */
    private void printInfo() {
        Iterator iter = table.entrySet().iterator();
        JMSServer.log("[JMS] FileStorageS ===printInfo===" + fileDBName);
        while (iter.hasNext()) {
            Map.Entry item = (Map.Entry) iter.next();
            FileStorageSEntry sentry = (FileStorageSEntry) item.getValue();
            System.out.println("\t key -> " + sentry.key);
        }
    }

    /**
     * Overwrites one byte at startAdd + 25 + dataPos, so dataPos counts from the first data byte.
     * RandomAccessFile.write(int) writes only the low 8 bits. The header and table entry are
     * unchanged, and the file is synced before returning.
     */
    void update(long key, int dataPos, byte partialData) throws JMSException {
        FileStorageSEntry entry = (FileStorageSEntry) table.get(new Long(key));
        if (entry == null) {
            if (DEBUG)
                printInfo();
            throw new JMSException("Nonexisting key while updating key, " + key);
        }
        try {
            synchronized (sync) {
                // Restoring the pointer afterwards keeps it at the position where the next store
                // writes its header.
                long originalPointer = DBfile.getFilePointer();
                try {
                    DBfile.seek(entry.startAdd + HEADER_SIZE + dataPos);
                    DBfile.write(partialData);
                } finally {
                    DBfile.seek(originalPointer);
                }
                DBfile.getFD().sync();
            }
        } catch (IOException ex) {
            JMSServer.log("[JMS] FileStorageS unexpected IOException ", ex);
            JMSException jex = new JMSException("Unexpected IOException while updating key, " +
                    key);
            jex.setLinkedException(ex);
            throw jex;
        }
    }

    /**
     * Renames a record in place under sync: the table entry moves from oldkey to newkey, the
     * 8-byte key field in the header is rewritten, and optional partialData overwrites data
     * starting at dataPos. All of this is followed by an fsync. The record keeps its offset and
     * length.
     */
    void replace(long oldkey, long newkey, int dataPos, byte[] partialData) throws JMSException {
        if (DEBUG)
            JMSServer.log("[JMS] FileStorageS fileDBName:" + fileDBName + " replace() oldkey:" + oldkey + ", newkey:" + newkey);
        try {
            synchronized (sync) {
                FileStorageSEntry entry = (FileStorageSEntry) table.remove(new Long(oldkey));
                // Thrown before anything is written; the IOException handler below does not catch
                // it, so it reaches the caller as is.
                if (entry == null)
                    throw new JMSException("Nonexisting key while updating key, " + oldkey);
                entry.key = newkey;
                table.put(new Long(newkey), entry);
                long originalPointer = DBfile.getFilePointer();
                try {
                DBfile.seek(entry.startAdd + HEADER_KEY_POS);
                // Big-endian bytes, the same order DataOutputStream.writeLong uses in writeHeader,
                // so restore and readHeader read newkey back; for newkey 258 the bytes are
                // 0,0,0,0,0,0,1,2.
                byte[] newKeyData = new byte[8];
                newKeyData[0] = (byte) ((newkey >>> 56) & 0xFF);
                newKeyData[1] = (byte) ((newkey >>> 48) & 0xFF);
                newKeyData[2] = (byte) ((newkey >>> 40) & 0xFF);
                newKeyData[3] = (byte) ((newkey >>> 32) & 0xFF);
                newKeyData[4] = (byte) ((newkey >>> 24) & 0xFF);
                newKeyData[5] = (byte) ((newkey >>> 16) & 0xFF);
                newKeyData[6] = (byte) ((newkey >>> 8) & 0xFF);
                newKeyData[7] = (byte) ((newkey >>> 0) & 0xFF);
                DBfile.write(newKeyData);
                if (partialData != null && partialData.length > 0) {
                    DBfile.seek(entry.startAdd + HEADER_SIZE + dataPos);
                    DBfile.write(partialData);
                }
                } finally {
                    DBfile.seek(originalPointer);
                }
                DBfile.getFD().sync();
            }
        } catch (IOException ex) {
            JMSServer.log("[JMS] FileStorageS unexpected IOException ", ex);
            JMSException jex = new JMSException("Unexpected IOException while replace old key, " + oldkey + " to new key, " + newkey);
            jex.setLinkedException(ex);
            throw jex;
        }
    }

    /**
     * Rejects a key already in the table. Otherwise it writes the header and data, syncs, and only
     * then adds the entry, so an IOException during the write leaves the key out of the table.
     */
    void store(long key, byte[] serializedData) throws JMSException {
        if (DEBUG)
            JMSServer.log("[JMS] FileStorageS fileDBName:" + fileDBName + ", store key:" + key + ", serializedData:" + serializedData.length);
        if (table.containsKey(new Long(key))) {
            throw new JMSException("Already Existing Key, " + key);
        }
        try {
            synchronized (sync) {
                // Packing runs before the write when holes exceed minHole and make up at least
                // packingRate of live records; with minHole 10, rate 0.5 and 100 live records, it
                // needs 50 or more holes. With an empty table and holes above minHole, the float
                // division is infinite, so the check passes.
                if (numHole > minHole && ((float) numHole / table.size()) >= packingRate)
                    packing();
                // The record's offset is taken before writeHeader advances the pointer past the
                // header.
                long filePointer = DBfile.getFilePointer();
                if (DEBUG)
                    JMSServer.log("[JMS] FileStorageS store key:" + key + ", filePointer:" + filePointer + ", serializedObj.length:" + serializedData.length + ", " + fileDBName);
                writeHeader(key, serializedData.length);
                DBfile.write(serializedData);
                DBfile.getFD().sync();
                FileStorageSEntry entry = new FileStorageSEntry(filePointer, serializedData.length, key);
                table.put(new Long(key), entry);
            }
        } catch (IOException ex) {
            JMSServer.log("[JMS] FileStorageS unexpected IOException ", ex);
            JMSException jex = new JMSException("Unexpected IOException while storing key, " + key);
            jex.setLinkedException(ex);
            throw jex;
        }
    }


    /**
     * One insertion step: data[0..endIndex-1] is taken as already ascending, and data[endIndex] is
     * moved in front of the first strictly larger element while the rest shift right by one, so an
     * equal value lands after existing ones. It returns without change on a negative index or a
     * null array.
     */
    private static void sort(long[] data, int endIndex) {
        if (0 > endIndex) {
            JMSServer.log("[JMS] FileStorageS sort Index Error endIndex:" + endIndex);
            return;
        }
        if (data == null) {
            JMSServer.log("[JMS] FileStorageS sort data null ");
            return;
        }
        if (data.length <= endIndex) {
            JMSServer.log("[JMS] FileStorageS sort wrong endIndex:" + endIndex + ", data.length:" + data.length);
        }
        int _myPos = endIndex;
        long _endData = data[endIndex];
        for (int i = 0; i < endIndex; i++) {
            if (data[i] > _endData) {
                _myPos = i;
                break;
            }
        }
        if (_myPos == endIndex)
            return;
        for (int i = endIndex - 1; i >= _myPos; i--) {
            data[i + 1] = data[i];
        }
        data[_myPos] = _endData;
    }

    /**
     * Copies every key into an array under sync and keeps the filled prefix ascending with one
     * sort step after each insertion. Example: after 3 and 7, adding 5 finds 7 at index 1, shifts
     * it to index 2 and puts 5 at 1, giving 3, 5, 7.
     */
    long[] getKeys() {
        if (DEBUG)
            JMSServer.log("[JMS] FileStorageS fileDBName:" + fileDBName + " getKeys()");
        long[] keys;
        synchronized (sync) {
            keys = new long[table.size()];
            int _pos = 0;
            Iterator iter = table.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry item = (Map.Entry) iter.next();
                FileStorageSEntry storageEntry = (FileStorageSEntry) item.getValue();
                keys[_pos++] = storageEntry.key;
                if (DEBUG)
                    Logger.directLog(" doing getKeys() storageEntry.key:" + storageEntry.key + "_pos:" + _pos + ", key:" + ((Long) item.getKey()).longValue());
                sort(keys, _pos - 1);
            }
            if (DEBUG) {
                for (int i = 0; i < keys.length; i++)
                    Logger.directLog("  getKeys keys[" + i + "] " + keys[i]);
            }
        }
        return keys;
    }

    /**
     * Seeks to the record's header and lets readHeader verify it against the table entry, then
     * reads entry.length data bytes. Any header mismatch reaches the caller as a JMSException with
     * the IOException linked.
     */
    byte[] read(long key) throws JMSException {
        if (DEBUG)
            JMSServer.log("[JMS] FileStorageS fileDBName:" + fileDBName + " read() key:" + key);
        FileStorageSEntry entry = (FileStorageSEntry) table.get(new Long(key));
        if (entry == null)
            throw new JMSException("Nonexisting key while reading," + key);
        try {
            synchronized (sync) {
                byte[] serializedData = new byte[(int) entry.length];
                long originalPointer = DBfile.getFilePointer();
                try {
                    DBfile.seek(entry.startAdd);
                    //checks that the data size matches the one included
                    //in the header.
                    readHeader(key, (int) entry.length);
                    // readHeader leaves the pointer at the first data byte, so this read starts
                    // exactly at the record's data.
                    DBfile.read(serializedData);
                } finally {
                    DBfile.seek(originalPointer);
                }
                return serializedData;
            }
        } catch (IOException ex) {
            JMSServer.log("[JMS] FileStorageS unexpected IOException ", ex);
            JMSException jex = new JMSException("Unexpected IOException while reading key, " + key);
            jex.setLinkedException(ex);
            throw jex;
        }
    }

    /**
     * Drops the key from the table, writes 2 into the header's state byte and counts one hole; the
     * bytes stay in the file until packing. A missing key throws before numHole changes. Packing
     * is checked after the mark, using the same threshold as store.
     */
    void remove(long key) throws JMSException {
        if (DEBUG)
            JMSServer.log("[JMS] FileStorageS fileDBName:" + fileDBName + " remove() key:" + key);

        synchronized (sync) {
            FileStorageSEntry entry = (FileStorageSEntry) table.remove(new Long(key));
            if (entry == null) {
                if (DEBUG)
                    printInfo();
                throw new JMSException("Non-existing key while removing, " + key);
            }

            numHole++;
            try {
                long originalPointer = DBfile.getFilePointer();
                if (DEBUG)
                    JMSServer.log("[JMS] FileStorageS remove entry.startAdd:" + entry.startAdd + ", " + fileDBName);
                try {
                    DBfile.seek(entry.startAdd + HEADER_STATE_POS);
                    DBfile.writeByte(2);
                } finally {
                    DBfile.seek(originalPointer);
                }
                DBfile.getFD().sync();
                if (numHole > minHole && ((float) numHole / table.size()) >= packingRate)
                    packing();
            } catch (IOException ex) {
                if (DEBUG)
                    Logger.directLog("[JMS] FileStorageS unexpected IOException ", ex);
                JMSException jex = new JMSException("Unexpected IOException while removing key, " + key);
                jex.setLinkedException(ex);
                throw jex;
            }
        }
    }

    /**
     * Builds the 25-byte header in memory and writes it in one call at the current pointer; the
     * checksum is colNumber + dataSize, and state byte 1 marks a live record.
     */
    private void writeHeader(long key, int dataSize) throws IOException {
        byte[] _header = new byte[HEADER_SIZE];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(HEADER_SIZE);
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(MAGIC_NUMBER);
        dos.writeInt(colNumber);
        dos.writeInt(dataSize);
        dos.writeLong(key);
        dos.writeInt(colNumber + dataSize);
        dos.writeByte(1);
        _header = bos.toByteArray();
        DBfile.write(_header);
    }

    /**
     * Reads 25 bytes at the current pointer and throws IOException unless the magic number,
     * checksum, key, data size and live state all match; on success the pointer rests at the first
     * data byte.
     */
    private void readHeader(long key, int dataSizeToCheck) throws IOException {
        byte[] _header = new byte[HEADER_SIZE];
        DBfile.read(_header);
        ByteArrayInputStream bis = new ByteArrayInputStream(_header);
        DataInputStream dis = new DataInputStream(bis);
        int _magic = dis.readInt();
        int _colNumber = dis.readInt();
        int _dataSize = dis.readInt();
        long _key = dis.readLong();
        int _checkSum = dis.readInt();
        byte _state = dis.readByte();

        if (_magic != MAGIC_NUMBER)
            throw new IOException("Stream Currupted, bad magic number");
        if (_checkSum != _colNumber + _dataSize)
            throw new IOException("Stream Currupted, incorrect check sum");
        if (_key != key)
            throw new IOException("Stream Currupted, incorrect key. Existing key:" + _key + ", search key:" + key);
        if (_dataSize != dataSizeToCheck)
            throw new IOException("Stream Currupted, incorrect datasize. Existing dataSize:" + _dataSize + ", data size to check:" + dataSizeToCheck);
        if (_state != 1)
            throw new IOException("Invalid record, already removed key:" + key);
    }
}
