package jeus.deploy;

import java.io.File;
import java.io.Serializable;

/**
 * The size and modification time of the application file a server holds, to tell whether it must
 * download the file again.
 */
public class ApplicationFileInfo implements Serializable {
	private final long lastModifiedTime;

	private final long filesize;

	public ApplicationFileInfo(long lastModifiedTime, long filesize) {
		this.lastModifiedTime = lastModifiedTime;
		this.filesize = filesize;
	}

	public ApplicationFileInfo(File file) {
		this(file.lastModified(), file.length());
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public long getFilesize() {
		return filesize;
	}
}
