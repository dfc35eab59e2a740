/*
 * Feeds a small MIB to the adaptor generator and reads the Java source it writes into the working
 * directory. The MIB defines the tmax and jeus nodes, one MBean node jVM under jeus and two
 * objects under jVM. The expected output is a JVMSnmpSupport class that maps each object's full
 * OID to its attribute name. A MIB whose root parent is undefined must produce no file.
 */
package jeus.management.snmp.mib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class MibToSnmpSupportTest {
	private static final String MIB = "TMAX-JEUS-MIB DEFINITIONS ::= BEGIN\n"
			+ "IMPORTS\n\tenterprises, Counter\n\t\tFROM RFC1155-SMI\n\tOBJECT-TYPE\n\t\tFROM RFC-1212;\n"
			+ "tmax\tOBJECT IDENTIFIER  ::=  {  enterprises  14586  }\n"
			+ "jeus\tOBJECT IDENTIFIER  ::=  {  tmax  100  }\n"
			+ "-- the JVM MBean\n"
			+ "jVM OBJECT IDENTIFIER\n    ::=  { jeus  5 }\n"
			+ "jVMjavaVersion\tOBJECT-TYPE\n    SYNTAX\tDisplayString\n    ACCESS\tread-only\n    STATUS\tmandatory\n"
			+ "    DESCRIPTION\n        \"the version of the JVM\"\n    ::=  {  jVM 2  }\n"
			+ "jVMheapSize-current\tOBJECT-TYPE\n    SYNTAX\tDisplayString\n    ACCESS\tread-only\n    STATUS\tmandatory\n"
			+ "    DESCRIPTION\n        \"\"\n    ::=  {  jVM 10001  }\n"
			+ "END\n";

	// MibToSnmpSupport writes the adaptor into the working directory.
	private final File generated = new File("JVMSnmpSupport.java");

	/**
	 * Deletes the generated file after each test. Otherwise a file left by the first test would
	 * satisfy or break the second test's exists check.
	 */
	@After
	public void removeGenerated() {
		generated.delete();
	}

	private static File write(String text) throws Exception {
		// ISO-8859-1 maps each character to one byte, so the MIB text reaches the parser
		// unchanged.
		File mib = Files.createTempFile("jeus", ".mib").toFile();
		mib.deleteOnExit();
		OutputStream out = new FileOutputStream(mib);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
		return mib;
	}

	@Test
	public void generatesTheAdaptorOfEachMBeanNodeOfTheMib() throws Exception {
		MibToSnmpSupport.main(new String[] {write(MIB).getPath()});

		assertTrue(generated.exists());
		String code = new String(Files.readAllBytes(generated.toPath()), "ISO-8859-1");
		assertTrue(code.contains("public class JVMSnmpSupport extends SnmpSupport"));
		assertTrue(code.contains("MBEAN_NAME = \"JVMMBean\";"));
		// 1.3.6.1.4.1 is enterprises, then 14586 (tmax), 100 (jeus), 5 (jVM) and 2 (javaVersion).
		// The attribute name is the label without the jVM prefix.
		assertTrue(code.contains("add(\"1.3.6.1.4.1.14586.100.5.2\", \"javaVersion\");"));
		assertTrue(code.contains("add(\"1.3.6.1.4.1.14586.100.5.10001\", \"heapSize-current\");"));
	}

	@Test
	public void writesNothingForAMibWhoseParentIsNotDefined() throws Exception {
		// With vendors undefined, tmax, jeus and jVM cannot be resolved to a full OID.
		MibToSnmpSupport.main(new String[] {write(MIB.replace("{  enterprises  14586  }", "{  vendors  14586  }")).getPath()});

		assertFalse(generated.exists());
	}
}
