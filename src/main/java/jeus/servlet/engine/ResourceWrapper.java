package jeus.servlet.engine;

import java.io.File;

/**
 * A cached resource file: its bytes and the time it was last used, so that the cache can drop
 * resources nobody asked for within the idle time.
 */
public class ResourceWrapper {
	private File file;
	private byte[] bytes;
	private long lastAccessTime;

	public ResourceWrapper(File file, byte[] bytes) {
		this.file = file;
		this.bytes = bytes;
		this.lastAccessTime = System.currentTimeMillis();
	}

	public byte[] getBytes() {
		lastAccessTime = System.currentTimeMillis();
		return bytes;
	}

	public long getResourceSize() {
		return bytes == null ? 0 : bytes.length;
	}

	public boolean isIdleResource(long maxIdleTime) {
		return System.currentTimeMillis() - lastAccessTime > maxIdleTime;
	}

	public File getFile() {
		return file;
	}

	public void clear() {
		bytes = null;
		file = null;
	}
}
