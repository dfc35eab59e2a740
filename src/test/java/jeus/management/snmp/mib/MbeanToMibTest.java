/*
 * Runs the MIB generator's main with a new output path and an earlier MIB, then inspects the text
 * it writes. The first test gives an earlier MIB that defines only the tmax and jeus nodes and
 * expects an OBJECT-TYPE for a connection pool count statistic. The second gives an earlier MIB
 * that already numbers jVM and jVMnode and expects those numbers kept and unused by anything else.
 * It also expects no OBJECT-TYPE label to be written twice.
 */
package jeus.management.snmp.mib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MbeanToMibTest {
	@Test
	public void writesTheStatisticsOfEveryMBean() throws Exception {
		File old = Files.createTempFile("old", ".mib").toFile();
		File mib = Files.createTempFile("new", ".mib").toFile();
		old.deleteOnExit();
		mib.deleteOnExit();
		Files.write(old.toPath(), ("TMAX-JEUS-MIB DEFINITIONS ::= BEGIN\nIMPORTS\n\tenterprises\n\t\tFROM RFC1155-SMI;\n"
				+ "tmax\tOBJECT IDENTIFIER  ::=  {  enterprises  14586  }\njeus\tOBJECT IDENTIFIER  ::=  {  tmax  100  }\nEND\n")
				.getBytes("ISO-8859-1"));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// stderr is captured so the assertion below can look for exception text printed there. It
		// is restored in finally so that later output is not lost.
		System.setErr(new PrintStream(err, true));
		try {
			MbeanToMib.main(new String[] {mib.getPath(), old.getPath()});
		} finally {
			System.setErr(stderr);
		}

		// The captured text is the failure message, so a failing run shows what was printed.
		assertFalse(err.toString(), err.toString().contains("Exception"));
		String text = new String(Files.readAllBytes(mib.toPath()), "ISO-8859-1");
		// a count statistic of the connection pool MBean: the count statistic class has add(long)
		assertTrue(text.contains("dBConnectionPoolMoactiveThreadCount-count\tOBJECT-TYPE"));
	}

	@Test
	public void keepsTheNumbersOfAnEarlierMib() throws Exception {
		File old = Files.createTempFile("old", ".mib").toFile();
		File mib = Files.createTempFile("new", ".mib").toFile();
		old.deleteOnExit();
		mib.deleteOnExit();
		Files.write(old.toPath(), ("TMAX-JEUS-MIB DEFINITIONS ::= BEGIN\nIMPORTS\n\tenterprises\n\t\tFROM RFC1155-SMI\n"
				+ "\tOBJECT-TYPE\n\t\tFROM RFC-1212\n\tDisplayString\n\t\tFROM RFC1213-MIB;\n"
				+ "tmax\tOBJECT IDENTIFIER  ::=  {  enterprises  14586  }\njeus\tOBJECT IDENTIFIER  ::=  {  tmax  100  }\n"
				+ "jVM OBJECT IDENTIFIER\n    ::=  { jeus  99 }\n"
				+ "jVMnode\tOBJECT-TYPE\n    SYNTAX\tDisplayString\n    ACCESS\tread-only\n    STATUS\tmandatory\n"
				+ "    DESCRIPTION\n        \"the node\"\n    ::=  {  jVM 999  }\nEND\n").getBytes("ISO-8859-1"));

		MbeanToMib.main(new String[] {mib.getPath(), old.getPath()});

		String text = new String(Files.readAllBytes(mib.toPath()), "ISO-8859-1");
		// the earlier MIB's numbers stay with jVM and jVMnode, and no new MBean or attribute takes them
		assertEquals(1, text.split("\\{ jeus  99 \\}", -1).length - 1);
		assertTrue(text.contains("jVMnode\tOBJECT-TYPE"));
		assertEquals(1, text.split("\\{  jVM 999  \\}", -1).length - 1);
		// an attribute with a getter and a setter is written once
		Set<String> labels = new HashSet<String>();
		for (String line : text.split("\n")) {
			if (line.endsWith("\tOBJECT-TYPE")) {
				// Set.add returns false for a label already seen. The duplicate line then becomes
				// the failure message.
				assertTrue(line, labels.add(line));
			}
		}
	}
}
