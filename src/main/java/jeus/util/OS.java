package jeus.util;

/**
 * The operating system this process runs on (from os.name).
 */
public final class OS {
	private static final String NAME = System.getProperty("os.name", "").toLowerCase();

	private OS() {
	}

	public static boolean isWindows() {
		return NAME.startsWith("windows");
	}

	/** Windows, also when os.name was set to something odd: the file separator says so too. */
	public static boolean isWindowsForSure() {
		return isWindows() && "\\".equals(System.getProperty("file.separator"));
	}

	public static boolean isLinux() {
		return NAME.startsWith("linux");
	}

	public static boolean isSolaris() {
		return NAME.startsWith("sunos") || NAME.startsWith("solaris");
	}

	public static boolean isAIX() {
		return NAME.startsWith("aix");
	}

	/** A Unix other than Linux, Solaris and AIX (HP-UX, the BSDs, Mac OS). */
	public static boolean isUNIX() {
		return NAME.startsWith("hp-ux") || NAME.endsWith("bsd") || NAME.startsWith("mac") || NAME.startsWith("darwin");
	}
}
