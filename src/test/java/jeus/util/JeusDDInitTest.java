/*
 * Runs the JeusDDInit Ant task over the compiled jeus.util.ddinit test classes and reads back the
 * two descriptor files it writes. parseArgs is tried on one task with only the output path, then
 * on a new task with the classes directory and the output directory; only the second is followed
 * by execute.
 */
package jeus.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.junit.Test;

/**
 * ddinit scans a package of compiled beans and writes ejb-jar.xml and jeus-ejb-dd.xml for them;
 * a source path that does not end in the package is refused.
 */
public class JeusDDInitTest {

	@Test
	public void writesTheDescriptorsOfThePackagesBeans() throws Exception {
		// The classes directory is found from the compiled HelloBean, so its path ends in
		// jeus/util/ddinit, the package given with -pkg.
		File classes = new File(getClass().getResource("ddinit/HelloBean.class").toURI()).getParentFile();
		File out = Files.createTempDirectory("ddinit").toFile();

		JeusDDInit task = new JeusDDInit();
		task.setProject(new Project());
		// The output directory stands in the source position here; it does not end in the package,
		// so parseArgs must answer false.
		assertFalse(task.parseArgs(new String[] { "hello", "-pkg", "jeus.util.ddinit", out.getPath() }));
		task = new JeusDDInit();
		task.setProject(new Project());
		assertTrue(task.parseArgs(new String[] { "hello", "-pkg", "jeus.util.ddinit", classes.getPath(), out.getPath() }));
		task.execute();

		String ejbJar = new String(Files.readAllBytes(new File(out, "ejb-jar_hello.xml").toPath()), "UTF-8");
		assertTrue(ejbJar, ejbJar.contains("<home>jeus.util.ddinit.HelloHome</home>")
				&& ejbJar.contains("<session-type>Stateless</session-type>"));
		String jeusDD = new String(Files.readAllBytes(new File(out, "jeus-ejb-dd_hello.xml").toPath()), "UTF-8");
		assertTrue(jeusDD, jeusDD.contains("<export-name>jeus.util.ddinit.HelloHome</export-name>"));
	}
}
