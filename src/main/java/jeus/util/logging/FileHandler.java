package jeus.util.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;

/**
 * Writes records to a file. The property "pattern" is the file's path; a part "%d{...}" in it
 * (as in logs/JeusServer_%d{yyyyMMdd}.log) only marks where the date of a rotated file goes: the
 * handler writes to the path without it (logs/JeusServer.log), and every "validDay" days, or every
 * "validHour" hours, moves that file to the dated name (logs/JeusServer_20240101.log) and starts a
 * new one. Further properties: "append" (default true), "bufferSize" (bytes, 0 = flush each record).
 */
public class FileHandler extends StreamHandler {

	private String filePattern;
	private String fileName;
	private boolean append = true;
	private int bufferSize;
	private int validDay;
	private int validHour;
	/** Start of the current period; the file is rotated once nextRotation has passed. */
	private Calendar periodStart;
	private long nextRotation = Long.MAX_VALUE;

	public FileHandler() {
	}

	public synchronized void setProperty(Map propertyMap) throws Exception {
		super.setProperty(propertyMap);
		if (propertyMap.get("pattern") != null)
			filePattern = propertyMap.get("pattern").toString();
		append = booleanValue(propertyMap.get("append"), append);
		bufferSize = intValue(propertyMap.get("bufferSize"), bufferSize);
		validDay = intValue(propertyMap.get("validDay"), validDay);
		validHour = intValue(propertyMap.get("validHour"), validHour);
		if (filePattern == null)
			throw new IllegalArgumentException("no file pattern is given to the file handler " + getName());
		fileName = removeTimePattern(filePattern);
		open();
	}

	/**
	 * Opens the file (creating its directory) and starts the current rotation period.
	 */
	protected void open() throws FileNotFoundException {
		File file = new File(fileName);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		setOutputStream(new FileOutputStream(file, append), bufferSize);
		periodStart = Calendar.getInstance();
		nextRotation = nextRotationTime(periodStart);
	}

	private long nextRotationTime(Calendar start) {
		if (validDay <= 0 && validHour <= 0)
			return Long.MAX_VALUE;
		Calendar next = (Calendar) start.clone();
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (validHour > 0) {
			next.add(Calendar.HOUR_OF_DAY, validHour);
		} else {
			next.set(Calendar.HOUR_OF_DAY, 0);
			next.add(Calendar.DAY_OF_MONTH, validDay);
		}
		return next.getTimeInMillis();
	}

	public synchronized void publish(LogRecord record) {
		if (fileName != null && System.currentTimeMillis() >= nextRotation) {
			rotate();
		}
		super.publish(record);
	}

	private void rotate() {
		flushAndClose();
		FileRotator rotator = new FileRotator.FileRotatorBuilder().fileName(fileName)
				.rotationType(validHour > 0 ? FileRotator.FileRotationType.HOUR : FileRotator.FileRotationType.DAY)
				.build();
		if (!rotator.generate(periodStart))
			reportError("fail to rotate " + fileName, null, ErrorManager.GENERIC_FAILURE);
		boolean oldAppend = append;
		try {
			append = true;
			open();
		} catch (FileNotFoundException e) {
			reportError(null, e, ErrorManager.OPEN_FAILURE);
		} finally {
			append = oldAppend;
		}
	}

	/**
	 * The file that holds the records of the given time for a handler of this pattern: the file
	 * without the date while the time lies in the present period (the day, or the hour for a
	 * pattern with an hour), else the dated file.
	 */
	public File getPatternedTime(String pattern, Calendar time) {
		int ix = pattern.indexOf("%d{");
		int close = ix < 0 ? -1 : pattern.indexOf('}', ix);
		if (close < 0)
			return new File(removeTimePattern(pattern));
		String datePattern = pattern.substring(ix + 3, close);
		if (datePattern.length() == 0 || Character.isDigit(datePattern.charAt(0)))
			datePattern = FileRotator.FileRotationType.DAY.getDatePattern();
		SimpleDateFormat format = new SimpleDateFormat(datePattern);
		String stamp = format.format(time.getTime());
		if (stamp.equals(format.format(new Date())))
			return new File(removeTimePattern(pattern));
		return new File(pattern.substring(0, ix) + stamp + pattern.substring(close + 1));
	}

	/**
	 * Removes the "%d{...}" part (with the '_' or '.' before it) from a file pattern.
	 */
	static String removeTimePattern(String pattern) {
		int ix = pattern.indexOf("%d");
		if (ix < 0)
			return pattern;
		int end = ix + 2;
		if (end < pattern.length() && pattern.charAt(end) == '{') {
			int close = pattern.indexOf('}', end);
			end = close < 0 ? pattern.length() : close + 1;
		}
		int start = ix;
		if (start > 0 && (pattern.charAt(start - 1) == '_' || pattern.charAt(start - 1) == '.'))
			start--;
		return pattern.substring(0, start) + pattern.substring(end);
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public boolean isAppend() {
		return append;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int getValidDay() {
		return validDay;
	}

	public int getValidHour() {
		return validHour;
	}
}
