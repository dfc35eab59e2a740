package jeus.ejb.container.filedb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB5;

/**
 * local file db.
 */
public final class LocalFileDB implements FileDB {

	/** logger for LocalFileDB */
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.container.fileDB");

	/** classloader */
	private ClassLoader loader;

	/** filedb path */
	private String fileDBPath;

	/** filedb name */
	private String fileDBName;

	/** table mapping keys to their entries in the db file */
	private Hashtable table;

	/** db file */
	private RandomAccessFile DBfile;

	/** db backup file1 */
	private File file1;

	/** db backup file2 */
	private File file2;

	/** db flag; it has value 1 or 2 */
	private int trigger;

	/** represents number of hole in filedb */
	private int numHole = 0; // represents the number of hole in db file.

	/** filedb packing rate */
	private float packingRate = 0.5f; // filedb packing work

    /** Threshold number hole to call packing  */
	private int minHole = 1000; // threshold number hole to call packing

	/** internal object for synchronization*/
	private Object sync = new Object(); // internal object for synchronization

	/** file separator */
	private static final String fs = System.getProperty("file.separator");

	/** first character of file separator */
	private static final char fsc = fs.charAt(0);

	/**
	 * Creates a local file db and its db file.
	 *
	 * @param	loader class loader
	 * @param 	dbPath file db path
	 * @param	dbName file db name
	 * @param	initCap initial capacity
	 * @exception	filedb exception
	 */
	public LocalFileDB(
		ClassLoader loader,
		String dbPath,
		String dbName,
		int initCap)
		throws FileDBException {

		this.loader = loader;
		this.fileDBPath = dbPath;
		this.fileDBName = dbName;

		// The db file is opened first, so a failure throws before any table exists.
		makeDBFile();
		table = new Hashtable(initCap);
	}

	/**make backup file for file db.
	 * @exception	filedb exception
	 */
	private void makeDBFile() throws FileDBException {
		try {
			// Files are named path + separator + name + "1" or "2" + ".fdb"; for example, path
			// "/db" and name "ejb" give "/db/ejb1.fdb" and "/db/ejb2.fdb".
			String fileName =
				new StringBuffer()
					.append(fileDBPath)
					.append(File.separator)
					.append(fileDBName)
					.append("1")
					.append(".fdb")
					.toString();

			file1 = new File(fileName); // filedb

			if (file1.getParent() != null) {
				new File(file1.getParent()).mkdirs();
			}

			fileName =
				new StringBuffer()
					.append(fileDBPath)
					.append(File.separator)
					.append(fileDBName)
					.append("2")
					.append(".fdb")
					.toString();

			file2 = new File(fileName); // filedb
			if (file2.getParent() != null) {
				new File(file1.getParent()).mkdirs();
			}

			// trigger names the file currently in use (1 for file1, 2 for file2); packing writes
			// into the other one.
			trigger = 1; // set 1
			DBfile = new RandomAccessFile(file1, "rw");
		} catch (IOException ex) {
			if (logger.isLoggable(JeusMessage_EJB5._3701_LEVEL)) {
				logger.logp(
					JeusMessage_EJB5._3701_LEVEL,
					"LocalFileDB",
					"makeDBFile",
					JeusMessage_EJB5._3701,
					fileDBName,
					ex);
			}
			throw new FileDBException(JeusMessage_EJB5._3701, fileDBName, ex);
		}
	}

	/**set packing rate.
	 *
	 * @param	rate packing rate
	 */
	public void setPackingRate(float rate) {
		packingRate = rate;
	}

	/**get packing rate.
	 *
	 * @return	packing rate
	 */
	public float getPackingRate() {
		return packingRate;
	}

	/**set hold number.
	 *
	 * @param	num hole number
	 */
	public void setMinHole(int num) {
		minHole = num;
	}

	/** get hole number.
	 *
	 * @return	hole number
	 */
	public int getMinHole() {
		return minHole;
	}

	/**get filedb size
	 * @return	filedb size
	 */
	public long size() {
		return table.size();
	}

	/**store the data.
	 *
	 * @param	key key
	 * @param	obj object
	 * @exception	filedb exception
	 */
	public void store(long key, Object obj) throws FileDBException {
		try {
			// A duplicate key is rejected, and the catch below rewraps this exception as a 3703
			// store failure.
			if (table.containsKey(new Long(key))) {
				if (logger.isLoggable(JeusMessage_EJB5._3702_LEVEL)) {
					logger.logp(
						JeusMessage_EJB5._3702_LEVEL,
						"LocalFileDB",
						"store",
						JeusMessage_EJB5._3702,
						String.valueOf(key));
				}
				throw new FileDBException(
					JeusMessage_EJB5._3702,
					String.valueOf(key));
			}

			// Serializing outside the lock keeps the critical section limited to file I/O.
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ObjectOutputStream ser = new ObjectOutputStream(bOut);
			ser.writeObject(obj);
			byte[] serializedObj = bOut.toByteArray();
			ser.close();

			synchronized (sync) {
				if (table.containsKey(new Long(key))) {
					throw new FileDBException(
						JeusMessage_EJB5._3702,
						String.valueOf(key));
				}
				// Packs only when holes exceed minHole and holes/entries >= packingRate. With 1200
				// holes and 2000 entries the ratio is 0.6 and packing runs; with 3000 entries it
				// is 0.4 and packing is skipped. An empty table gives an infinite ratio, so
				// packing runs.
				if ((numHole > minHole)
					&& (((float) numHole / (float) table.size())
						>= packingRate)) {
					packing();
				}
				// Records are appended at the current pointer, and the entry keeps their offset
				// and length.
				long filePointer = DBfile.getFilePointer();
				DBfile.write(serializedObj);
				FileDBEntry entry =
					new FileDBEntry(filePointer, serializedObj.length);

				table.put(new Long(key), entry);
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB5._3703_LEVEL)) {
				logger.logp(
					JeusMessage_EJB5._3703_LEVEL,
					"LocalFileDB",
					"store",
					JeusMessage_EJB5._3703,
					new Object[] { obj, String.valueOf(key)},
					ex);
			}
			throw new FileDBException(
				JeusMessage_EJB5._3703,
				new String[] { obj.toString(), String.valueOf(key)},
				ex);
		}
	}

	/**get object using the key.
	 *
	 * @param	key key
	 * @return	object
	 * @exception	filedb exception
	 */
	public Object load(long key) throws FileDBException {

		try {
			byte[] serializedObj;

			synchronized (sync) {
				// Loading removes the key, so each stored object can be loaded only once and a
				// second load throws. The bytes it read become a hole.
				FileDBEntry entry = (FileDBEntry) table.remove(new Long(key));

				if (entry == null) {
					if (logger.isLoggable(JeusMessage_EJB5._3704_LEVEL)) {
						logger.logp(
							JeusMessage_EJB5._3704_LEVEL,
							"LocalFileDB",
							"load",
							JeusMessage_EJB5._3704,
							String.valueOf(key));
					}
					throw new FileDBException(
						JeusMessage_EJB5._3704,
						String.valueOf(key));
				}
				numHole++;

				serializedObj = new byte[(int) entry.length];

				// The pointer is restored after reading so the next store still appends at the
				// end.
				long originalPointer = DBfile.getFilePointer();
				DBfile.seek(entry.startAdd);
				DBfile.read(serializedObj);
				DBfile.seek(originalPointer);
			}

			// Deserialization runs outside the lock and uses the configured class loader.
			ByteArrayInputStream bIn = new ByteArrayInputStream(serializedObj);
			ObjectDeserializer deser = new ObjectDeserializer(bIn);
			deser.setLoader(loader);
			Object obj = deser.readObject();
			deser.close();

			return obj;

		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB5._3705_LEVEL)) {
				logger.logp(
					JeusMessage_EJB5._3705_LEVEL,
					"LocalFileDB",
					"load",
					JeusMessage_EJB5._3705,
					String.valueOf(key),
					ex);
			}
			throw new FileDBException(
				JeusMessage_EJB5._3705,
				String.valueOf(key),
				ex);
		}
	}

	/**remove the data
	 *
	 * @param	key key
	 * @exception	filedb exception
	 */
	public void remove(long key) throws FileDBException {
		try {
			synchronized (sync) {
				// Only the index entry is dropped; the bytes stay in the file as a hole until
				// packing.
				FileDBEntry entry = (FileDBEntry) table.remove(new Long(key));
				if (entry == null) {
					if (logger.isLoggable(JeusMessage_EJB5._3706_LEVEL)) {
						logger.logp(
							JeusMessage_EJB5._3706_LEVEL,
							"LocalFileDB",
							"remove",
							JeusMessage_EJB5._3706,
							String.valueOf(key));
					}
					throw new FileDBException(
						JeusMessage_EJB5._3706,
						String.valueOf(key));
				}
				numHole++;
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB5._3707_LEVEL)) {
				logger.logp(
					JeusMessage_EJB5._3707_LEVEL,
					"LocalFileDB",
					"remove",
					JeusMessage_EJB5._3707,
					String.valueOf(key),
					ex);
			}
			throw new FileDBException(
				JeusMessage_EJB5._3707,
				String.valueOf(key),
				ex);
		}
	}

	/**packing filedb.
	 *
	 * @exception	io exception
	 */
	private void packing() throws IOException {
		RandomAccessFile newDBfile;

		// Called only from store while holding sync. It copies every live record into the other
		// file, updates each entry's offset, and swaps the files.
		if (trigger == 1) {
			newDBfile = new RandomAccessFile(file2, "rw");
		} else {
			newDBfile = new RandomAccessFile(file1, "rw");
		}

		Enumeration e = table.elements();
		while (e.hasMoreElements()) {
			FileDBEntry entry = (FileDBEntry) e.nextElement();

			byte[] buffer = new byte[(int) entry.length];
			DBfile.seek(entry.startAdd);
			DBfile.read(buffer);
			entry.startAdd = newDBfile.getFilePointer();
			newDBfile.write(buffer);
		}

		// Truncating before closing leaves this file empty for the next packing that writes into
		// it.
		DBfile.setLength(0);
		DBfile.close();

		DBfile = newDBfile;
		if (trigger == 1) {
			trigger = 2;
		} else {
			trigger = 1;
		}

		numHole = 0; // number of hole
	}

	/* (non-Javadoc)
	 * @see jeus.ejb.container.filedb.FileDB#clear()
	 */
	public void clear() {

		// After clear the instance cannot be used, because the table and file references are
		// nulled.
		synchronized (sync) {
			fileDBPath = null;
			fileDBName = null;
			table.clear();
			table = null;

			try {
				// A close failure is ignored so that both files are still deleted.
				DBfile.close();
			} catch (Throwable ex) {
				// swallow
			}

			file1.delete();
			file1 = null;
			file2.delete();
			file2 = null;
		}
	}
}
