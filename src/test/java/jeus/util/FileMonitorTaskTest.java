/*
 * Checks FileMonitorTask against two temporary files and a callback that records each reported
 * File. The first run only takes the baseline, pushing one file's modification time back a minute
 * brings one report, and a further run with no change adds nothing.
 */
package jeus.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The file monitor reports a watched file whose modification time changed, once, and nothing for
 * an unchanged file.
 */
public class FileMonitorTaskTest {

	@Test
	public void changedFileIsReportedOnce() throws Exception {
		File changed = File.createTempFile("monitor", ".xml");
		File unchanged = File.createTempFile("monitor", ".xml");
		changed.deleteOnExit();
		unchanged.deleteOnExit();
		final List<File> reported = new ArrayList<File>();
		FileMonitorTask task = new FileMonitorTask(Arrays.asList(changed.getPath(), unchanged.getPath()), new FileMonitor() {
			public void fileChanged(File file) {
				reported.add(file);
			}
		});

		task.run();
		assertEquals(0, reported.size());

		// The test expects a time moved back to count as a change too; moving it back avoids
		// waiting on the clock.
		changed.setLastModified(changed.lastModified() - 60000L);
		task.run();
		assertEquals(1, reported.size());
		assertEquals(changed.getPath(), reported.get(0).getPath());

		task.run();
		assertEquals(1, reported.size());
	}
}
