/*
 * Holds a resource-caching element's settings: a memory limit and an idle time as unparsed
 * strings, and a Vector of directories, all stored as given without checks.
 */
package jeus.descriptor.tool;

import java.util.Vector;

/**
 * a class for mapping <resource-caching> element.
 */
public class ResourceCachingDescriptor implements java.io.Serializable {
	private String maxCacheMemory = null;
	/**
	 * Defaults to "0" only through the no-argument constructor; the three-argument constructor
	 * replaces it, even with null.
	 */
	private String maxIdleTime = "0";
	private Vector cachedDirList = null;

	public ResourceCachingDescriptor() {
	}

	public ResourceCachingDescriptor(String maxMem, String maxIdle, Vector list) {
		this.maxCacheMemory = maxMem;
		this.maxIdleTime = maxIdle;
		this.cachedDirList = list;
	}

	public void setMaxCacheMemory(String maxMem) {
		this.maxCacheMemory = maxMem;
	}

	public void setMaxIdleTime(String maxIdle) {
		this.maxIdleTime = maxIdle;
	}

	public void setCachedDirList(Vector list) {
		this.cachedDirList = list;
	}

	public String getMaxCacheMemory() {
		return this.maxCacheMemory;
	}

	public String getMaxIdleTime() {
		return this.maxIdleTime;
	}

	public Vector getCachedDirList() {
		return this.cachedDirList;
	}

	public String toString() {
		// Returns only the class name, so printing an instance shows none of its settings.
		return getClass().getName();
	}
}
