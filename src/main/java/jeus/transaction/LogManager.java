/*
 * Keeps recovery logs in one directory per TM address. Fixed 9-byte records, a type byte plus the
 * ltid in little-endian order, go to numbered "tm<starttime>_<n>.log" files. Length-prefixed
 * serialized datasource References go to one "DS.log" file. The constructor scans the directory
 * and wipes leftovers that look inconsistent. getRecoveryInfo replays what is left, start opens
 * fresh outputs and starts the CheckPointer, and log and logDataSource append records. close ends
 * logging and clears the directory.
 */
package jeus.transaction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.naming.Reference;

import jeus.util.JeusProperties;
import jeus.util.Logger;
import jeus.util.Serializer;

final class LogManager {
	private static final String fs = System.getProperty("file.separator");
	private static String logDir;
	
	static {
		// If JEUS_HOME is set, logs go under JEUS_LOG_HOME/TM; otherwise under logs/TM in the
		// working directory.
		String s = JeusProperties.JEUS_HOME;
		if(s != null) 
			logDir = JeusProperties.JEUS_LOG_HOME + fs + "TM";
		else 
			logDir = System.getProperty("user.dir") + fs + "logs" + fs + "TM";
	}
	
	/**
	 * log() counts records and wakes the CheckPointer once count exceeds this, then resets it. The
	 * count starts at 0, so calls 1 through 1000001 only increment, and the 1000002nd call
	 * triggers a checkpoint.
	 */
	private static final int CheckpointTrigger = 1000000;
	private static final int LogBufferSize = 4096;
	private static final int DSLogBufferSize = 1024;
	private static final int ReadBufferSize = 4096;
	
	/**
	 * This is static, so after any instance closes, log() in every instance throws 6045.
	 */
	private static boolean closed = false;
	
	private CheckPointer checkPointer;
	private String logFilePrefix; 
	private int fileID = 0;
	private BufferedOutputStream output;
	private int count = 0; 
	private BufferedOutputStream dsOutput;
	private Serializer converter;
	private Object sync = new Object();
	private Vector loglist;
	private Vector dsloglist;
	private boolean isNoLogging = false;
	private String tmLogRoot;
	
	public static final int LOG_TYPE_CHECK_POINTING = 2;
	
	static final int LOG_TYPE_PREPARE_SUCCESS = 0;
	static final int LOG_TYPE_DONE = 1;
	
	static final String LOGFILE_PREFIX = "tm";
	static final String DS_LOGFILE_POSTFIX = "DS.log";
	
	LogManager(TMInfo tmServer, int starttime) throws TMException {
		try {
			// Setting the property to any value turns logging off: start, log and logDataSource
			// return at once.
			if (System.getProperty("jeus.tm.noLogging") != null)
				isNoLogging = true;

			checkPointer = new CheckPointer(this);

			// For example, files land in "<logDir>/<ip>_<port>/tm<starttime>_<n>.log".
			tmLogRoot = logDir + fs + tmServer.getIPString()+"_"+tmServer.getPort();
			logFilePrefix = tmLogRoot + fs + LOGFILE_PREFIX + starttime + "_";
			converter = new Serializer();

			File logPath = new File(tmLogRoot);
			logPath.mkdirs();

			String[] list = logPath.list();
			if(list == null) {
				loglist = new Vector(0);
				dsloglist = new Vector(0);
			} else {
				loglist = new Vector(list.length);
				dsloglist = new Vector(1);
				for (int i=0; i<list.length; i++) {
					// Only names starting with "tm" count; those ending in "DS.log" are the
					// datasource log, and all other files are ignored.
					if (list[i].startsWith(LOGFILE_PREFIX)) {
						if (list[i].endsWith(DS_LOGFILE_POSTFIX))
							dsloglist.add(list[i]);
						else
							loglist.add(list[i]);
					}
				}
			}
			
			// Recovery handles at most two log files, the current one and the one a checkpoint is
			// replacing; more than that wipes the directory.
			if (loglist.size() > 2) {
				// just remove all and start working
				try {
					clearLogDir(false);
				} catch (Throwable t) {
				}
				loglist.clear();
				dsloglist.clear();
				Logger.log(6035, 3);
			}

			// Leftovers are kept only if there is at least one log file and exactly one DS log.
			// For example, one log with no DS log is wiped, and so is a DS log alone.
			if ((loglist.size() != 0 || dsloglist.size() != 0)
					&& (loglist.size() == 0 || dsloglist.size() != 1)) {
				// log files are inconsistent with the datasource log
				try {
					clearLogDir(false);
				} catch (Throwable t) {
				}
				loglist.clear();
				dsloglist.clear();
				Logger.log(6036, 3);
			}
		} catch (Throwable ex) {
			throw new TMException(6034, ex);
		}
	}

	RecoveryInfo getRecoveryInfo() throws TMException {
		RecoveryInfo info = new RecoveryInfo();
		// After the constructor, loglist holds 0, 1 or 2 names.
		int numFiles = loglist.size();
		if (numFiles == 0)
			return info;

		// sort again, the file system may list the files in any order
		if (numFiles == 2 && (((String)loglist.elementAt(0)).length() > ((String)loglist.elementAt(1)).length()
				|| (((String)loglist.elementAt(0)).length() == ((String)loglist.elementAt(1)).length()
				&& ((String)loglist.elementAt(0)).compareTo((String)loglist.elementAt(1)) > 0))) {
			// Moves the shorter name, or the lexically smaller one of equal length, to index 0, so
			// index 0 is the older file and the one whose name gives starttime.
			loglist.add(loglist.remove(0));
		}
		
		Vector coords = new Vector();
		Vector dones = new Vector();

		try {
			for (int i = 0; i < numFiles; i++) {
				String filename = tmLogRoot + fs + (String) loglist.elementAt(i);
				File file = new File(filename);
				info.addLogFile(file);
				BufferedInputStream input = new BufferedInputStream(
						new FileInputStream(file), ReadBufferSize);
				try {
					long ltid;
					byte[] log = new byte[9];
	
					// Reading stops at the first read that returns fewer than 9 bytes, so a
					// truncated last record is dropped.
					while (input.read(log) == 9) {
	
						// Rebuilds the ltid from bytes 8 down to 1, the reverse of log(). For
						// example, b[1]=1, b[2]=2 and the rest 0 give 0x0201 = 513.
						ltid = (long) (log[8] & 0xff);
						ltid = (ltid << 8) + (log[7] & 0xff);
						ltid = (ltid << 8) + (log[6] & 0xff);
						ltid = (ltid << 8) + (log[5] & 0xff);
						ltid = (ltid << 8) + (log[4] & 0xff);
						ltid = (ltid << 8) + (log[3] & 0xff);
						ltid = (ltid << 8) + (log[2] & 0xff);
						ltid = (ltid << 8) + (log[1] & 0xff);
	
						switch (log[0]) {
						case LOG_TYPE_PREPARE_SUCCESS:
							coords.add(new Long(ltid));
							break;
						case LOG_TYPE_DONE:
							dones.add(new Long(ltid));
							break;
						case LOG_TYPE_CHECK_POINTING:
							// Checkpoint records count as pending only in the first, older file;
							// in later files they are skipped.
							if (i == 0)
								coords.add(new Long(ltid));
							break;
						}
					}
				} finally {
					input.close();
				}
			}
		} catch (Exception ex) {
			throw new TMException(6037, ex);
		}

		// remove done txs from coords
		int len = dones.size();
		for (int i = 0; i < len; i++) {
			// Vector.remove(Object) drops only the first equal Long, so an ltid logged as prepared
			// twice and done once stays pending.
			coords.remove(dones.elementAt(i));
		}
		info.setLTIDs(coords);

		// Parses the start time between "tm" and the first '_', e.g. "tm1234_2.log" gives 1234.
		int starttime = Integer.parseInt(((String) loglist.elementAt(0)).substring(LOGFILE_PREFIX.length(),
				((String) loglist.elementAt(0)).indexOf('_')));
		info.setStarttime(starttime);

		// read from the log of datasource
		try {
			// With a non-empty loglist, the constructor ensures exactly one DS log exists.
			String filename = tmLogRoot + fs + (String)dsloglist.elementAt(0);
			File file = new File(filename);
			info.setDSLogFile(file);
			BufferedInputStream input = new BufferedInputStream(
					new FileInputStream(file), ReadBufferSize);
			byte[] length;
			int numBytes;
			try {
				length = new byte[4];
				while (input.read(length) == 4) {
					// A 4-byte little-endian length, as written by logDataSource; bytes 10, 1, 0,
					// 0 give 266.
					numBytes = (int) length[3] & 0xff;
					numBytes = (numBytes << 8) + (length[2] & 0xff);
					numBytes = (numBytes << 8) + (length[1] & 0xff);
					numBytes = (numBytes << 8) + (length[0] & 0xff);

					byte[] contents = new byte[numBytes];
					// A short read of the body raises 6038, which the catch below wraps as 6039.
					if (input.read(contents) != numBytes)
						throw new TMException(6038);

					info.addDataSourceInfo(converter
							.deserialize(contents));
				}
			} finally {
				input.close();
			}
		} catch (Throwable ex) {
			throw new TMException(6039, ex);
		}
		return info;
	}

	void start() throws TMException {
		if (isNoLogging)
			return;

		try {
			// Both outputs must exist before the CheckPointer runs, since its checkpoint writes
			// through log() to output.
			openOutput();
			openDSOutput();
			checkPointer.start();
		} catch (Throwable ex) {
			throw new TMException(6040, ex);
		}

		Logger.log(6041, 0);
	}

	BufferedOutputStream openOutput() throws TMException {
		try {
			// fileID starts at 0, so the first file is "_1.log", and each checkpoint moves on by
			// one.
			fileID++;
			String filename = logFilePrefix + fileID + ".log";
			File file = new File(filename);
			if (file.getParent() != null) {
				new File(file.getParent()).mkdirs();
			}
			// The new stream is installed before the old one is flushed and closed.
			BufferedOutputStream pOutput = output;
			output = new BufferedOutputStream(new FileOutputStream(file),
					LogBufferSize);
			if (pOutput != null) {
				pOutput.flush();
				pOutput.close();
			}
			return output;
		} catch (IOException ioe) {
			throw new TMException(6042, ioe);
		}
	}

	void openDSOutput() throws TMException {
		try {
			// FileOutputStream without append truncates any existing DS log for the same start
			// time.
			String filename = logFilePrefix + DS_LOGFILE_POSTFIX;
			File file = new File(filename);
			if (file.getParent() != null) {
				new File(file.getParent()).mkdirs();
			}
			dsOutput = new BufferedOutputStream(new FileOutputStream(file),
					DSLogBufferSize);
		} catch (IOException ioe) {
			throw new TMException(6043, ioe);
		}
	}

	void logDataSource(Reference ref) throws TMException {
		if (isNoLogging)
			return;

		synchronized (dsOutput) {
			try {
				byte[] b = new Serializer().serialize(ref);
				int len = b.length;

				// write(int) keeps only the low 8 bits, so these four writes give a little-endian
				// length; 266 becomes 10, 1, 0, 0.
				dsOutput.write(len);
				dsOutput.write((len >> 8));
				dsOutput.write((len >> 16));
				dsOutput.write((len >> 24));
				dsOutput.write(b);

				// Each datasource record is flushed at once, so it is on disk before the call
				// returns.
				dsOutput.flush();
			} catch (Throwable ex) {
				Logger.log(6044, ex,
						0);
				throw new TMException(6044);
			}
		}
	}

	String getFileName(int fileID) {
		return logFilePrefix + fileID + ".log";
	}

	int getFileID() {
		return fileID;
	}

	void log(byte type, long ltid, boolean forced) throws TMException {
		if (isNoLogging)
			return;

		if(closed) 
			throw new TMException(6045);
		
		byte[] b = new byte[9];
		b[0] = type;
		// Byte k holds bits 8(k-1) to 8k-1 of the ltid; 513 gives b[1]=1 and b[2]=2.
		b[1] = (byte) (ltid);
		b[2] = (byte) ((ltid) >> 8);
		b[3] = (byte) ((ltid) >> 16);
		b[4] = (byte) ((ltid) >> 24);
		b[5] = (byte) ((ltid) >> 32);
		b[6] = (byte) ((ltid) >> 40);
		b[7] = (byte) ((ltid) >> 48);
		b[8] = (byte) ((ltid) >> 56);

		try {
			try {
				output.write(b);
			} catch (Throwable ex) {
				// A second failure here propagates; if it is an IOException it becomes 6046.
				output.write(b); // retry one time
			}
			
			synchronized (sync) {
				if (count > CheckpointTrigger) {
					count = 0;
					checkPointer.work();
				} else {
					count++;
				}
			}

			// Unforced records stay in the 4096-byte buffer until a forced write, a full buffer, a
			// checkpoint flush or close.
			if (forced) {
				try {
					output.flush();
				} catch (Throwable ex) {
					output.flush(); // retry one time
				}
			}
		} catch (IOException ex) {
			throw new TMException(6046, ex);
		}
	}

	void close() {
		// The CheckPointer is stopped before the streams are closed.
		checkPointer.end();
		// If start never ran, or logging is off, the outputs are null and only the directory is
		// cleared.
		if (output != null && dsOutput != null) {
			synchronized (output) {
				synchronized (dsOutput) {
					try {
						output.flush();
						output.close();
					} catch (IOException ex) {
					}
					
					try {
						dsOutput.flush();
						dsOutput.close();
					} catch (IOException ex) {
					}
					clearLogDir(true);
				}
			}
		} else {
			clearLogDir(true);
		}
	}

	private void clearLogDir(boolean removeLogDir) {
		File logPath = new File(tmLogRoot);
		if(!logPath.exists())
			return;

		String[] list = logPath.list();
		// Only top-level entries are deleted; logPath.delete below succeeds only if the directory
		// is then empty.
		for (int i=0; i<list.length; i++) {
			String filename = logPath + fs + list[i];
			try {
				new File(filename).delete();
			} catch (Throwable ex) {
				Logger.log(6047, filename, ex, 0);
			}
		}
		
		// only a final cleanup on close ends logging
		if(removeLogDir) {
			// closed is set only on this final cleanup; the constructor's wipes pass false and
			// leave logging open.
			logPath.delete();
			closed = true;
		}
	}
}
