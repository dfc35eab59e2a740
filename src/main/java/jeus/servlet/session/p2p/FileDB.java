/*
 * Stores serialized sessions in an append-only file and keeps a table that maps each live session
 * key to a FileDBEntry with the record's offset and length. There are two files, and trigger
 * selects the one in use. Packing copies the live records into the other file and then switches to
 * it. store appends a buffer and registers its entries. load reads the bytes back. purge marks a
 * record dead in place and counts it as a hole. At startup, makeDBFile keeps or clears the files
 * according to the startup timeout, and recover rebuilds the table by walking the records.
 */
package jeus.servlet.session.p2p;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.ErrorMsgManager;

final class FileDB {
	/**
	 * Written into a record's id-length field to mark the record dead, which makes recover skip
	 * it. makeDBFile also uses it as the "no time computed" value, and that value counts as
	 * expired.
	 */
	private final static int INVALID_SESSION = -1;
	private String fileDBPath, fileDBName;
	/**
	 * The size of this table is the live-record count used in packing's hole ratio.
	 */
	private Hashtable table;
	private RandomAccessFile DBfile;
	private File file1, file2;
	/**
	 * Counts dead or superseded records that still take up bytes in DBfile. Packing resets it to
	 * zero after copying only the live records.
	 */
	private int numHole = 0;
	private FileDBDescriptor desc = null;
	private final ErrorLogger logger;
	private final boolean sessionSync;
	private SCSessionContainer localContainer;

	/**
   * trigger 가 1이면 FileDB_1.fdb 2 이면 FileDB_2.fdb를 선택.
   */
  private int trigger;

	public FileDB(SCSessionContainer container, String dbPath, String dbName, FileDBDescriptor desc, boolean sessionSync, ErrorLogger logger) throws IOException {
		this.localContainer = container;
		this.fileDBPath = dbPath;
		this.fileDBName = dbName;
		this.desc = desc;
		this.table = new Hashtable(10007);
		this.sessionSync = sessionSync;
		this.logger = logger;

		makeDBFile();
	}

	private void makeDBFile() throws IOException {
		String fileName = fileDBPath + File.separator + fileDBName + "_1" + ".fdb" ;
		file1 = new File(fileName);
		if (!file1.exists() && file1.getParent() != null) {
			new File(file1.getParent()).mkdirs();
		}

		fileName = fileDBPath + File.separator + fileDBName + "_2" + ".fdb" ;
		file2 = new File(fileName);
		if (!file2.exists() && file2.getParent() != null) {
			new File(file1.getParent()).mkdirs();
		}

		boolean doRecover = false;
		long file1Time = INVALID_SESSION, file2Time = INVALID_SESSION;
		// The startup timeout is in milliseconds and is added to lastModified. Zero discards both
		// files, a negative value always keeps one, and a positive value keeps a file only if it
		// was modified within that span. Example: a timeout of 60000 with file1 written 30000 ms
		// ago gives file1Time 30000, so file1 is kept.
		long tmout = desc.getStartupClearTo();

		if (tmout == 0) {
			doRecover = false;
		} else if (tmout < 0) {
			doRecover = true;
		} else {
			long curTime = System.currentTimeMillis();
			if (file1.exists() && file1.length() > 0) {
				file1Time = file1.lastModified();
				file1Time = file1Time + tmout - curTime;
			}
			if (file2.exists() && file2.length() > 0) {
				file2Time = file2.lastModified();
				file2Time = file2Time + tmout - curTime;
			}

			if (file1Time <= 0 && file2Time <=0)
				doRecover = false;
			else
				doRecover = true;
		}

		if (doRecover) {
			// file1 wins when both files are recent. A negative timeout computes no times, so this
			// branch then opens file1 if it holds data, else file2.
			if (file1Time > 0 || (tmout < 0 && file1.length() > 0)) {
				// file1 is still within the startup timeout.
				this.trigger = 1;
				DBfile = new RandomAccessFile(file1, "rw");
			} else {
				this.trigger = 2;
				DBfile = new RandomAccessFile(file2, "rw");
      }

			if (logger.isLoggable(3)) {
				logger.log(2927, new String[]{ getDBFileName(), String.valueOf(DBfile.length()) },
					3);
			}
		} else {
			// There is nothing to recover, so both files are deleted and a fresh, empty file1
			// becomes the active file.
			file1.delete(); file2.delete();
      this.trigger = 1;
      this.DBfile = new RandomAccessFile(file1, "rw");
		}
	}

	public int size() {
		return table.size();
	}

	public long fileSize() {
		long size = -1;
		try {
			// store appends at the pointer, and load and purge seek back to it afterwards, so the
			// pointer marks the end of the written data. Returns -1 if the file cannot be queried.
			size = DBfile.getFilePointer();
		} catch (IOException ex) {
		}
		return size;
	}

	private String getDBFileName() {
		File cfile = null;
		if (trigger == 1) {
			cfile = file1;
		} else {
			cfile = file2;
		}

		return cfile == null ? "null" : cfile.getAbsolutePath();
	}

	/**
	 * byte[]에 담긴 pre-serialization된 세션 객체를 로딩한다.
	 */
	public synchronized byte[] load(FileDBEntry entry) throws IOException {
		byte[] obj = new byte[(int)entry.length];
		// The pointer is saved and restored so that the next store still appends at the end of the
		// data rather than after this record.
		long originalPointer = DBfile.getFilePointer();

		DBfile.seek(entry.startAdd);
		DBfile.readFully(obj);

		DBfile.seek(originalPointer);
		return obj;
	}

	public SCHttpSession load(String key, SCSessionContainer container, boolean migrate) throws IOException {
		byte[] obj = null;
		synchronized(this) {
			FileDBEntry entry = (FileDBEntry)table.get(key);
			if (entry == null) {
				return null;
			}

			obj = new byte[(int)entry.length];
			long originalPointer = DBfile.getFilePointer();

			DBfile.seek(entry.startAdd);
			DBfile.readFully(obj);

			if (migrate) {
				// 세션 객체를 모두 로딩한 후 삭제한다.
				table.remove(key);
				// 파일상의 세션을 무효로 표시한다.
				DBfile.seek(entry.startAdd + 4);
				DBfile.writeInt(INVALID_SESSION);
				numHole++;
			}

			DBfile.seek(originalPointer);
		}

		// Deserialization runs outside the lock, on the bytes already copied out. sessionSync
		// chooses between the synchronized and the non-synchronized session wrapper.
		if (sessionSync) {
			return new SCHttpSessionSync(localContainer, new SCSerializedSession(new ByteArrayInputStream(obj), container));
		} else {
			return new SCHttpSessionNonsync(localContainer, new SCSerializedSession(new ByteArrayInputStream(obj), container));
		}
	}

	/**
	 * buf에는 serialize된 SCHttpSession들이 담겨 있다.
	 * entries 의 startAdd 는 buf 기준 offset 이므로 파일 위치만큼 더해 준다.
	 */
	public synchronized void store(ArrayList entries, byte[] buf, int buflen) throws IOException {
		// Example: with the pointer at 4096, an entry whose buffer offset is 100 gets startAdd
		// 4196.
		long filePointer = DBfile.getFilePointer();
		DBfile.write(buf, 0, buflen);

		Iterator it = entries.iterator();
		while (it.hasNext()) {
			FileDBEntry entry = (FileDBEntry)it.next();

			// Any older record for the same key becomes a hole first, so a key never maps to two
			// records. An entry with a negative length is only logged, which leaves its key absent
			// from the table.
			purge(entry.key);
			if (entry.length >= 0) {
				entry.startAdd += filePointer;
				table.put(entry.key, entry);
			} else {
				if (logger.isLoggable(3))
					logger.log(2985, entry.key, 3);
			}
		}
	}

	public synchronized void store(ArrayList entries, JSVByteArrayOutputStream jbaos) throws IOException {
		store(entries, jbaos.getByteArray(), jbaos.getCount());
	}

	public synchronized boolean remove(Object key) {
		// Drops the key from the table and counts a hole, but leaves the record's bytes in the
		// file unchanged.
		FileDBEntry entry = (FileDBEntry)table.remove(key);
		if (entry == null) {
			return false;
		}

		numHole++;
		return true;
	}

	public synchronized boolean purge(Object key) throws IOException {
		FileDBEntry entry = (FileDBEntry)table.remove(key);
		if (entry == null) {
			return false;
		}

		numHole++;
		long filePointer = DBfile.getFilePointer();

		// Offset 4 is the id-length field that follows the record's total-length int. Writing -1
		// there makes recover skip this record.
		DBfile.seek(entry.startAdd + 4);
		DBfile.writeInt(INVALID_SESSION);

		DBfile.seek(filePointer);
		return true;
	}

	public synchronized void remove(ArrayList keys) {
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			// Keys are cast to String. An I/O failure on one key is printed, and the remaining
			// keys are still purged.
			String key = (String)it.next();
			try {
				purge(key);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	public synchronized void packing() throws IOException {
		// Example: with minHole 100 and a rate of 0.5, 150 holes over 200 live entries gives a
		// ratio of 0.75, so packing runs. An empty table makes the float ratio infinite, so
		// packing runs once the holes exceed minHole.
		long minHole = desc.getMinHole();
		float packingRate = desc.getPackingRate();

		// packing 회수도 packingRate가 되면 허용하지 않는다.
		if (numHole > minHole && !((float)numHole / (float)table.size() < packingRate)) {
			RandomAccessFile newDBfile;
			if (trigger == 1) {
				newDBfile = new RandomAccessFile(file2, "rw");
			} else {
				newDBfile = new RandomAccessFile(file1, "rw");
			}
			// The other file is emptied first. Each live record is then copied into it and its
			// startAdd is rewritten to the new offset. This leaves the new file's pointer at its
			// end, ready for the next append.
			newDBfile.setLength(0L);

			Enumeration e = table.elements();
			while (e.hasMoreElements()) {
				FileDBEntry entry = (FileDBEntry)e.nextElement();

				byte[] buffer = new byte[(int)entry.length];
				DBfile.seek(entry.startAdd);
				DBfile.readFully(buffer);

				entry.startAdd = newDBfile.getFilePointer();
				newDBfile.write(buffer);
			}

			// truncate the old file.
			DBfile.setLength(0L);
			DBfile.close();
			DBfile = newDBfile;

			// Flipping trigger makes getDBFileName and the next packing refer to the file that is
			// now in use.
			if (trigger == 1) {
				trigger = 2;
			} else {
				trigger = 1;
			}

			numHole = 0;
		}
	}

	/**
	 * 초기화 될 때 파일 내의 유효한 세션에 대한 복구를 수행한다.
	 */
	public void recover() {
		try {
			// 파일이 없는 경우 수행하지 않음.
			if (DBfile.length() <= 0) {
				return;
			}
		} catch (IOException ioe) {
			return;
		}

		try {
			synchronized(this) {
				int slen, idlen, skip;
				long thisAccessTime, ptr, length;
				int thisInterval, inactiveIntval, count;
				boolean valid = true;

				// The length is checked again under the lock, after the unlocked check above.
				length = DBfile.length();
				if (length <= 0) {
					return;
				}

				logger.log(2928, getDBFileName(),
					2);

				// Each record begins with slen, its total length including that int, followed by
				// the id length and the id bytes. count tracks the bytes consumed so that slen -
				// count skips the rest of the record.
				while (true) {
					ptr = DBfile.getFilePointer();
					if (ptr >= length) {
						break;
					}

					count = 0;
					slen = DBfile.readInt();
					count += 4;
					// A non-positive total length cannot be stepped over, so the scan aborts into
					// the catch below.
					if (slen <= 0) {
						throw new IOException(ErrorMsgManager.getLocalizedString(2929, new String[] {getDBFileName(), String.valueOf(slen)}));
					}

					idlen = DBfile.readInt();
					count += 4;
					// An id length of -1 is the mark purge writes. The record is skipped whole by
					// seeking to ptr + slen.
					if (idlen <= 0) {
						DBfile.seek(ptr + slen);
						continue;
					}

					byte[] sid = new byte[idlen];
					DBfile.readFully(sid);
					count += idlen;

					String sessionId = new String(sid);
					valid = true;
					// Longer records carry timing fields: an unread int, the last access time, an
					// unread long, and the inactive interval in seconds. A negative interval never
					// expires. Example: a session last accessed 1000 s ago with an interval of 600
					// is dropped as a hole.
					if (count < slen) {
						DBfile.readInt();
						count += 4;

						thisAccessTime = DBfile.readLong();
						count += 8;
						DBfile.readLong();
						count += 8;

						inactiveIntval = DBfile.readInt();
						count += 4;

						thisInterval = (int)((System.currentTimeMillis() - thisAccessTime) / 1000);
						if (inactiveIntval >= 0 && thisInterval > inactiveIntval) {
							valid = false;
							// for packing
							numHole++;
							logger.log("<session-recovery> session timed out. ignored. id = " + sessionId, 3);
						}
					}

					if (valid) {
						FileDBEntry entry = new FileDBEntry(sessionId, ptr, slen);
						// A later record for the same id replaces the earlier one, and the earlier
						// one is counted as a hole.
						if (table.put(sessionId, entry) != null) {
							numHole++;
						}
					}

					// go to next block and skip over unnecessary part..
					skip = slen - count;
					if (skip != DBfile.skipBytes(skip)) {
						throw new IOException(ErrorMsgManager.getLocalizedString(2932, getDBFileName()));
					}
				}
			}
		} catch (IOException ioe) {
			// Any read failure discards everything: the table is cleared and the file is
			// truncated, so startup continues with no sessions.
			table.clear();
			try { DBfile.setLength(0L); } catch (Exception e) { }

			logger.log(2934, ioe, 1);
		}
		logger.log(2933,
			new String[] { getDBFileName(), String.valueOf(table.size()), String.valueOf(numHole) }, 2);
	}
}
