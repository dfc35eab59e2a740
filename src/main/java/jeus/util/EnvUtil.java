package jeus.util;

/**
 * Environment variables of the process.
 */
public class EnvUtil {
	/** The value of the environment variable name, or null. */
	public static String getenv(String name) {
		return System.getenv(name);
	}
}
