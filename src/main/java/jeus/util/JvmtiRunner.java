/*
 * Loads native jtiagent on class initialization; forceGarbageCollection returns false if the
 * native call throws.
 */
package jeus.util;

public class JvmtiRunner {
	static {
		System.loadLibrary("jtiagent");
	}
	
	public static native boolean runForceGarbageCollection();
	
	public static boolean forceGarbageCollection () {
		boolean result = false;
		
		try {
			result = runForceGarbageCollection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
