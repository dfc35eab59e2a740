/*
 * Stores session bytes in an append-only random-access file, with a Hashtable mapping each key to
 * the offset and length of its latest record. Storing a key again or removing it only drops or
 * replaces the table entry and counts a hole. When holes pass minHole and reach packingRate of the
 * live entries, store first compacts the data into the other of two files and switches to it. load
 * seeks to a record and then puts the file pointer back, because store always writes at the
 * current pointer.
 */
package jeus.sessionserver.central;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session0;

public class SessionStorage {
	private final static JeusLogger logger = (JeusLogger) jeus.util.logging.JeusLogger.getLogger("jeus.session");

	// 세션을 파일에 기록할 때 사용되는 파일 이름과 위치
	private String fileDBPath, fileDBName;
	// 세션 키와 파일 내 위치를 관리하는 테이블
	private Hashtable table;

	/**
	 * Its file pointer marks the end of the written data and is where the next store writes;
	 * fileSize reports it.
	 */
	private RandomAccessFile DBfile;
	private File file1, file2;
	/**
	 * Holds 1 or 2 to tell whether DBfile is currently file1 or file2.
	 */
	private int trigger;
	private int numHole = 0;                        // removed entries still occupying space in the file

	private long removalTO;

	// 디스크 Packing rate
	private float packingRate = 0.5f;
	private int minHole = 1000;
	private final Object sync = new Object();

	public SessionStorage(String filePath, String fileName, long removalTimeout, int initialCapacity) throws SessionServerException {
		fileDBPath = filePath;
		fileDBName = fileName;
		removalTO = removalTimeout;

		// 파일을 초기화 하고, 테이블을 초기화 한다.
		makeDBFile();
		table = new Hashtable(initialCapacity);
	}

	private void makeDBFile() throws SessionServerException {
		try {
			// With path "data" and name "s" the two files are data/s1.fdb and data/s2.fdb; the
			// parent directory is created if needed and writing starts in file1.
			String name = fileDBPath + File.separator + fileDBName + "1" + ".fdb";
			file1 = new File(name);

			String tmpPath = file1.getParent();
			if (tmpPath != null) {
				new File(tmpPath).mkdirs();
			}

			name = fileDBPath + File.separator + fileDBName + "2" + ".fdb";
			file2 = new File(name);

			trigger = 1;
			DBfile = new RandomAccessFile(file1, "rw");
		} catch (IOException ex) {
			throw new SessionServerException(JeusMessage_Session0._1020, ex);
		}
	}

	public int getSessionSize() {
		return table.size();
	}

	public void setPackingRate(float rate) {
		packingRate = rate;
	}

	public float getPackingRate() {
		return packingRate;
	}

	public void setMinHole(int num) {
		minHole = num;
	}

	public int getMinHole() {
		return minHole;
	}

	public int size() {
		return table.size();
	}

	public long fileSize() {
		long size = -1;
		try {
			size = DBfile.getFilePointer();
		} catch (IOException ex) {
		}
		return size;
	}

	public synchronized Hashtable getEntries() {
		return (Hashtable) table.clone();
	}

	public synchronized void store(Object key, byte[] obj) throws SessionServerException {
		try {
			// With minHole 1000 and rate 0.5, 1200 holes over 2000 live entries gives 0.6 and
			// triggers packing, while 1200 holes over 3000 entries gives 0.4 and does not.
			if (numHole > minHole) {
				if ((float) numHole / (float) table.size() >= packingRate) {
					packing();
				}
			}

			// Overwriting a key turns its old record into a hole before the new bytes are
			// appended.
			if (table.containsKey(key)) {
				if (!remove(key)) {
					if (logger.isLoggable(JeusMessage_Session0._1023_LEVEL)) {
						logger.log(JeusMessage_Session0._1023_LEVEL, JeusMessage_Session0._1023, key);
					}
				}
			}

			// The record starts at the current pointer, and the write moves the pointer past it.
			long nowAdd = DBfile.getFilePointer();
			DBfile.write(obj);

			SessionStorageEntry se = new SessionStorageEntry(nowAdd, obj.length);
			table.put(key, se);
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_Session0._1022_LEVEL)) {
				logger.log(JeusMessage_Session0._1022_LEVEL, JeusMessage_Session0._1022, ex);
			}
			throw new SessionServerException(JeusMessage_Session0._1022, ex);
		}
	}

	public synchronized byte[] load(Object key) throws SessionServerException {
		return load(key, false);
	}

	/**
	 * An unknown key throws SessionServerException. With remove true the entry is dropped and
	 * counted as a hole, but its bytes are still read and returned.
	 */
	public synchronized byte[] load(Object key, boolean remove) throws SessionServerException {
		byte[] obj;
		try {
			SessionStorageEntry se = (SessionStorageEntry) table.get(key);
			if (se == null) {
				throw new SessionServerException(JeusMessage_Session0._1023, key.toString());
			}
			if (remove) {
				table.remove(key);
				numHole++;
			}
			obj = new byte[(int) se.length];

			long nowAdd = DBfile.getFilePointer();
			DBfile.seek(se.startAdd);
			DBfile.read(obj);
			// Restoring the pointer keeps the next store appending at the end of the data.
			DBfile.seek(nowAdd);
		} catch (SessionServerException se) {
			throw se;
		} catch (Throwable ex) {
			throw new SessionServerException(JeusMessage_Session0._1024, ex);
		}
		return obj;
	}

	public synchronized boolean remove(Object key) {
		SessionStorageEntry se = (SessionStorageEntry) table.remove(key);
		if (se == null)
			return false;

		numHole++;
		return true;
	}

	/**
	 * A removalTO of -1 turns this sweep off; otherwise table keys whose lastAccessTime is older
	 * than removalTO are dropped and counted as holes. The timeout is read under sync because
	 * setRemovalTO writes it under the same lock.
	 */
	public void removeSession() {
		try {
			if (removalTO == -1)
				return;

			long current = System.currentTimeMillis();
			for (Enumeration e = table.keys(); e.hasMoreElements();) {
				Entry entry = (Entry) e.nextElement();

				boolean isRemove = false;
				synchronized (sync) {
					isRemove = ((current - entry.lastAccessTime) > removalTO);
				}

				if (isRemove) {
					synchronized (this) {
						table.remove(entry);
						numHole++;
					}
				}
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_Session0._1026_LEVEL)) {
				logger.log(JeusMessage_Session0._1026_LEVEL, JeusMessage_Session0._1026, ex);
			}
		}
	}

	/**
	 * Copies each live record into the other file in table order and collects its new offset.
	 * Entries are updated and the files swapped only after every copy succeeds; on an I/O error
	 * the new file is closed and the old pointer restored, so the current file stays in use.
	 */
	private void packing() throws IOException {
		RandomAccessFile newDBfile;
		if (trigger == 1) {
			newDBfile = new RandomAccessFile(file2, "rw");
		} else {
			newDBfile = new RandomAccessFile(file1, "rw");
		}

		Hashtable newAdds = new Hashtable();
		long endAdd = DBfile.getFilePointer();
		try {
			for (Enumeration e = table.elements(); e.hasMoreElements();) {
				SessionStorageEntry se = (SessionStorageEntry) e.nextElement();
				byte[] buffer = new byte[(int) se.length];
				DBfile.seek(se.startAdd);
				DBfile.read(buffer);

				newAdds.put(se, new Long(newDBfile.getFilePointer()));
				newDBfile.write(buffer);
			}
		} catch (IOException ex) {
			try {
				newDBfile.close();
			} finally {
				DBfile.seek(endAdd);
			}
			throw ex;
		}

		for (Enumeration e = newAdds.keys(); e.hasMoreElements();) {
			SessionStorageEntry se = (SessionStorageEntry) e.nextElement();
			se.startAdd = ((Long) newAdds.get(se)).longValue();
		}

		// Emptying the old file ensures that the next packing, which reuses it as the target,
		// writes into an empty file.
		DBfile.setLength(0);
		DBfile.close();

		DBfile = newDBfile;

		if (trigger == 1) {
			trigger = 2;
		} else {
			trigger = 1;
		}

		// Compaction leaves only live records, so the hole count starts over.
		numHole = 0;
	}

	/**
	 * Closes and deletes both files and drops the table, so the instance cannot store or load
	 * afterwards.
	 */
	public synchronized void clear() {
		fileDBPath = null;
		fileDBName = null;

		table.clear();
		table = null;

		try {
			DBfile.close();
		} catch (Throwable ex) {
		}

		file1.delete();
		file1 = null;

		file2.delete();
		file2 = null;
	}

	public void setRemovalTO(int removalTimeout) {
		// Negative values are ignored, so the -1 setting that turns removal off can only come from
		// the constructor.
		if (removalTimeout < 0) {
			return;
		}

		synchronized (sync) {
			this.removalTO = removalTimeout;
		}
	}

	/**
	 * The table holds these objects directly, and packing rewrites startAdd in place when records
	 * move.
	 */
	public static class SessionStorageEntry {
		public long startAdd;
		public long length;

		public SessionStorageEntry(long add, long len) {
			startAdd = add;
			length = len;
		}
	}
}
