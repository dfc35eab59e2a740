/*
 * Holds settings for one map: its name, a storage type string (ser, xml, db, ldap, cert), a
 * loading mode (none, cache, memory), and a cache size and time. The defaults are an empty name,
 * the xml type, memory loading, a size of 1361 and a time of 30000. Setters store values without
 * any checks.
 */
package jeus.security.acl;

import java.io.Serializable;

public class MapInfo implements Serializable {
	static public final int DefaultCacheSize = 1361;
	static public final long DefaultCacheTime = 30000;

	// Mapping Types
	static public final String TYPE_SER = "ser";
	static public final String TYPE_XML = "xml";
	static public final String TYPE_DB = "db";
	static public final String TYPE_LDAP = "ldap";
	static public final String TYPE_CERT = "cert";

	// Mapping Load Types
	static public final int LOADING_NONE = 0;
	static public final int LOADING_CACHE = 1;
	static public final int LOADING_MEM = 2;

	private String mapName = "";
	private String mapType = TYPE_XML;
	private int mapLoading = LOADING_MEM;
	private int cacheSize = DefaultCacheSize;
	private long cacheTime = DefaultCacheTime;

	public MapInfo() {
	}

	/**
	 * cTime is an int widened to the long field, and the map name stays empty.
	 */
	public MapInfo(String type, int loading, int cSize, int cTime) {
		mapType = type;
		mapLoading = loading;
		cacheSize = cSize;
		cacheTime = cTime;
	}

	public MapInfo(String name, String type, int loading, int cSize, int cTime) {
		// Type, loading mode and cache values are set first; the name is set afterwards.
		this(type, loading, cSize, cTime);
		mapName = name;
	}

	public void setMapName(String name) {
		mapName = name;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapType(String type) {
		mapType = type;
	}

	public String getMapType() {
		return mapType;
	}

	public void setMapLoading(int loadType) {
		mapLoading = loadType;
	}

	public int getMapLoading() {
		return mapLoading;
	}

	public void setCacheSize(int size) {
		cacheSize = size;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheTime(long time) {
		cacheTime = time;
	}

	public long getCacheTime() {
		return cacheTime;
	}
}
