/*
 * Checks which entries of a library directory getJarFiles collects as archive paths. Regular files
 * ending in .jar or .zip are added as File.getPath strings. A directory named c.jar and a .txt
 * file are not, leaving exactly two.
 */
package jeus.servlet.loader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassLoadManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The archives of a library directory are collected; an exploded one (a directory) is not. */
	@Test
	public void libraryArchivesAreCollected() throws Exception {
		File lib = folder.newFolder("lib");
		new File(lib, "a.jar").createNewFile();
		new File(lib, "b.zip").createNewFile();
		new File(lib, "c.jar").mkdir();
		new File(lib, "readme.txt").createNewFile();

		Vector jars = new Vector();
		ClassLoadManager.getJarFiles(jars, lib);
		assertEquals(2, jars.size());
		assertEquals(true, jars.contains(new File(lib, "a.jar").getPath()));
		assertEquals(true, jars.contains(new File(lib, "b.zip").getPath()));
	}
}
