/*
 * Reads a log incrementally through StackTraceService.stackTrace, which takes a pattern, a file
 * name and a start offset. The test appends text in two steps. After each step it checks that the
 * returned trace is exactly the newly appended text and that the returned position equals the file
 * length. Feeding the first result's file name and position into the second call therefore reads
 * only the later append.
 */
package jeus.loganalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Each call returns what was written to the log since the position the last call returned, and
 * the position to go on from.
 */
public class StackTraceServiceTest {

	private static void append(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file, true);
		w.write(text);
		w.close();
	}

	@Test
	public void readsTheLogFromTheLastPosition() throws Exception {
		File dir = Files.createTempDirectory("stacktrace").toFile();
		File log = new File(dir, "server.log");
		// The pattern is the log's own path with no date placeholder.
		String pattern = new File(dir, "server.log").getPath();
		StackTraceService service = new StackTraceService();
		try {
			append(log, "[2024.01.02 10:00:00][2] started\n");
			StackTraceResult first = service.stackTrace(pattern, log.getPath(), 0);
			assertEquals("[2024.01.02 10:00:00][2] started\n", first.getTrace());
			assertEquals(log.length(), first.getStartPos());

			append(log, "java.lang.IllegalStateException: boom\n\tat a.B.c(B.java:1)\n");
			StackTraceResult next = service.stackTrace(pattern, first.getFileName(), first.getStartPos());
			assertEquals("java.lang.IllegalStateException: boom\n\tat a.B.c(B.java:1)\n", next.getTrace());
			assertEquals(log.length(), next.getStartPos());

			// A null pattern yields null rather than a result.
			assertNull(service.stackTrace(null, log.getPath(), 0));
		} finally {
			// The log goes first because File.delete removes only an empty directory.
			log.delete();
			dir.delete();
		}
	}
}
