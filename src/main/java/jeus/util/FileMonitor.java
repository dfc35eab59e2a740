package jeus.util;

import java.io.File;

/**
 * Told by FileMonitorTask that a watched file was changed, created or deleted.
 */
public interface FileMonitor {
	void fileChanged(File file);
}
