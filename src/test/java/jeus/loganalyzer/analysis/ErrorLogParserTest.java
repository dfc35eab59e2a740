/*
 * Runs ErrorLogParser tasks over server logs written into temporary directories, for the single
 * day 20240102. Each test checks the report file under reportPath, the resultList line (report
 * name and count) under getResultPath, and, where relevant, the rows LogAnalyzerService.getRows
 * returns for the task. The rule's module list holds field patterns a record must match; with an
 * empty list the tests expect every record in the report. The task directories are found with
 * firstMissing before the run and removed with the temporary directory afterwards.
 */
package jeus.loganalyzer.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Vector;

import jeus.loganalyzer.common.PatternInfo;
import jeus.loganalyzer.common.RuleInfo;
import jeus.server.service.LogAnalyzerService;
import jeus.util.JeusBootstrapProperties;
import jeus.util.file.FileUtils;
import jeus.util.properties.JeusPropertyValues;

import org.junit.Test;

/**
 * An error log task (as the log analyzer service runs it) reads the log files of its days, keeps
 * the records whose fields match the rule's patterns and every stack trace, writes them to the
 * task's report with their count, and saves the task as completed.
 */
public class ErrorLogParserTest {

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	/** The outermost directory of path that does not exist yet, to be removed afterwards. */
	private static File firstMissing(File path) {
		// Starting from path means an existing path is returned as itself rather than null. It is
		// then removed in full, not just what the test added.
		File missing = path;
		for (File f = path.getAbsoluteFile(); f != null && !f.exists(); f = f.getParentFile())
			missing = f;
		return missing;
	}

	@Test
	public void reportsMatchingRecordsAndStackTraces() throws Exception {
		File dir = Files.createTempDirectory("errlog").toFile();
		// This file is dated outside the rule's range, so its record must not reach the report.
		write(new File(dir, "server_20240101.log"), "[2024.01.01 09:00:00] [INFO] [JNDI.Server-1] other day\n");
		// Only the JNDI record matches the module pattern. The SEVERE TM-5 record is left out
		// despite its level. The exception block between the markers is kept.
		write(new File(dir, "server_20240102.log"), "[2024.01.02 10:00:00] [INFO] [JNDI.Server-1] naming started\n"
				+ "[2024.01.02 10:00:01] [SEVERE] [TM-5] recovery failed\n"
				+ "<<__Exception__>>\njava.lang.IllegalStateException: boom\n\tat a.B.c(B.java:1)\n<<__!Exception__>>\n");
		RuleInfo rule = new RuleInfo();
		rule.setTaskName("errlogtest" + System.nanoTime());
		rule.setFilePattern(dir.getPath() + File.separator + "server_%d{yyyyMMdd}.log");
		rule.setStartDate(20240102);
		rule.setEndDate(20240102);
		Vector modules = new Vector();
		// The regex matches the source module "JNDI.Server-1" but not "TM-5".
		modules.add(new PatternInfo("sourceModuleName", "JNDI\\..*"));
		rule.setModuleList(modules);

		File[] created = {
				firstMissing(new File(JeusPropertyValues.JEUS_LOGANALYZER_HOME + File.separator + "__task__", rule.getTaskName())),
				firstMissing(new File(JeusBootstrapProperties.JEUS_HOME + File.separator + "workspace" + File.separator + "__task__", rule.getTaskName())),
				dir };
		ErrorLogParser parser = new ErrorLogParser(rule);
		try {
			parser.execute("worker-1");

			String report = new String(Files.readAllBytes(new File(parser.reportPath, "server_errorlog.txt").toPath()));
			assertEquals("[2024.01.02 10:00:00] [INFO] [JNDI.Server-1] naming started\n"
					+ "<<__Exception__>>\njava.lang.IllegalStateException: boom\n\tat a.B.c(B.java:1)\n<<__!Exception__>>\n", report);
			// The count of 2 is the one matching record plus the one stack trace block.
			assertEquals("server_errorlog=2\n", new String(Files.readAllBytes(new File(parser.getResultPath(), "resultList").toPath())));

			// The .ser file is read until EOFException, and the last Task object read is checked.
			// It must be COMPLETED and carry the thread id given to execute.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(parser.getResultPath(), rule.getTaskName() + ".ser")));
			Task task = null;
			try {
				while (true)
					task = (Task) in.readObject();
			} catch (java.io.EOFException end) {
				in.close();
			}
			assertSame(TaskStatus.COMPLETED, task.getStatus());
			assertEquals("worker-1", task.getThreadID());
		} finally {
			for (int i = 0; i < created.length; i++)
				FileUtils.deleteDirectoryRecursively(created[i]);
		}
	}

	/**
	 * Runs a task over the one log file "name" written with text in a fresh directory (the file
	 * pattern is the directory, sub, then pattern) and returns its report, its resultList and the
	 * report's rows as the log analyzer service shows them, one a line.
	 */
	private static String[] analyze(String sub, String pattern, String name, String text, long bufferSize) throws Exception {
		File dir = Files.createTempDirectory("errlog").toFile();
		File logDir = new File(dir, sub);
		logDir.mkdirs();
		write(new File(logDir, name), text);
		RuleInfo rule = new RuleInfo();
		rule.setTaskName("errlogtest" + System.nanoTime());
		rule.setFilePattern(logDir.getPath() + File.separator + pattern);
		rule.setStartDate(20240102);
		rule.setEndDate(20240102);
		rule.setBufferSize(bufferSize);
		rule.setModuleList(new Vector());
		File[] created = {
				firstMissing(new File(JeusPropertyValues.JEUS_LOGANALYZER_HOME + File.separator + "__task__", rule.getTaskName())),
				firstMissing(new File(JeusBootstrapProperties.JEUS_HOME + File.separator + "workspace" + File.separator + "__task__", rule.getTaskName())),
				dir };
		try {
			ErrorLogParser parser = new ErrorLogParser(rule);
			parser.execute("worker-1");
			// The test aPagePastTheLastRowIsEmpty reads the last two arguments as 10 rows a page
			// and the page number. The first cell of each row is its shown text.
			String[][] rows = new LogAnalyzerService().getRows(rule.getTaskName(), "server_errorlog", 10, 1);
			StringBuffer shown = new StringBuffer();
			for (int i = 0; i < rows.length; i++)
				shown.append(rows[i][0]).append("\n");
			return new String[] { new String(Files.readAllBytes(new File(parser.reportPath, "server_errorlog.txt").toPath())),
					new String(Files.readAllBytes(new File(parser.getResultPath(), "resultList").toPath())), shown.toString() };
		} finally {
			for (int i = 0; i < created.length; i++)
				FileUtils.deleteDirectoryRecursively(created[i]);
		}
	}

	@Test
	public void aPagePastTheLastRowIsEmpty() throws Exception {
		File dir = Files.createTempDirectory("errlog").toFile();
		write(new File(dir, "server_20240102.log"), "[2024.01.02 10:00:00] [INFO] [JNDI.Server-1] naming started\n");
		RuleInfo rule = new RuleInfo();
		rule.setTaskName("errlogtest" + System.nanoTime());
		rule.setFilePattern(dir.getPath() + File.separator + "server_%d{yyyyMMdd}.log");
		rule.setStartDate(20240102);
		rule.setEndDate(20240102);
		rule.setModuleList(new Vector());
		File[] created = {
				firstMissing(new File(JeusPropertyValues.JEUS_LOGANALYZER_HOME + File.separator + "__task__", rule.getTaskName())),
				firstMissing(new File(JeusBootstrapProperties.JEUS_HOME + File.separator + "workspace" + File.separator + "__task__", rule.getTaskName())),
				dir };
		try {
			new ErrorLogParser(rule).execute("worker-1");
			// A one-record report has nothing on page 2, and getRows returns an empty array rather
			// than null.
			assertEquals(0, new LogAnalyzerService().getRows(rule.getTaskName(), "server_errorlog", 10, 2).length);
		} finally {
			for (int i = 0; i < created.length; i++)
				FileUtils.deleteDirectoryRecursively(created[i]);
		}
	}

	@Test
	public void aStackTraceCutOffByTheEndOfTheFileIsReportedClosed() throws Exception {
		// The log ends inside an exception block with no closing marker. The report must add the
		// closing marker itself and count the block.
		String[] result = analyze("logs", "server_%d{yyyyMMdd}.log", "server_20240102.log",
				"[2024.01.02 10:00:00] [INFO] [JNDI.Server-1] naming started\n<<__Exception__>>\njava.lang.IllegalStateException: cut\n", 1024 * 1024);
		String block = "<<__Exception__>>\njava.lang.IllegalStateException: cut\n<<__!Exception__>>\n";
		assertEquals("[2024.01.02 10:00:00] [INFO] [JNDI.Server-1] naming started\n" + block, result[0]);
		assertEquals("server_errorlog=2\n", result[1]);
		// The shown rows, joined one per line, give the record and then the closed block.
		assertEquals("[2024.01.02 10:00:00] [INFO] [JNDI.Server-1] naming started\n" + block + "\n", result[2]);
	}

	@Test
	public void aLineThatFillsTheBufferIsStillReported() throws Exception {
		String lines = "[2024.01.02 10:00:00] [INFO] [JNDI.Server-1] first\n[2024.01.02 10:00:01] [INFO] [JNDI.Server-1] second\n";
		// The two lines are 51 and 52 bytes, 103 in all, so a 60-byte buffer cannot hold both.
		// Both must still be reported and counted.
		String[] result = analyze("logs", "server_%d{yyyyMMdd}.log", "server_20240102.log", lines, 60);
		assertEquals(lines, result[0]);
		assertEquals("server_errorlog=2\n", result[1]);
	}

	@Test
	public void aFilePatternWithoutADateMayHaveADotInItsDirectory() throws Exception {
		String line = "[2024.01.02 10:00:00] [INFO] [JNDI.Server-1] naming started\n";
		// "jeus6.0" puts a dot in the directory, and the undated pattern must still find
		// server.log there.
		assertEquals(line, analyze("jeus6.0", "server.log", "server.log", line, 1024 * 1024)[0]);
	}
}
