/*
 * On Windows, the class looks up com.ibm.jvm.Dump.JavaDump at load time; dumpThreads calls it,
 * ignoring pid and returning 0 even when the call throws, and otherwise hands pid to the native
 * CUtility.dumpThreads.
 */
package jeus.util;

import java.lang.reflect.Method;

public class DumpThread {
	private static Method dumpMethod = null;

	static {
		String OSName = System.getProperty("os.name", "").toLowerCase();

		if (OSName.startsWith("windows")) {
			try {
				dumpMethod = Class.forName("com.ibm.jvm.Dump").getMethod("JavaDump", null);
			} catch (Exception ex) {
			}
		}
	}

	public static int dumpThreads(int pid) {
		if (dumpMethod != null) {
			try {
				dumpMethod.invoke(null, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return 0;
		} else {
			return CUtility.dumpThreads(pid);
		}
	}

	public static void main(String[] args) {
		dumpThreads(0);
	}
}
