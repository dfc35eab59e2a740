package jeus.util;

/**
 * OS Usage
 * 
 * 1. getting pid to check java process
 * 2. Thread dump
 */
public class CUtility {
	static {
		String libName = "CUtility";
		// If the CUtility native library cannot be found, loading this class throws
		// UnsatisfiedLinkError.
		System.loadLibrary(libName);
	}

	public static native int getPID();

	public static native byte[] getInputBytes();

	public static native int dumpThreads(int pid);

	public static native int kill(int pid);

	public static native String getenv(String envName);
}
