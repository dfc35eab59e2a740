/*
 * Writes an error log with ErrorLogger, starts a server and looks up its node1_Analyzer service.
 * It then runs the local analysis steps remotely in order (logParse, paringErrorList,
 * errorLogParse) and reads the report from the path the service returns. Reading that path
 * straight from disk, and comparing file separators, relies on the server running on this machine.
 */
package jeus.utility.loganalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.naming.NameNotFoundException;

import jeus.server.ServerTestSupport;
import jeus.servlet.util.ErrorLogger;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The node's server exports its log analyzer as node1_Analyzer, as the manager tool's log
 * analysis tree looks it up; the error log analysis runs in the server and its report is read
 * back. No analyzer stands under another node's name.
 */
public class RemoteLogAnalysisTest {
	static {
		ServerTestSupport.freePorts();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test(timeout = 300000)
	public void analyzesTheLogsOfTheNodeInTheServer() throws Exception {
		File dir = Files.createTempDirectory("remoteana").toFile();
		// ErrorLogger writes its dated files into an errorlog directory beside the given name,
		// which is the directory the node names below.
		ErrorLogger logger = new ErrorLogger(new File(dir, "error.log"), 0, 1);
		logger.setLogLevel(ErrorLogger.DEBUG);
		logger.log("EJBDescriptor", "invalid descriptor", new IllegalStateException("boom"), ErrorLogger.ERROR);
		logger.log("WebContainerMngr", "context group started", ErrorLogger.ERROR);
		logger.close();

		ServerTestSupport.start();
		LogAnalyzeService analyzer = (LogAnalyzeService) ServerTestSupport.context().lookup("node1_Analyzer");
		assertEquals(File.separator, analyzer.getRemoteFileSeparator());

		String d = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The start and end days are both today, each given as a year, month, day triple.
		String[] days = { d.substring(0, 4), d.substring(4, 6), d.substring(6, 8), d.substring(0, 4), d.substring(4, 6), d.substring(6, 8) };
		TreeNodeObject node = new TreeNodeObject("container1", 4, new File(dir, "errorlog").getAbsolutePath(), "error", true);
		node.setMachineName("localhost");
		// With AND and Level 2, the EJBDescriptor error and its stack trace must pass, while the
		// WebContainerMngr line must not.
		analyzer.logParse(node, days, new String[] { "AND", "Level 2", "", "3", "5.0", "false" }, -1);
		analyzer.paringErrorList(node);
		assertTrue(analyzer.getFileTotalSize() > 0);
		analyzer.errorLogParse(node);
		File report = new File(analyzer.getPath());
		String text = new String(Files.readAllBytes(report.toPath()));
		analyzer.close();
		report.delete();
		assertTrue(text, text.contains("[EJBDescriptor] invalid descriptor"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
		assertFalse(text, text.contains("context group started"));

		try {
			// Only the node the server runs as is bound; another node's name fails the lookup.
			ServerTestSupport.context().lookup("node9_Analyzer");
			fail("an analyzer of an unknown node");
		} catch (NameNotFoundException expected) {
		}
	}
}
