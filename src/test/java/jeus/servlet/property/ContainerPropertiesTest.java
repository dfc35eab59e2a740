/*
 * Checks two ways the container's options reach the outside. main writes a table with one
 * pipe-separated row per option to standard output and to options.txt in the working directory.
 * init reads a JVM system property named by an option's key and uses it in place of the option's
 * value, and an int option refuses a value that is not a number. The first test puts back standard
 * output and any earlier options.txt, so a run leaves neither changed.
 */
package jeus.servlet.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The container's option table as ContainerProperties.main writes it, and the JVM system
 * properties that override an option when the web container reads its WEBMain.xml properties.
 */
public class ContainerPropertiesTest {
	private static final String JSP_COUNT = "jeus.servlet.loader.jspcount";

	@Test
	public void mainWritesTheOptionTableToStandardOutputAndOptionsTxt() throws Exception {
		File file = new File("options.txt");
		// An options.txt that already exists is kept as bytes so the finally block can write it
		// back; null means there was none, so the file main creates is deleted.
		byte[] kept = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on so each line main prints is in the buffer before the comparison below.
		System.setOut(new PrintStream(out, true));
		String table;
		try {
			// an argument is ignored
			ContainerProperties.main(new String[] {"unused"});
			table = new String(Files.readAllBytes(file.toPath()));
		} finally {
			System.setOut(stdout);
			if (kept != null)
				Files.write(file.toPath(), kept);
			else
				file.delete();
		}
		// Both sides are trimmed, so the file and the printed text may differ only in leading or
		// trailing whitespace.
		assertEquals(table.trim(), out.toString().trim());
		assertTrue(table, table.startsWith("name|||type|||key|||value|||scope|||deprecated|||description|||insert_query\n"));
		assertTrue(table, table.contains("\nMAX_JSPCOUNT|||int|||" + JSP_COUNT + "|||0|||ContextGroup|||false|||\""));
	}

	@Test
	public void aSystemPropertyOverridesAnOptionAndANonNumberIsRefused() {
		System.setProperty(JSP_COUNT, "20");
		try {
			ContainerProperties properties = new ContainerProperties();
			properties.init(null);
			assertEquals(20, properties.MAX_JSPCOUNT.value);
			System.setProperty(JSP_COUNT, "many");
			try {
				new ContainerProperties().init(null);
				fail("a non-number was taken");
			} catch (InvalidOptionException e) {
				assertEquals("Option [" + JSP_COUNT + "] has an invalid value [many]", e.getMessage());
			}
		} finally {
			// System properties are global to the JVM, so the key is cleared whether or not the
			// assertions pass; otherwise a later test would read 20 or "many".
			System.clearProperty(JSP_COUNT);
		}
	}
}
