package jeus.utility.loganalyzer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import jeus.servlet.util.ErrorLogger;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The manager's log analysis of a local node (as RuleSetWIO runs it): the rules are set, the
 * day's error logs that the web container's ErrorLogger wrote are listed, and the matching lines,
 * each with the stack trace logged after it, are written to the report.
 */
public class LogParseTest {
	private static File home;
	private static File logDir;

	static {
		try {
			home = Files.createTempDirectory("anahome").toFile();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("jeus.home", home.getAbsolutePath());
	}

	@BeforeClass
	public static void writeLog() {
		ErrorLogger logger = new ErrorLogger(new File(home, "error.log"), 0, 1);
		logger.setLogLevel(ErrorLogger.DEBUG);
		logger.log("WebContainerMngr", "context group started", ErrorLogger.ERROR);
		logger.log("EJBDescriptor", "invalid descriptor", new IllegalStateException("boom"), ErrorLogger.ERROR);
		logger.log("EJBDescriptor", "descriptor detail", ErrorLogger.DEBUG);
		logger.close();
		logDir = new File(home, "errorlog");
	}

	private static String analyze(String op, String level, String[] days) throws Exception {
		TreeNodeObject node = new TreeNodeObject("container1", 4, logDir.getAbsolutePath(), "error", true);
		node.setMachineName("localhost");
		LogParse parse = new LogParse();
		parse.logParse(node, days, new String[] { op, "Level " + level, "", "3", "5.0", "false" }, -1);
		parse.paringErrorList(node);
		assertTrue(parse.getFileTotalSize() > 0);
		parse.errorLogParse(node);
		File reportFile = new File(parse.getPath());
		String report = new String(Files.readAllBytes(reportFile.toPath()));
		parse.close();
		// a report is named by the second it was made in; the next analysis gets its own
		reportFile.delete();
		return report;
	}

	private static String[] today() {
		String d = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String[] day = { d.substring(0, 4), d.substring(4, 6), d.substring(6, 8) };
		return new String[] { day[0], day[1], day[2], day[0], day[1], day[2] };
	}

	@Test(timeout = 60000)
	public void andRuleKeepsTheLinesOfTheDayLevelAndModuleWithTheirStackTraces() throws Exception {
		String report = analyze("AND", "2", today());
		assertTrue(report, report.contains("[EJBDescriptor] invalid descriptor"));
		assertTrue(report, report.contains("<<__Exception__>>"));
		assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
		assertFalse(report, report.contains("context group started"));
		assertFalse(report, report.contains("descriptor detail"));
	}

	@Test(timeout = 60000)
	public void orRuleKeepsEveryLineThatPassesOneRule() throws Exception {
		// every line of the day passes the date rule, whatever its level and module
		String report = analyze("OR", "1", today());
		assertTrue(report, report.contains("context group started"));
		assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
		assertTrue(report, report.contains("[EJBDescriptor] descriptor detail"));
	}

	@Test(timeout = 60000)
	public void anUndatedLogBesideTheDatedOnesIsPassedOver() throws Exception {
		File current = new File(logDir, "error.log");
		Files.write(current.toPath(), "current log\n".getBytes());
		try {
			String report = analyze("AND", "2", today());
			assertTrue(report, report.contains("[EJBDescriptor] invalid descriptor"));
		} finally {
			current.delete();
		}
	}
}
