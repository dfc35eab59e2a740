package jeus.util.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Moves a file aside under a name stamped with a time, keeping at most a given number of such
 * copies. A log file gets the stamp before its extension (JeusServer.log becomes
 * JeusServer_20240101.log); any other file gets it after its whole name (domain.xml becomes
 * domain.xml_20240101120000). Build one with FileRotatorBuilder.
 */
public class FileRotator {

	/** How precisely the stamp gives the time, and so how often a new name can be made. */
	public enum FileRotationType {
		DAY("yyyyMMdd"), HOUR("yyyyMMdd_HH"), MINUTES("yyyyMMdd_HHmm"), SECONDS("yyyyMMddHHmmss");

		private final String datePattern;

		FileRotationType(String datePattern) {
			this.datePattern = datePattern;
		}

		public String getDatePattern() {
			return datePattern;
		}
	}

	private final File file;
	private final File rotationDir;
	private final FileRotationType rotationType;
	private final int rotationCount;
	private final boolean isLogFile;
	private File rotatedFile;

	private FileRotator(FileRotatorBuilder builder) {
		this.file = new File(builder.fileName);
		this.rotationDir = builder.rotationDir != null ? new File(builder.rotationDir) : file.getAbsoluteFile().getParentFile();
		this.rotationType = builder.rotationType;
		this.rotationCount = builder.rotationCount;
		this.isLogFile = builder.isLogFile;
	}

	private String prefix() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return isLogFile && dot > 0 ? name.substring(0, dot) + "_" : name + "_";
	}

	private String suffix() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return isLogFile && dot > 0 ? name.substring(dot) : "";
	}

	/**
	 * Moves the file to its stamped name for the given time. Returns true when the file was moved
	 * or there was no file to move, false when the move failed.
	 */
	public synchronized boolean generate(Calendar time) {
		rotatedFile = null;
		if (!file.exists())
			return true;
		rotationDir.mkdirs();
		String stamp = new SimpleDateFormat(rotationType.getDatePattern()).format(time.getTime());
		// A new copy is numbered above every kept copy of its stamp, so a name freed by
		// removeOldFiles is not taken again by a newer copy.
		int next = 0;
		File[] files = rotationDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String n = files[i].getName();
			if (n.startsWith(prefix()) && n.endsWith(suffix()) && n.length() > prefix().length() + suffix().length()) {
				String[] split = splitRotated(n, prefix(), suffix());
				if (split[0].equals(stamp))
					next = Math.max(next, split[1].length() == 0 ? 1 : Integer.parseInt(split[1]) + 1);
			}
		}
		File target = new File(rotationDir, prefix() + stamp + (next == 0 ? "" : "_" + next) + suffix());
		for (int i = 1; target.exists(); i++)
			target = new File(rotationDir, prefix() + stamp + "_" + i + suffix());
		if (!file.renameTo(target))
			return false;
		rotatedFile = target;
		removeOldFiles();
		return true;
	}

	/**
	 * Moves the file of the last generate back to its first name.
	 */
	public synchronized boolean rollbackRotatedFile() {
		if (rotatedFile == null)
			return false;
		boolean done = rotatedFile.renameTo(file);
		rotatedFile = null;
		return done;
	}

	private void removeOldFiles() {
		if (rotationCount <= 0)
			return;
		final String prefix = prefix();
		final String suffix = suffix();
		File[] files = rotationDir.listFiles();
		if (files == null)
			return;
		List<File> rotated = new ArrayList<File>();
		for (File f : files) {
			String n = f.getName();
			if (f.isFile() && n.startsWith(prefix) && n.endsWith(suffix) && n.length() > prefix.length() + suffix.length()
					&& Character.isDigit(n.charAt(prefix.length())))
				rotated.add(f);
		}
		File[] sorted = rotated.toArray(new File[rotated.size()]);
		Arrays.sort(sorted, new Comparator<File>() {
			public int compare(File a, File b) {
				String[] x = splitRotated(a.getName(), prefix, suffix);
				String[] y = splitRotated(b.getName(), prefix, suffix);
				int c = x[0].compareTo(y[0]);
				if (c != 0)
					return c;
				if (x[1].length() != y[1].length())
					return x[1].length() < y[1].length() ? -1 : 1;
				return x[1].compareTo(y[1]);
			}
		});
		for (int i = 0; i < sorted.length - rotationCount; i++)
			sorted[i].delete();
	}

	/** Splits a stamped name into its stamp and its copy number ("" when it has none). */
	private String[] splitRotated(String name, String prefix, String suffix) {
		String middle = name.substring(prefix.length(), name.length() - suffix.length());
		int len = rotationType.getDatePattern().length();
		if (middle.length() > len + 1 && middle.charAt(len) == '_') {
			String rest = middle.substring(len + 1);
			boolean digits = true;
			for (int i = 0; i < rest.length(); i++)
				if (!Character.isDigit(rest.charAt(i)))
					digits = false;
			if (digits)
				return new String[] { middle.substring(0, len), rest };
		}
		return new String[] { middle, "" };
	}

	public static class FileRotatorBuilder {
		private String fileName;
		private String rotationDir;
		private FileRotationType rotationType = FileRotationType.DAY;
		private int rotationCount;
		private boolean isLogFile = true;

		public FileRotatorBuilder fileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		public FileRotatorBuilder rotationDir(String rotationDir) {
			this.rotationDir = rotationDir;
			return this;
		}

		public FileRotatorBuilder rotationType(FileRotationType rotationType) {
			this.rotationType = rotationType;
			return this;
		}

		/** At most this many stamped copies are kept; 0 or less keeps all. */
		public FileRotatorBuilder rotationCount(int rotationCount) {
			this.rotationCount = rotationCount;
			return this;
		}

		public FileRotatorBuilder isLogFile(boolean isLogFile) {
			this.isLogFile = isLogFile;
			return this;
		}

		public FileRotator build() {
			return new FileRotator(this);
		}
	}
}
