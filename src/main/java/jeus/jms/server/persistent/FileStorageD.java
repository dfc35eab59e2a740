/*
 * Stores records keyed by a pair of longs in one random-access file. An in-memory table maps each
 * key pair to the record's start offset, payload length and delivered flag. Each record is a
 * 33-byte header followed by its payload. Removing a record only sets the header's state byte to 2
 * and counts a hole; packing() is called once holes exceed minHole and their ratio to live entries
 * reaches packingRate. restore rebuilds the table and hole count by scanning the file, and store
 * appends at the current file pointer, so every method that seeks elsewhere puts the pointer back
 * afterwards.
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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;

import jeus.jms.server.JMSServer;
import jeus.util.Logger;

public class FileStorageD extends FileStorageBase 
{
	/**
	 * Offset of the delivered-state byte within a record header; it follows the 4-byte magic
	 * number.
	 */
	private static final int HEADER_REDELIVERED_POS = 4;

	/**
	 * writeHeader gives every new record STATE_NOT_DELIVERED and setDelivered overwrites it with
	 * STATE_DELIVERED; restore treats any other value as not delivered.
	 */
	private static final byte STATE_NOT_DELIVERED = 3;
	private static final byte STATE_DELIVERED = 4;

	// header contents = magic#(int)+ delivered state(byte)+ padding(3 bytes)+ dataSize(int)+key1(long)+key2(long)+checkSum(dataSize)+state(byte)
	public FileStorageD(String _fileDBPath, String _fileDBName, int _colNumber, int initCap,
			int _MIN_HOLE_NUMBER, float _PACKING_RATE) throws IOException {
		fileDBPath = _fileDBPath;
		fileDBName = _fileDBName;
		colNumber = _colNumber;
		// Maps DoubleLongKey to FileStorageDEntry for live records only; removed records appear in
		// the file but never here.
		table = new Hashtable<>(initCap);
		minHole = _MIN_HOLE_NUMBER;
		packingRate = _PACKING_RATE;
		JMSServer.log("[JMS] FileStorageD is created _fileDBName:" + _fileDBName + ", colNumber:" + colNumber
				+ ", minHole:" + minHole + ", packingRate:" + packingRate);
		makeDBFile();
	}

	/**
	 * Sets the offsets the other methods use. HEADER_SIZE is 4+4+4+8+8+4+1 = 33, so the state byte
	 * is at 32 and key1 starts at 12, with key2 following at 20.
	 */
	void initializeHeaderInfo() {
		MAGIC_NUMBER = -1421666359;
		HEADER_SIZE = 4 + 4 + 4 + 8 + 8 + 4 + 1; // long type = 8bytes
		HEADER_STATE_POS = HEADER_SIZE - 1;
		HEADER_KEY_POS = 4 + 4 + 4;
	}

	/**
	 * Walks the file record by record from offset 0 through its own read-only handle, so DBfile
	 * and its pointer are untouched. Returns true once the walk reaches the end. Returns false if
	 * the file can't be opened or a header fails the magic or size check; entries read before that
	 * failure stay in the table.
	 */
	boolean restore(File targetfile) {
		RandomAccessFile restoreDBFile = null;
		try {
			restoreDBFile = new RandomAccessFile(targetfile, "r");

			long totalLength = restoreDBFile.length();

			if (DEBUG) {
				JMSServer.log("[JMS] FileStorageD Starting restore!!" + " totalLength:" + totalLength + ", fileDBName:"
						+ fileDBName);
			}

			byte[] _header = new byte[HEADER_SIZE];

			// i is the current record's offset and becomes the entry's startAdd; advancing it by
			// header plus payload keeps it equal to the file pointer at the top of each pass.
			long i = 0;
			int _magic;
			byte _state, _redelivered;
			int _dataSize, _tpReadAmount;
			long _key1, _key2;
			int _checkSum;
			byte[] _tpData;

			long startingPointer;

			while (i < totalLength) {
				if (DEBUG) {
					JMSServer.log("[JMS] FileStorageD restoring" + " restoreDBFile.getFilePointer:"
							+ restoreDBFile.getFilePointer() + ", i:" + i + ", " + fileDBName);
				}

				startingPointer = restoreDBFile.getFilePointer();

				// read a header
				// header contents = magic#(int)+ delivered state(byte)+ padding(3 bytes)+ dataSize(int)+key1(long)+key2(long)+checkSum(dataSize)+state(byte)
				restoreDBFile.read(_header);

				ByteArrayInputStream bis = new ByteArrayInputStream(_header);
				DataInputStream dis = new DataInputStream(bis);

				_magic = dis.readInt();
				// The byte after the magic is the delivered state; the three padding bytes after
				// it are read and discarded.
				_redelivered = (byte) (dis.read() & 0xFF);
				_tpData = new byte[3];
				dis.read(_tpData);
				_dataSize = dis.readInt();
				_key1 = dis.readLong();
				_key2 = dis.readLong();
				_checkSum = dis.readInt();
				_state = dis.readByte();

				// The size is stored twice, the second copy serving as the check value; a mismatch
				// or a wrong magic means the walk has lost its place, so the whole restore fails.
				if (_magic != MAGIC_NUMBER || _checkSum != _dataSize) {
					throw new IOException("Stream Currupted");
				}

				// State 1 is a live record and state 2 a removed one, counted as a hole for
				// packing decisions; any other state is skipped without counting.
				if (_state == 1) {
					// valid key exits. store the key in the table
					if (DEBUG)
						System.out.println("key set(" + _key1 + "," + _key2 + ") valid " + fileDBName);
					FileStorageDEntry entry = new FileStorageDEntry(i, _dataSize, _key1, _key2);
					if (_redelivered == STATE_DELIVERED) {
						if (DEBUG)
							System.out.println("\t delivered value -> " + _redelivered);
						entry.isDelivered = true;
					} else {
						if (DEBUG)
							System.out.println("\t not delivered value -> " + _redelivered);
						entry.isDelivered = false;
					}
					// The key is rebuilt from the header, so a later live record with the same
					// pair replaces the earlier entry.
					table.put(new DoubleLongKey(_key1, _key2), entry);
				} else if (_state == 2) {
					if (DEBUG)
						System.out.println("key set(" + _key1 + "," + _key2 + ") removed " + fileDBName);
					numHole++;
				}

				// Example: a record at offset 0 with a 50-byte payload moves i to 33 + 50 = 83,
				// where the next header must begin; the explicit seek skips the payload, which was
				// never read.
				_tpReadAmount = HEADER_SIZE + _dataSize;
				i += _tpReadAmount;
				restoreDBFile.seek(startingPointer + _tpReadAmount);
			} // while

			restoreDBFile.close();

			return true; // success

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return false; // fail
		} catch (IOException ex) {
			JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
			return false;
		} finally {
			if (restoreDBFile != null) {
				try {
					restoreDBFile.close();
				} catch (IOException ignore) {
				}
			}
		}

	}

	/**
	 * Overwrites one payload byte in place, at dataPos counted from the payload start (record
	 * start + 33), then syncs. dataPos must be below the record's length to stay inside it. The
	 * lookup runs before sync is taken, and an unknown key throws JMSException.
	 */
	void update(long key1, long key2, int dataPos, byte partialData) throws JMSException {
		FileStorageDEntry entry = (FileStorageDEntry) table.get(new DoubleLongKey(key1, key2));

		if (entry == null) {
			throw new JMSException(
					"Nonexisting key while updating key set " + "{" + key1 + ", " + key2 + "}");
		}

		try {
			synchronized (sync) {
				// The pointer is restored in finally because store appends wherever the pointer
				// is; left inside a record, the next store would overwrite live data.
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
			JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
			JMSException jex = new JMSException(
					"Unexpected IOException while updating key set " + "{" + key1 + 
					"," + key2 + "}");
			jex.setLinkedException(ex);
			throw jex;
		}
	} // update()

	/**
	 * Changes key1 to newkey1[i] for every entry whose key1 equals oldkey1[i], both in the table
	 * and in the record header, keeping key2. The arrays are paired by index, and an entry is
	 * matched only against the first equal oldkey1. A pair whose old and new values are equal
	 * leaves the entry alone.
	 */
	void replaceKey1(long[] oldkey1, long[] newkey1) throws JMSException {
		synchronized (sync) {
			if (DEBUG) {
				for (int i = 0; i < oldkey1.length; i++) {
					System.out.println("replaceKey1 oldkey1 " + oldkey1[i] + ", newkey1 " + newkey1[i]
							+ " in " + fileDBName);
				}
				printInfo();
			}

			long originalPointer = -1;

			// save original file pointer
			Long originalPointerObject = null;

			try {
				originalPointer = DBfile.getFilePointer();
				originalPointerObject = new Long(originalPointer);
			} catch (IOException ex) {
				JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
				JMSException jex = new JMSException(
						"Unexpected IOException while getting file pointer for " + fileDBName);
				jex.setLinkedException(ex);
				throw jex;
			}

			// deleteList and addList stay parallel, with position n holding an old key and its
			// replacement. They are filled first because the table can't be changed while its
			// entry-set iterator runs.
			ArrayList deleteList = new ArrayList();
			HashMap deleteList2 = new HashMap();
			ArrayList addList = new ArrayList();
			Iterator iter = table.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry item = (Map.Entry) iter.next();
				FileStorageDEntry dentry = ((FileStorageDEntry) item.getValue());
				DoubleLongKey _dlongkey = (DoubleLongKey) item.getKey();
				for (int i = 0; i < oldkey1.length; i++) {
					if (oldkey1[i] == dentry.key1) {

						if (dentry.key1 == newkey1[i]) {
							break;
						}

						deleteList.add(_dlongkey);
						deleteList2.put(_dlongkey, dentry);
						addList.add(new DoubleLongKey(newkey1[i], _dlongkey.key2));
						break;
					}
				}
			}

			int totalChangedCount = deleteList.size();

			// All old keys leave the table before any new key goes in. Example: oldkey1 {5, 6} and
			// newkey1 {6, 7} turn (5,k) into (6,k) and (6,k) into (7,k). If removals and puts were
			// interleaved, removing the old (6,k) after putting the moved entry under (6,k) would
			// drop that entry.
			HashMap removedLists = new HashMap();
			for (int i = 0; i < totalChangedCount; i++) {
				DoubleLongKey oldKey = (DoubleLongKey) deleteList.get(i);

				FileStorageDEntry val = (FileStorageDEntry) table.remove(oldKey);
				if (val != null) {
					// Each moved entry is copied with its offset, length, keys and delivered flag,
					// and the copy receives the new key1.
					FileStorageDEntry newVal = new FileStorageDEntry(val.startAdd, val.length, val.key1, val.key2);
					newVal.isDelivered = val.isDelivered;

					removedLists.put(oldKey, newVal);
				}
			}

			DoubleLongKey oldKey;
			DoubleLongKey newKey;
			FileStorageDEntry dentry;

			try {
			for (int i = 0; i < totalChangedCount; i++) {
				oldKey = (DoubleLongKey) deleteList.get(i);
				newKey = (DoubleLongKey) addList.get(i);

				dentry = (FileStorageDEntry) removedLists.get(oldKey);
				dentry.key1 = newKey.key1;
				table.put(newKey, dentry);

				// update file image
				try {
					// key1 starts HEADER_KEY_POS (12) bytes into the record.
					DBfile.seek(dentry.startAdd + HEADER_KEY_POS);
				} catch (IOException ex) {
					JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
					JMSException jex = new JMSException(
							"Unexpected IOException while seeking file pointer for " + fileDBName);
					jex.setLinkedException(ex);
					throw jex;
				}

				// Big-endian, matching writeLong in writeHeader, so restore and readHeader read
				// the value back unchanged; 0x0102030405060708L becomes bytes 01 02 03 04 05 06 07
				// 08.
				byte[] newKeyData = new byte[8];

				newKeyData[0] = (byte) ((newKey.key1 >>> 56) & 0xFF);
				newKeyData[1] = (byte) ((newKey.key1 >>> 48) & 0xFF);
				newKeyData[2] = (byte) ((newKey.key1 >>> 40) & 0xFF);
				newKeyData[3] = (byte) ((newKey.key1 >>> 32) & 0xFF);
				newKeyData[4] = (byte) ((newKey.key1 >>> 24) & 0xFF);
				newKeyData[5] = (byte) ((newKey.key1 >>> 16) & 0xFF);
				newKeyData[6] = (byte) ((newKey.key1 >>> 8) & 0xFF);
				newKeyData[7] = (byte) ((newKey.key1 >>> 0) & 0xFF);

				try {
					DBfile.write(newKeyData);
				} catch (IOException ex) {
					JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
					JMSException jex = new JMSException(
							"Unexpected IOException while writing new key1 for " + fileDBName);
					jex.setLinkedException(ex);
					throw jex;
				}
			}
			} finally {
				// The pointer goes back on success and on failure, so later stores still append at
				// the end.
				try {
					DBfile.seek(originalPointer);
				} catch (IOException ignore) {
				}
			}

			try {
				DBfile.seek(originalPointerObject.longValue());
				// The sync runs once for the whole batch, after the pointer is back at its saved
				// value.
				DBfile.getFD().sync();
			} catch (IOException ex) {
				JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
				JMSException jex = new JMSException(
						"Unexpected IOException while seeking file pointer for " + fileDBName
								+ " and getting fd sync");
				jex.setLinkedException(ex);
				throw jex;
			}

		} // synchronized
	}

	/**
	 * Works like replaceKey1 but for key2, whose 8 bytes sit at header offset 20. Here the
	 * original entry objects are updated in place rather than copied.
	 */
	void replaceKey2(long[] oldkey2, long[] newkey2) throws JMSException {

		synchronized (sync) {
			if (DEBUG) {
				for (int i = 0; i < oldkey2.length; i++) {
					System.out.println("replaceKey1 oldkey2 " + oldkey2[i] + ", newkey2 " + newkey2[i]
							+ " in " + fileDBName);
				}
				printInfo();
			}

			long originalPointer = -1;

			// save original file pointer
			Long originalPointerObject = null;

			try {
				originalPointer = DBfile.getFilePointer();
				originalPointerObject = new Long(originalPointer);
			} catch (IOException ex) {
				JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
				JMSException jex = new JMSException(
						"Unexpected IOException while getting file pointer for " + fileDBName);
				jex.setLinkedException(ex);
				throw jex;
			}

			ArrayList deleteList = new ArrayList();
			HashMap deleteList2 = new HashMap();
			ArrayList addList = new ArrayList();
			Iterator iter = table.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry item = (Map.Entry) iter.next();
				FileStorageDEntry dentry = ((FileStorageDEntry) item.getValue());
				DoubleLongKey _dlongkey = (DoubleLongKey) item.getKey();
				for (int i = 0; i < oldkey2.length; i++) {
					if (oldkey2[i] == dentry.key2) {

						if (dentry.key2 == newkey2[i]) {
							break;
						}

						deleteList.add(_dlongkey);
						deleteList2.put(_dlongkey, dentry);
						addList.add(new DoubleLongKey(_dlongkey.key1, newkey2[i]));
						break;
					}
				}
			}

			// Every old key is removed before any new key is put, for the same reason as in
			// replaceKey1.
			for (int i = 0, totalChangedCount = deleteList.size(); i < totalChangedCount; i++) {
				DoubleLongKey oldKey = (DoubleLongKey) deleteList.get(i);
				table.remove(oldKey);
			}

			DoubleLongKey oldKey, newKey;
			FileStorageDEntry dentry;
			try {
			for (int i = 0, totalChangedCount = deleteList.size(); i < totalChangedCount; i++) {
				oldKey = (DoubleLongKey) deleteList.get(i);
				newKey = (DoubleLongKey) addList.get(i);
				dentry = (FileStorageDEntry) deleteList2.get(oldKey);
				dentry.key2 = newKey.key2;
				table.put(newKey, dentry);
				// update file image
				try {
					// HEADER_KEY_POS + 8 = 20, where key2 begins.
					DBfile.seek(dentry.startAdd + HEADER_KEY_POS + 8L);
				} catch (IOException ex) {
					JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
					JMSException jex = new JMSException(
							"Unexpected IOException while seeking file pointer for " + fileDBName);
					jex.setLinkedException(ex);
					throw jex;
				}

				byte[] newKeyData = new byte[8];

				newKeyData[0] = (byte) ((newKey.key2 >>> 56) & 0xFF);
				newKeyData[1] = (byte) ((newKey.key2 >>> 48) & 0xFF);
				newKeyData[2] = (byte) ((newKey.key2 >>> 40) & 0xFF);
				newKeyData[3] = (byte) ((newKey.key2 >>> 32) & 0xFF);
				newKeyData[4] = (byte) ((newKey.key2 >>> 24) & 0xFF);
				newKeyData[5] = (byte) ((newKey.key2 >>> 16) & 0xFF);
				newKeyData[6] = (byte) ((newKey.key2 >>> 8) & 0xFF);
				newKeyData[7] = (byte) ((newKey.key2 >>> 0) & 0xFF);

				try {
					DBfile.write(newKeyData);
				} catch (IOException ex) {
					JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
					JMSException jex = new JMSException(
							"Unexpected IOException while writing new key1 for " + fileDBName);
					jex.setLinkedException(ex);
					throw jex;
				}

			}
			} finally {
				try {
					DBfile.seek(originalPointer);
				} catch (IOException ignore) {
				}
			}

			try {
				DBfile.seek((originalPointerObject.longValue()));
				DBfile.getFD().sync();
			} catch (IOException ex) {
				JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
				JMSException jex = new JMSException(
						"Unexpected IOException while seeking file pointer for " + fileDBName
								+ " and getting fd sync");
				jex.setLinkedException(ex);
				throw jex;
			}

		} // synchronized
	}

	/**
	 * Appends a new record at the current file pointer and adds it to the table. A key pair
	 * already present throws before anything is written; this check runs before sync is taken.
	 * Null data is stored as a zero-length payload, giving a 33-byte header-only record.
	 */
	void store(long key1, long key2, byte[] serializedData) throws JMSException {
		if (DEBUG) {
			JMSServer.log("[JMS] FileStorageD fileDBName:" + fileDBName + " store() key1:" + key1 + ", key2:"
					+ key2 + ", serializedData:" + (serializedData == null ? " null" : serializedData.length));
		}

		// if existing key, should throw exception
		if (table.containsKey(new DoubleLongKey(key1, key2))) {
			throw new JMSException("Already Existing Key1 " + key1 + ", Key2 " + key2);
		}

		byte[] serializedObj = serializedData;

		if (serializedObj == null) {
			serializedObj = new byte[0];
		}

		try {
			synchronized (sync) {

				// check if packing needed
				if (numHole > minHole) {
					// Example: with minHole 10 and packingRate 0.5, 12 holes over 20 live entries
					// gives 0.6, so packing runs. A positive hole count over an empty table
					// divides to infinity and always meets the rate.
					if (((float) numHole / (float) table.size()) >= packingRate) {
						packing();
					}
				}

				// remember where the record starts
				long filePointer = DBfile.getFilePointer();

				if (DEBUG) {
					JMSServer.log("[JMS] FileStorageD store" + " key1:" + key1 + " key2:" + key2
							+ ", filePointer:" + filePointer + ", serializedObj.length:" + serializedObj.length
							+ ", " + fileDBName);
				}

				// write header first!

				writeHeader(key1, key2, serializedObj.length);

				// write serialized data
				if (serializedObj.length != 0) {
					// Skipped for an empty payload, where the header alone is the whole record;
					// otherwise the payload starts HEADER_SIZE bytes after the record start, where
					// read expects it.
					DBfile.write(serializedObj);
				}

				// set internal table related info
				FileStorageDEntry entry = new FileStorageDEntry(filePointer, serializedObj.length, key1, key2);

				// The entry is added only after both writes succeed, so a failed write leaves no
				// table entry for the record.
				table.put(new DoubleLongKey(key1, key2), entry);
			} // synchronized

		} catch (IOException ex) {
			JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
			JMSException jex = new JMSException(
					"Unexpected IOException while storing key1 " + key1 + ", key2 " + key2);
			jex.setLinkedException(ex);
			throw jex;
		}

	} // Store

	/**
	 * Returns a snapshot of all live key pairs, built as fresh DoubleLongKey objects from each
	 * entry's own key fields, so changing the array doesn't touch the table. Order follows the
	 * table's iteration, and an empty table gives an empty array.
	 */
	DoubleLongKey[] getKeys() {
		if (DEBUG) {
			JMSServer.log("[JMS] FileStorageD fileDBName:" + fileDBName + " getKeys(), table.size():"
					+ table.size());
		}
		synchronized (sync) {
			DoubleLongKey keys[] = new DoubleLongKey[table.size()];

			int _pos = 0;
			Iterator iter = table.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry item = (Map.Entry) iter.next();
				FileStorageDEntry storageEntry = ((FileStorageDEntry) item.getValue());
				keys[_pos++] = new DoubleLongKey(storageEntry.key1, storageEntry.key2);
			}

			if (DEBUG) {
				for (int i = 0; i < keys.length; i++) {
					Logger.directLog(
							"  getKeys keys[" + i + "] " + keys[i].key1 + ", " + keys[i].key2);
				}
			}

			return keys;
		}
	} // getkeys()

	/**
	 * Seeks to the record start and lets readHeader verify the magic, check value, both keys, size
	 * and live state before reading the payload. An unknown key throws JMSException, and a header
	 * mismatch arrives as JMSException with the IOException linked. Example: start 100 and length
	 * 50 put the header at 100..132 and the payload at 133..182.
	 */
	byte[] read(long key1, long key2) throws JMSException {
		if (DEBUG) {
			JMSServer.log("[JMS] FileStorageD fileDBName:" + fileDBName + " read() key1:" + key1 + ", key2:"
					+ key2);
		}
		FileStorageDEntry entry = (FileStorageDEntry) table.get(new DoubleLongKey(key1, key2));

		if (entry == null) {
			throw new JMSException("Nonexisting key while reading," + key1 + ", " + key2);
		}

		byte[] serializedData;

		try {

			synchronized (sync) {
				// Sized from the table's length; a zero-length record returns an empty array
				// without reading the file for payload.
				serializedData = new byte[(int) entry.length];

				// move to the start of the record, restoring the pointer afterwards
				long originalPointer = DBfile.getFilePointer();
				try {
					DBfile.seek(entry.startAdd);
					readHeader(key1, key2, (int) entry.length);

					if (entry.length != 0)
						DBfile.read(serializedData);
				} finally {
					// Restored even when the header check throws, so the next store still appends
					// at the end.
					DBfile.seek(originalPointer);
				}
			} // synchronized
		} catch (IOException ex) {
			JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
			JMSException jex = new JMSException(
					"Unexpected IOException while reading key1 " + key1 + ", key2:" + key2);
			jex.setLinkedException(ex);
			throw jex;
		}
		return serializedData;
	} // read

	// it throws exception if the target record does not exist
	void remove(long key1, long key2) throws JMSException {
		if (DEBUG) {
			JMSServer.log("[JMS] FileStorageD fileDBName:" + fileDBName + " remove() key1 " + key1 + ", key2 "
					+ key2);
		}
		synchronized (sync) {
			// The entry is taken out of the table first, so an unknown key throws before the file
			// is touched. The payload bytes stay in the file as a hole until packing.
			FileStorageDEntry entry = (FileStorageDEntry) table.remove(new DoubleLongKey(key1, key2));

			if (entry == null) {
				throw new JMSException(
						"Non-existing key while removing, key1 " + key1 + ", key2 " + key2);
			}

			numHole++;

			try {
				long originalPointer = DBfile.getFilePointer();

				if (DEBUG) {
					JMSServer.log("[JMS] FileStorageD remove entry.startAdd:" + entry.startAdd);
				}

				try {
					// jump to the state byte of the record
					DBfile.seek(entry.startAdd + HEADER_STATE_POS);

					// write remove flags
					DBfile.writeByte(2);
				} finally {
					// return original file pointer
					DBfile.seek(originalPointer);
				}

				// Synced after the pointer is restored; the same hole-ratio check as in store may
				// then call packing().
				DBfile.getFD().sync();

				if (numHole > minHole) {
					if (((float) numHole / (float) table.size()) >= packingRate) {
						packing();
					}
				}
			} catch (IOException ex) {
				JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
				JMSException jex = new JMSException(
						"Unexpected IOException while removing key1 " + key1 + ", key2 " + key2);
				jex.setLinkedException(ex);
				throw jex;
			}
		}
	} // remove()

	/**
	 * Removes every record whose key1 matches. Keys are collected first and then passed to the
	 * private remove under the same lock. Unlike remove(long, long), finding no match is only
	 * logged and the method returns normally.
	 */
	void removeKey1(long key1) throws JMSException {
		if (DEBUG)
			JMSServer.log("[JMS] FileStorageD fileDBName:" + fileDBName + " remove() key1 " + key1);
		synchronized (sync) {
			ArrayList removeDLongKeyList = new ArrayList();

			for (Enumeration _enum = table.keys(); _enum.hasMoreElements();) {
				DoubleLongKey dLongKey = (DoubleLongKey) _enum.nextElement();
				if (dLongKey.key1 == key1) {
					removeDLongKeyList.add(dLongKey);
				}
			}

			int totalToRemove = removeDLongKeyList.size();
			if (totalToRemove == 0) {
				JMSServer.log("[JMS] FileStorageD could not find entry for key1 " + key1
						+ " in " + fileDBName + ", so keep going");
				return;
			}
			remove(removeDLongKeyList, 1, key1);
		}
	} // remove()

	/**
	 * Mirror of removeKey1, matching on key2 instead.
	 */
	void removeKey2(long key2) throws JMSException {
		if (DEBUG)
			JMSServer.log("[JMS] FileStorageD fileDBName:" + fileDBName + " remove() key2 " + key2);
		synchronized (sync) {
			ArrayList removeDLongKeyList = new ArrayList();

			for (Enumeration _enum = table.keys(); _enum.hasMoreElements();) {
				DoubleLongKey dLongKey = (DoubleLongKey) _enum.nextElement();
				if (dLongKey.key2 == key2) {
					removeDLongKeyList.add(dLongKey);
				}
			}

			int totalToRemove = removeDLongKeyList.size();
			if (totalToRemove == 0) {
				JMSServer.log("[JMS] FileStorageD could not find entry for key2 " + key2
						+ " in " + fileDBName + ", so keep going");
				return;
			}

			remove(removeDLongKeyList, 2, key2);
		}
	} // remove()

	// for delivery
	boolean isDelivered(long key1, long key2) throws JMSException {
		// Answers from the in-memory flag without touching the file or taking sync; an unknown key
		// throws.
		FileStorageDEntry entry = (FileStorageDEntry) table.get(new DoubleLongKey(key1, key2));

		if (entry == null) {
			throw new JMSException("Nonexisting key while reading," + key1 + ", " + key2);
		}

		return entry.isDelivered;
	} // isDelivered()

	/**
	 * Logs each map key beside the key fields stored in its entry; the replace methods set both,
	 * so a difference between them shows up here.
	 */
	private void printInfo() {
		Iterator iter = table.entrySet().iterator();
		JMSServer.log("[JMS] FileStorageD ===printInfo===" + fileDBName);
		while (iter.hasNext()) {
			Map.Entry item = (Map.Entry) iter.next();
			FileStorageDEntry sentry = ((FileStorageDEntry) item.getValue());
			DoubleLongKey dlongKey = (DoubleLongKey) item.getKey();
			System.out.println(" key1 -> " + dlongKey.key1 + ", key2 -> " + dlongKey.key2);
			System.out.println(" v key1 -> " + sentry.key1 + ", v key2 -> " + sentry.key2);
		}
	}

	/**
	 * Writes STATE_DELIVERED into the record's delivered byte at offset 4 and syncs. Only the disk
	 * byte changes and entry.isDelivered is left as it was, so isDelivered reflects the new state
	 * once restore rebuilds the table from the file. An unknown key dumps the table through
	 * printInfo before throwing.
	 */
	void setDelivered(long key1, long key2) throws JMSException {
		FileStorageDEntry entry = (FileStorageDEntry) table.get(new DoubleLongKey(key1, key2));
		if (entry == null) {
			printInfo();
			throw new JMSException("Nonexisting key while setting delivered key set " + "{" + key1
					+ ", " + key2 + "} " + fileDBName);
		}
		try {
			synchronized (sync) {
				long originalPointer = DBfile.getFilePointer();
				try {
					DBfile.seek(entry.startAdd + HEADER_REDELIVERED_POS);
					// RandomAccessFile.write(int) writes only the low byte, so exactly one byte
					// changes.
					DBfile.write(STATE_DELIVERED);
				} finally {
					DBfile.seek(originalPointer);
				}
				DBfile.getFD().sync();
			}
		} catch (IOException ex) {
			JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
			JMSException jex = new JMSException(
					"Unexpected IOException while updating key set " + "{" + key1 + "," + key2 + "}");
			jex.setLinkedException(ex);
			throw jex;
		}
	} // setDelivered()

	/**
	 * Marks each listed key's record removed and drops it from the table, counting one hole per
	 * key. It then restores the pointer, syncs once for the batch and applies the packing check.
	 * It takes no lock itself; removeKey1 and removeKey2 hold sync while calling it. Every listed
	 * key must still be in the table, as keys collected under that same lock are. keyNumber and
	 * targetKey only feed error messages.
	 */
	private void remove(ArrayList removeDLongKeyList, int keyNumber, long targetKey) throws JMSException {
		int totalToRemove = removeDLongKeyList.size();
		long originalPointer = -1;
		DoubleLongKey tpDLongKey;
		FileStorageDEntry entry;

		// get file pointer: read once - write many
		try {
			originalPointer = DBfile.getFilePointer();
		} catch (IOException ex) {
			JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
			JMSException jex = new JMSException("Unexpected IOException while removing key" + keyNumber
					+ ' ' + targetKey + ", specifically getting file pointer");
			jex.setLinkedException(ex);
			throw jex;
		}

		try {
		for (int i = 0; i < totalToRemove; i++) {
			numHole++;

			tpDLongKey = (DoubleLongKey) removeDLongKeyList.get(i);
			entry = (FileStorageDEntry) table.remove(tpDLongKey);

			try {
				if (DEBUG) {
					JMSServer.log("[JMS] FileStorageD remove entry.startAdd:" + entry.startAdd);
				}

				// jump to the state byte of the record
				DBfile.seek(entry.startAdd + HEADER_STATE_POS);

				// write remove flags
				DBfile.writeByte(2);
			} catch (IOException ex) {
				JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
				JMSException jex = new JMSException("Unexpected IOException while removing key"
						+ keyNumber + ' ' + targetKey);
				jex.setLinkedException(ex);
				throw jex;
			}

		}
		} finally {
			// If a write fails part way, records already marked stay marked and their entries stay
			// out of the table; the pointer is restored either way.
			try {
				DBfile.seek(originalPointer);
			} catch (IOException ignore) {
			}
		}

		// return original file pointer
		try {
			DBfile.seek(originalPointer);
			DBfile.getFD().sync();

			if (numHole > minHole) {
				if (((float) numHole / (float) table.size()) >= packingRate) {
					packing();
				}
			}
		} catch (IOException ex) {
			JMSServer.log("[JMS] FileStorageD unexpected IOException ", ex);
			JMSException jex = new JMSException("Unexpected IOException while removing key"
					+ keyNumber + ' ' + targetKey + ", specifically seeking and getting fd sync");
			jex.setLinkedException(ex);
			throw jex;
		}
	}

	// header contents = magic#(int)+ delivered state(byte)+ padding(3 bytes)+ dataSize(int)+key1(long)+key2(long)+checkSum(dataSize)+state(byte)
	private void writeHeader(long key1, long key2, int dataSize) throws IOException {
		// Writes the whole 33-byte header in one call at the current pointer, built in memory with
		// DataOutputStream's big-endian layout. The delivered byte starts as STATE_NOT_DELIVERED.
		// The size is written twice, the second copy being the check value that restore and
		// readHeader compare. The state byte is 1 for a live record.
		byte[] _header = new byte[HEADER_SIZE]; // int=4bytes, long=8byte

		// build the whole header in memory and write it at once
		ByteArrayOutputStream bos = new ByteArrayOutputStream(HEADER_SIZE);
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(MAGIC_NUMBER);
		dos.write(STATE_NOT_DELIVERED);
		byte[] _tpData = new byte[3];
		_tpData[0] = 0;
		_tpData[1] = 0;
		_tpData[2] = 0;
		dos.write(_tpData);

		dos.writeInt(dataSize);
		dos.writeLong(key1);
		dos.writeLong(key2);
		dos.writeInt(dataSize);
		dos.writeByte(1);
		_header = bos.toByteArray();
		DBfile.write(_header);
	} // writeHeader()

	// read header first!
	private void readHeader(long key1, long key2, int dataSizeToCheck) throws IOException {
		// Reads the header at the current pointer, so the caller must seek to the record start
		// first; the pointer is then left at the payload. Throws IOException unless magic, check
		// value, both keys, size and live state all match.
		byte[] _header = new byte[HEADER_SIZE]; // int=4bytes, long=8byte

		// read header
		DBfile.read(_header);
		ByteArrayInputStream bis = new ByteArrayInputStream(_header);
		DataInputStream dis = new DataInputStream(bis);

		int _magic, _colNumber, _dataSize;
		long _key1, _key2;
		int _checkSum;
		byte _state;

		_magic = dis.readInt();
		// The delivered byte and the three padding bytes after the magic are read together as one
		// int and not compared, so a record's delivered state doesn't affect the check.
		_colNumber = dis.readInt();
		_dataSize = dis.readInt();
		_key1 = dis.readLong();
		_key2 = dis.readLong();
		_checkSum = dis.readInt();
		_state = dis.readByte();

		if (_magic != MAGIC_NUMBER) {
			throw new IOException("Stream Currupted, bad magic number, " + fileDBName);
		}

		if (_checkSum != _dataSize) {
			throw new IOException("Stream Currupted, incorrect check sum, " + fileDBName);
		}

		if (_key1 != key1) {
			throw new IOException("Stream Currupted, incorrect key. Existing key1:" + _key1
					+ ", search key1:" + key1 + ", " + fileDBName);
		}

		if (_key2 != key2) {
			throw new IOException("Stream Currupted, incorrect key. Existing key1:" + _key2
					+ ", search key1:" + key2 + ", " + fileDBName);
		}

		if (_dataSize != dataSizeToCheck) {
			throw new IOException(
					"Stream Currupted, incorrect datasize. Existing dataSize:" + _dataSize
							+ ", data size to check:" + dataSizeToCheck + ", " + fileDBName);
		}

		// State 2 marks a removed record, so reading it fails here even though its bytes remain in
		// the file.
		if (_state != 1) {
			throw new IOException("Invalid record, already removed key1:" + key1 + ", key2:" + key2
					+ ", " + fileDBName);
		}
	} // readHeader()

}
