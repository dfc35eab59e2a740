/*
 * Writes two strings to temporary files, runs the comparer's main on them with standard output
 * captured, and checks the report text. run restores System.out in finally, so an exception from
 * main does not leave output redirected. The TemporaryFolder rule deletes the files after each
 * test.
 */
package jeus.tool.descvalidation.compareXmlFiles;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The same-files phrase in the report is the signal for every case, and when a value differs both
 * values are expected in the output.
 */
public class CompareMainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String run(String a, String b) throws Exception {
		File f1 = tmp.newFile();
		File f2 = tmp.newFile();
		Files.write(f1.toPath(), a.getBytes("UTF-8"));
		Files.write(f2.toPath(), b.getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			CompareMain.main(new String[] {f1.getPath(), f2.getPath()});
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void sameFilesAreReportedTheSame() throws Exception {
		String xml = "<node>\n<name>node1</name>\n</node>\n";
		assertTrue(run(xml, xml).contains("the files are the same"));
	}

	@Test
	public void differentValueIsReported() throws Exception {
		String out = run("<node>\n<name>node1</name>\n</node>\n", "<node>\n<name>other</name>\n</node>\n");
		assertTrue(out, !out.contains("the files are the same"));
		assertTrue(out, out.contains("node1") && out.contains("other"));
	}

	@Test
	public void extraLinesAreReported() throws Exception {
		String xml = "<node>\n<name>node1</name>\n</node>\n";
		// Extra lines at the end of either file must count as a difference, so both orders are
		// tried.
		assertTrue(!run(xml, xml + "<node>\n").contains("the files are the same"));
		assertTrue(!run(xml + "<node>\n", xml).contains("the files are the same"));
	}
}
