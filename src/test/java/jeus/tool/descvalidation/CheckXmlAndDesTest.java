/*
 * Writes an EJBMain.xml from a template with a chosen resolution value, runs the check's main on
 * it while capturing standard output, and returns the report. check restores System.out in
 * finally, so a failing main does not leave the runner's output redirected. Both calls use the
 * same directory, so the second overwrites the first file.
 */
package jeus.tool.descvalidation;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The descriptor round-trip check started as its main: an EJBMain.xml read and written back by
 * its converter is the same file; a value the converter writes otherwise is reported by line.
 */
public class CheckXmlAndDesTest {
	static final String EJB_MAIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE ejb-engine PUBLIC \"-//Tmax Soft, Inc.//DTD EJB Main Config 4.0//EN\" \"http://www.tmaxsoft.com/jeus/dtd/4.0/ejb-main-config.dtd\">\n"
			+ "<ejb-engine>\n    <resolution>%s</resolution>\n    <active-management>\n"
			+ "        <max-blocked-thread>100</max-blocked-thread>\n        <max-idle-time>3600000</max-idle-time>\n"
			+ "    </active-management>\n</ejb-engine>\n";

	static String check(File dir, String resolution) throws Exception {
		File file = new File(dir, "EJBMain.xml");
		Files.write(file.toPath(), String.format(EJB_MAIN, resolution).getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			CheckXmlAndDes.main(new String[] { file.getPath() });
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test(timeout = 60000)
	public void aConverterWrittenFileComesBackTheSameAndAChangedValueIsReported() throws Exception {
		File dir = Files.createTempDirectory("checkxml").toFile();
		String same = check(dir, "60000");
		assertTrue(same, same.contains("the files are the same"));
		assertTrue(new File(dir, "EJBMain_result.xml").isFile());

		// A leading zero keeps the number but changes the text, so the converter writes back 60000
		// and the check reports that line as differing.
		String changed = check(dir, "060000");
		assertTrue(changed, changed.contains("Line 4 - [ERROR] <resolution>") && changed.contains("has 060000 but EJBMain_result.xml has 60000"));
	}
}
