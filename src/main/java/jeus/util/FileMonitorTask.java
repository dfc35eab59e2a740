/*
 * Polls a fixed set of files for modification-time changes: the constructor records each file's
 * timestamp, and each run compares it with the current one, stores the new value and notifies the
 * monitor of every file that differs.
 */
package jeus.util;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileMonitorTask extends ScheduleTask {
	private HashMap<File,Long> fileMap= new HashMap<File,Long>();
	private FileMonitor monitor;
	
	public FileMonitorTask(Collection<String> checkFileList, FileMonitor monitor) {
		this.monitor = monitor;
		for (String fileName : checkFileList) {
			File f = new File(fileName);
			fileMap.put(f, new Long(f.lastModified()));
		}		
	}
	
	public void run() {
		try {
			Iterator iterator = fileMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				File f = (File)entry.getKey();
				long modified = ((Long)entry.getValue()).longValue();
				long lastModified = f.lastModified();
				// A missing file reports 0 from lastModified, so deleting or creating a watched
				// file also counts as a change.
				if (lastModified != modified) {
					fileMap.put(f, new Long(lastModified));
					monitor.fileChanged(f);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}	
	}
}
