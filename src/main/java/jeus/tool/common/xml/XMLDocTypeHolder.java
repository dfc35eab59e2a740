package jeus.tool.common.xml;

import java.util.HashMap;

/**
 * Remembers the DOCTYPE public and system ID of each XML file the tools read, by file path, so
 * that XMLUtil.saveWIO writes the file back with the DOCTYPE it had.
 */
public class XMLDocTypeHolder {
	private static final HashMap publicIDs = new HashMap();
	private static final HashMap systemIDs = new HashMap();

	public static synchronized void putPublicID(String path, String publicID) {
		publicIDs.put(path, publicID);
	}

	public static synchronized void putSystemID(String path, String systemID) {
		systemIDs.put(path, systemID);
	}

	public static synchronized String getPublicID(String path) {
		return (String) publicIDs.get(path);
	}

	public static synchronized String getSystemID(String path) {
		return (String) systemIDs.get(path);
	}

	/** Whether the DOCTYPE of the file was recorded (it may be none). */
	public static synchronized boolean contains(String path) {
		return systemIDs.containsKey(path);
	}
}
