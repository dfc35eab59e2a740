/*
 * Returns the bytes added to a log file since a given offset, with the offset to resume from, so a
 * caller can tail the file across calls. With no file name, the current file is resolved from the
 * pattern and the present time, and reading starts at its end, so a first call yields only a
 * position. Afterwards, if the pattern now resolves to a different file that exists, that file is
 * read from its start and replaces the name and offset in the result.
 */
package jeus.loganalyzer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

import jeus.util.logging.FileHandler;

public class StackTraceService {

	public synchronized StackTraceResult stackTrace(String pattern, String fileName, long startPos) throws IOException {
		
		// A null pattern yields null rather than an empty result.
		if (pattern == null)
			return null;
			
		File file = null;
		
		if (fileName == null) {
			file = new FileHandler().getPatternedTime(pattern, Calendar.getInstance());
			startPos = -1;
		} else {
			file = new File(fileName);
		}

		StackTraceResult result = new StackTraceResult();
		result.setPattern(pattern);

		StringBuffer trace = new StringBuffer();

		if (file.exists()) {
			startPos = readTrace(file, startPos, trace);
			result.setFileName(file.getPath());
			result.setStartPos(startPos);
		} else {
			// In this branch the result gets no file name or position unless the rollover check
			// below finds another file.
			startPos = 0;
		}

		// the current log file may have rolled over since the last read
		File nextFile = new FileHandler().getPatternedTime(pattern, Calendar.getInstance());
		if (!file.getPath().equals(nextFile.getPath()) && nextFile.exists()) {
			trace.append("\n");
			trace.append("File changed : " + nextFile.getPath());
			trace.append("\n");
			startPos = readTrace(nextFile, 0, trace);
			result.setFileName(nextFile.getPath());
			result.setStartPos(startPos);
		}

		result.setTrace(trace.toString());

		return result;
	}

	// if seek value is -1, will seek to the file end
	private long readTrace(File file, long startPos, StringBuffer trace) throws IOException {
		RandomAccessFile fin = new RandomAccessFile(file, "r");
		if (startPos == -1) {
			fin.seek(fin.length());
		} else {
			fin.seek(startPos);
		}
		byte[] buf = new byte[1024];
		int size = 0;
		while ((size = fin.read(buf)) != -1) {
			trace.append(new String(buf, 0, size));
		}
		// The pointer after the last read is the file end, so the next call passed this value
		// resumes exactly after what was returned here.
		startPos = fin.getFilePointer();
		fin.close();
		return startPos;
	}

	public static void main(String[] args) throws Exception {
	}

}
