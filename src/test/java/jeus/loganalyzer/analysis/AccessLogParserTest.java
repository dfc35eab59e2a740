/*
 * Runs AccessLogParser tasks over a one-day access log in a temporary directory. A "_metainfo"
 * file beside the log gives the line format. The rule names ACCESS_LOGGER, a dated file pattern
 * and the single day 20240102. After execute, the report files are read from reportPath and
 * resultList from getResultPath. Every run uses a nanoTime-suffixed task name and deletes its task
 * directories under the log analyzer home and the workspace, as well as the temporary directory.
 */
package jeus.loganalyzer.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jeus.loganalyzer.common.RuleInfo;
import jeus.util.JeusBootstrapProperties;
import jeus.util.file.FileUtils;
import jeus.util.logging.UserAccessFormatter;
import jeus.util.properties.JeusPropertyValues;

import org.junit.Test;

/**
 * An access log task (as the log analyzer service runs it for ACCESS_LOGGER) counts each hit
 * under the hour of the day it was made in.
 */
public class AccessLogParserTest {

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	@Test
	public void timeStatisticsCountEachHitUnderItsHour() throws Exception {
		File dir = Files.createTempDirectory("accesslog").toFile();
		File log = new File(dir, "access_20240102.log");
		write(log, "[2024.01.02 09:15:00] 10.0.0.1 \"GET /a\" 200 5\n"
				+ "[2024.01.02 09:40:00] 10.0.0.2 \"GET /b\" 404 7\n"
				+ "[2024.01.02 14:00:00] 10.0.0.1 \"GET /a\" 200 3\n");
		// what AccessFileHandler writes beside a new log
		write(new File(log.getPath() + "_metainfo"), "0:[%{yyyy.MM.dd HH:mm:ss}t] %a \"%m %U\" %s %D\n");

		RuleInfo rule = new RuleInfo();
		// The nanoTime suffix keeps each run's task directories apart from those of any other run.
		rule.setTaskName("acclogtest" + System.nanoTime());
		rule.setLoggerType("ACCESS_LOGGER");
		// With both dates set to 20240102, %d{yyyyMMdd} resolves to access_20240102.log.
		rule.setFilePattern(dir.getPath() + File.separator + "access_%d{yyyyMMdd}.log");
		rule.setStartDate(20240102);
		rule.setEndDate(20240102);
		rule.setModuleList(new Vector());
		// These are the task directories that execute writes under, plus the temporary log
		// directory, all removed in finally.
		File[] created = {
				new File(JeusPropertyValues.JEUS_LOGANALYZER_HOME + File.separator + "__task__", rule.getTaskName()),
				new File(JeusBootstrapProperties.JEUS_HOME + File.separator + "workspace" + File.separator + "__task__", rule.getTaskName()),
				dir };
		AccessLogParser parser = new AccessLogParser(rule);
		try {
			parser.execute("worker-1");
			String stats = new String(Files.readAllBytes(new File(parser.reportPath, "TIME_STATISTICS.txt").toPath()));
			// key, hits, hit rate, errors, ...
			assertEquals(stats, 2, stats.split("\n").length);
			// 2 of 3 hits is 66.7 percent, shown as 67.0, and the 404 counts as its one error. 1
			// of 3 is 33.3, shown as 33.0.
			assertTrue(stats, stats.contains("09:00:00-09:59:59\t2\t67.0\t1\t"));
			assertTrue(stats, stats.contains("14:00:00-14:59:59\t1\t33.0\t0\t"));
		} finally {
			for (int i = 0; i < created.length; i++)
				FileUtils.deleteDirectoryRecursively(created[i]);
		}
	}

	/**
	 * Three hits: two in hour 9 and one in hour 14, with %D values of 5, 7 and 3 ms that sum to
	 * 15.
	 */
	private static final String HITS = "[2024.01.02 09:15:00] 10.0.0.1 \"GET /a\" 200 5\n"
			+ "[2024.01.02 09:40:00] 10.0.0.2 \"GET /b\" 404 7\n"
			+ "[2024.01.02 14:00:00] 10.0.0.1 \"GET /a\" 200 3\n";

	/**
	 * Runs a task with the given buffer size over the HITS of one day and returns the task's
	 * report files and its resultList by name.
	 */
	private static Map analyze(long bufferSize) throws Exception {
		File dir = Files.createTempDirectory("accesslog").toFile();
		File log = new File(dir, "access_20240102.log");
		write(log, HITS);
		write(new File(log.getPath() + "_metainfo"), "0:[%{yyyy.MM.dd HH:mm:ss}t] %a \"%m %U\" %s %D\n");
		RuleInfo rule = new RuleInfo();
		rule.setTaskName("acclogtest" + System.nanoTime());
		rule.setLoggerType("ACCESS_LOGGER");
		rule.setFilePattern(dir.getPath() + File.separator + "access_%d{yyyyMMdd}.log");
		rule.setStartDate(20240102);
		rule.setEndDate(20240102);
		rule.setBufferSize(bufferSize);
		rule.setModuleList(new Vector());
		File[] created = {
				new File(JeusPropertyValues.JEUS_LOGANALYZER_HOME + File.separator + "__task__", rule.getTaskName()),
				new File(JeusBootstrapProperties.JEUS_HOME + File.separator + "workspace" + File.separator + "__task__", rule.getTaskName()),
				dir };
		try {
			AccessLogParser parser = new AccessLogParser(rule);
			parser.execute("worker-1");
			Map files = new HashMap();
			// Only plain files are kept. resultList lives under the result path, not the report
			// path.
			File[] reports = new File(parser.reportPath).listFiles();
			for (int i = 0; i < reports.length; i++)
				if (reports[i].isFile())
					files.put(reports[i].getName(), new String(Files.readAllBytes(reports[i].toPath())));
			files.put("resultList", new String(Files.readAllBytes(new File(parser.getResultPath(), "resultList").toPath())));
			return files;
		} finally {
			for (int i = 0; i < created.length; i++)
				FileUtils.deleteDirectoryRecursively(created[i]);
		}
	}

	@Test
	public void processingTimeSharesAreTakenOfTheWholeTime() throws Exception {
		String shares = (String) analyze(1024 * 1024).get("ip_processTime.txt");
		// 10.0.0.1 took 5 + 3 of the 15 ms, 10.0.0.2 took 7
		assertTrue(shares, shares.contains("10.0.0.1\t8\t53.0\n"));
		assertTrue(shares, shares.contains("10.0.0.2\t7\t47.0\n"));
	}

	@Test
	public void aLineThatFillsTheBufferIsStillReported() throws Exception {
		// Each HITS line is 46 bytes, so a 60-byte buffer cannot hold two lines at once. All three
		// lines must still appear and be counted.
		Map files = analyze(60);
		assertEquals(HITS, files.get("access_accesslog.txt"));
		assertTrue((String) files.get("resultList"), ((String) files.get("resultList")).startsWith("access_accesslog=3\n"));
	}

	/** The fields after a request line, a dash session and a time in seconds are read as written. */
	@Test
	public void fieldsAfterTheRequestLineAreRead() throws Exception {
		// %r consumes the whole quoted "GET /a HTTP/1.1", %S reads the dash session, and %T turns
		// 1.005 seconds into 1005 ms.
		Map info = new UserAccessFormatter("%a \"%r\" %s %b %S %T").getLogRecord("10.0.0.1 \"GET /a HTTP/1.1\" 404 7 - 1.005");
		assertEquals("404", info.get("status"));
		assertEquals(Integer.valueOf(7), info.get("contentLength"));
		assertEquals(Long.valueOf(1005), info.get("processingTime"));
	}
}
