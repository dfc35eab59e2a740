/*
 * Checks that a JeusLogger with a file handler and a console handler drops a catalog message below
 * its level and otherwise fills the message's pattern with its arguments. It also checks that a
 * JeusPrintStream bound to the logger logs its printed lines, that SimpleLogDateFormat matches
 * SimpleDateFormat at the default zone's raw offset, and that FileRotator keeps its newest
 * numbered copies. The first test swaps the static JeusPrintStream.out and binds the logger, so
 * its finally block undoes both.
 */
package jeus.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.logging.Level;

import jeus.util.JeusPrintStream;
import jeus.util.SimpleLogDateFormat;
import jeus.util.message.JeusMessage_TM3;

import org.junit.Test;

/**
 * A catalog entry logged at its level shows its pattern filled with the arguments on the console
 * and in the log file, and is left out below the logger's level; a line printed to a bound
 * JeusPrintStream is logged too.
 */
public class JeusLoggerTest {

	@Test
	public void catalogEntryGoesToConsoleAndFileByLevel() throws Exception {
		File dir = Files.createTempDirectory("jeuslog").toFile();
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream savedOut = JeusPrintStream.out;
		// Autoflush is on, so each console line reaches the buffer at once; the ConsoleHandler's
		// output is read from this buffer at the end.
		JeusPrintStream.out = new PrintStream(console, true);
		JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.test.catalog");
		FileHandler file = new FileHandler();
		try {
			HashMap map = new HashMap();
			map.put("pattern", dir + File.separator + "test_%d{yyyyMMdd}.log");
			map.put("validDay", Integer.valueOf(1));
			file.setProperty(map);
			logger.setUseParentHandlers(false);
			logger.addHandler(file);
			logger.addHandler(new ConsoleHandler());

			// The message's level is FINER, which is below FINE, so this first entry is dropped;
			// the console check at the end shows that coordinatorA never appeared.
			logger.setLevel(Level.FINE);
			logger.log(JeusMessage_TM3._5001_LEVEL, JeusMessage_TM3._5001, "coordinatorA", "tx1");
			logger.setLevel(Level.ALL);
			logger.log(JeusMessage_TM3._5001_LEVEL, JeusMessage_TM3._5001, "coordinatorB", "tx2");
			JeusPrintStream.setLogger(logger);
			new JeusPrintStream(System.out).println("printed line");
		} finally {
			// The logger is unbound before out is restored, and the FileHandler is closed so that
			// its lines are on disk before they are read.
			JeusPrintStream.setLogger(null);
			JeusPrintStream.out = savedOut;
			file.close();
			logger.close();
		}

		String expected = "initiating pseudo root coordinator representing coordinatorB associated with transaction tx2";
		// The current file is expected under the pattern with its date part gone:
		// test_%d{yyyyMMdd}.log is read as test.log.
		List<String> lines = Files.readAllLines(new File(dir, "test.log").toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("\\[\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d\\] \\[FINER\\] .*" + expected));
		assertTrue(lines.get(1), lines.get(1).endsWith("[INFO] printed line"));
		String shown = console.toString();
		assertTrue(shown, shown.contains(expected) && shown.contains("printed line") && !shown.contains("coordinatorA"));
	}

	/** An access log date format may run its fields together. */
	@Test
	public void adjacentDateFieldsAreEachPrinted() {
		Date date = new Date(1234567890123L);
		SimpleDateFormat expected = new SimpleDateFormat("yyyyMMddHHmmss");
		expected.setTimeZone(new SimpleTimeZone(TimeZone.getDefault().getRawOffset(), "raw"));
		assertEquals(expected.format(date), new SimpleLogDateFormat("yyyyMMddHHmmss").format(date));
	}

	/** With more than ten copies in one day, the newest numbered copies are the ones kept. */
	@Test
	public void rotationKeepsTheNewestNumberedCopies() throws Exception {
		File dir = Files.createTempDirectory("jeusrotate").toFile();
		File log = new File(dir, "JeusServer.log");
		FileRotator rotator = new FileRotator.FileRotatorBuilder().fileName(log.getPath()).rotationCount(3).build();
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.clear();
		day.set(2024, 0, 2);
		for (int i = 0; i < 12; i++) {
			Files.write(log.toPath(), new byte[] { (byte) i });
			assertTrue(rotator.generate(day));
		}
		String[] kept = dir.list();
		// The sort is by text, so the _9 copy comes after _10 and _11, and the live JeusServer.log
		// is not among the files left after the last generate.
		java.util.Arrays.sort(kept);
		assertEquals("[JeusServer_20240102_10.log, JeusServer_20240102_11.log, JeusServer_20240102_9.log]",
				java.util.Arrays.toString(kept));
	}
}
