/*
 * Checks that JeusConsole.checkArguments sets system properties both from a -properties file and
 * from a -D option, and that the -D value wins for a key set in both, as b is here.
 */
package jeus.util.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * The JEUS commander's command line.
 */
public class JeusConsoleTest {
	@Test
	public void setsTheSystemPropertiesOfTheFileAndOfTheDOption() throws Exception {
		File file = File.createTempFile("jeusconsole", ".properties");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write("jeusconsole.a=1\njeusconsole.b=2\n");
		writer.close();
		try {
			assertTrue(new JeusConsole("jeus", "JEUS commander").checkArguments(new String[] {
					"-properties=" + file.getPath(), "-Djeusconsole.b=3" }));
			assertEquals("1", System.getProperty("jeusconsole.a"));
			assertEquals("3", System.getProperty("jeusconsole.b"));
		} finally {
			// The properties are cleared in finally so they do not leak into other tests running
			// in the same JVM.
			System.clearProperty("jeusconsole.a");
			System.clearProperty("jeusconsole.b");
		}
	}
}
