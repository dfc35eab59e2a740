package jeus.management.snmp.mib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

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
		System.setErr(new PrintStream(err, true));
		try {
			MbeanToMib.main(new String[] {mib.getPath(), old.getPath()});
		} finally {
			System.setErr(stderr);
		}

		assertFalse(err.toString(), err.toString().contains("Exception"));
		String text = new String(Files.readAllBytes(mib.toPath()), "ISO-8859-1");
		// a count statistic of the connection pool MBean: the count statistic class has add(long)
		assertTrue(text.contains("dBConnectionPoolMoactiveThreadCount-count\tOBJECT-TYPE"));
	}
}
