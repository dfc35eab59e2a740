/*
 * Reads the JVM vendor once from java.vm.vendor and offers a case-insensitive check for IBM on
 * that value.
 */
package jeus.util;

public class JDKVendor {
	private static String vendorName = System.getProperty("java.vm.vendor");
	
	private JDKVendor() {
		
	}
	
	public static boolean isIBMJDK() {
		if (vendorName.toLowerCase().indexOf("ibm") >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getJDKVendor() {
		return vendorName;
	}
}
