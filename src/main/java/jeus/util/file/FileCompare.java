/*
 * Compares two files byte for byte. The String overloads build File objects and pass them to the
 * File overload. That overload requires both files to exist and be regular files, returns false at
 * once when their lengths differ, and otherwise opens both and hands the streams to the stream
 * overload. The stream overload reads both streams in 2048-byte chunks, checks each chunk with the
 * private helper, and closes both streams in a finally block.
 */
package jeus.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCompare {
	/**
	 * Chunk size in bytes for each read from both streams.
	 */
	static private final int MAX_BYTES = 2048;
	
	private FileCompare() {
		;
	}
	
	public static boolean equals(String filename, String dir1, String dir2)
	throws java.io.IOException {
		return FileCompare.equals(new File(new File(dir1), filename), 
			new File(new File(dir2), filename));
	}
	
	public static boolean equals(String file1, String file2)
	throws java.io.IOException {
		return FileCompare.equals(new File(file1), new File(file2));
	}
	
	public static boolean equals(File f1, File f2)
	throws java.io.IOException {
		String filenames = "[" + f1.getPath() + "], [" + f2.getPath() + "]";
		// A missing file or a directory is reported as IllegalArgumentException rather than a
		// false result.
		if (f1 == null || f2 == null || 
				! (f1.exists() && f2.exists()) ) {
			throw new IllegalArgumentException(
				"One or both files doesn't exist: " + filenames);
		}
		if (! f1.isFile() || ! f2.isFile()) {
			throw new IllegalArgumentException(
				  "One or both files isn't a normal file: " 
				+ filenames);
		}

		// Files of different length cannot match, so no stream is opened.
		if (f1.length() != f2.length())
			return false;
		FileInputStream in1 = new FileInputStream(f1);
		FileInputStream in2 = null;
		// If opening the second file throws, in2 stays null and the finally block closes in1 so it
		// does not stay open.
		try {
			in2 = new FileInputStream(f2);
		} finally {
			if (in2 == null)
				in1.close();
		}
		return FileCompare.equals(in1, in2);
	}
	
	public static boolean equals(InputStream s1, InputStream s2)
	throws java.io.IOException {
		int num1, num2;
		// A differing count of readily available bytes is treated as a mismatch before any
		// reading.
		if (s1.available() != s2.available())
			return false;
			
		byte[] b1 = new byte[MAX_BYTES], b2 = new byte[MAX_BYTES];
	try {
		while (true) {
			num1 = s1.read(b1);
			num2 = s2.read(b2);
			// Both streams must deliver the same byte count on each read; a differing count ends
			// the comparison as unequal.
			if (num1 != num2) // stop right here
				return false;
			// Equal counts of -1 mean both streams hit end of stream together with no mismatch
			// found.
			if (num1 <= 0) // both files are complete 
				return true;
			if (! FileCompare.equals(num1, b1, b2) )
				return false;
		}
	} finally {
	try {
		s1.close();
		s2.close();
	} finally {
		b1 = null;
		b2 = null;
	}
	}
	}
	
	/** 
	 * Returns true only if the first num bytes in both b1 & b2
	 * are identical.
	 */
	static private boolean equals(int num, byte[] b1, byte[] b2) {
		// Only indexes below num are compared, so stale bytes from an earlier, longer chunk are
		// ignored.
		for (int i = 0; i < num; i++) {
			if (b1[i] != b2[i]) {
				return false;
			}
		}
		return true;
	}
	
	static public void main(String[] args) {
	try {
		boolean same = false;
		// With two arguments both are file paths; otherwise args[0] is a file name looked up in
		// the directories args[1] and args[2].
		if (args.length == 2)
			same = equals(args[0], args[1]);
		else
			same = equals(args[0], args[1], args[2]);
		if (same)
			System.out.println("Files are equal");
		else
			System.out.println("Files are NOT equal");
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
}
