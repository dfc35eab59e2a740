package jeus.tool.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Writes rows of monitored values of one engine to a log file of its own
 * (dir/engine_kind.log), one line a row: the time and the values separated by tabs. When the
 * file grows beyond the size limit (in KB), checkLogFile moves it aside to a numbered backup,
 * keeping at most the given number of backups.
 */
public class MonitorLogger {
	public static final String THREAD_STATE_STRING = "thread";
	public static final String DB_STATE_STRING = "dbpool";
	public static final String SESSION_STATE_STRING = "session";

	private final File file;
	private final long limitBytes;
	private final int backups;
	private final String header;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public MonitorLogger(String dir, String engineName, String kind, int limitKB, int backups, String header) {
		new File(dir).mkdirs();
		this.file = new File(dir, engineName + "_" + kind + ".log");
		this.limitBytes = limitKB * 1024L;
		this.backups = backups;
		this.header = header;
	}

	public File getFile() {
		return file;
	}

	public synchronized void log(List values) {
		checkLogFile();
		boolean fresh = !file.exists();
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(file, true));
			if (fresh && header != null)
				out.println(header);
			StringBuffer line = new StringBuffer(format.format(new Date()));
			for (int i = 0; i < values.size(); i++)
				line.append('\t').append(values.get(i));
			out.println(line);
		} catch (IOException e) {
			System.out.println("[MonitorLogger] cannot write " + file + ": " + e.getMessage());
		} finally {
			if (out != null)
				out.close();
		}
	}

	/** Moves the file aside when it has grown beyond the limit. */
	public synchronized void checkLogFile() {
		if (!file.exists() || file.length() < limitBytes)
			return;
		for (int i = backups; i >= 1; i--) {
			File older = new File(file.getPath() + "." + i);
			if (i == backups)
				older.delete();
			else
				older.renameTo(new File(file.getPath() + "." + (i + 1)));
		}
		if (backups > 0)
			file.renameTo(new File(file.getPath() + ".1"));
		else
			file.delete();
	}
}
