/*
 * Holds the version string as a public, static, non-final field.
 */
package jeus.servlet.common;

public class WebContainerVersionInfo {
	
	public static String VERSION = "5.0.0.0";

}
