/*
 * Builds a small WAR that holds an old-style jeus-web-dd.xml and a minimal web.xml. It then runs
 * the upgrade's main with -b and reads entries back from the rewritten WAR and from its .origin
 * copy. entry opens the archive as a JarFile and closes it in finally, so each check releases the
 * file before the next one opens it.
 */
package jeus.tool.ddupgrade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The DD upgrade started as its main on a WAR: the old jeus-web-dd.xml inside is rewritten to the
 * current form, and with -b the original stays beside it as .origin.
 */
public class JeusDDUpgradeTest {
	/**
	 * Copies the named entry into memory one byte at a time and decodes it as UTF-8.
	 */
	static String entry(File war, String name) throws Exception {
		JarFile jar = new JarFile(war);
		try {
			InputStream in = jar.getInputStream(jar.getEntry(name));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;)
				out.write(b);
			return out.toString("UTF-8");
		} finally {
			jar.close();
		}
	}

	/**
	 * The timeout ends the test if the upgrade does not return.
	 */
	@Test(timeout = 60000)
	public void theWebDescriptorInAWarIsUpgradedAndTheOriginalKept() throws Exception {
		File dir = Files.createTempDirectory("ddupgrade").toFile();
		File war = new File(dir, "hello.war");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war));
		zip.putNextEntry(new ZipEntry("WEB-INF/jeus-web-dd.xml"));
		zip.write(("<?xml version=\"1.0\"?>\n<jeus-web-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
				+ "<context-path>/hello</context-path><context-version>2</context-version>"
				+ "<session-config><session-cookie><jsessionid-name>MYSESSION</jsessionid-name></session-cookie></session-config>"
				+ "</jeus-web-dd>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
		zip.write("<web-app/>".getBytes("UTF-8"));
		zip.close();

		// -b keeps the original archive beside the WAR as hello.war.origin.
		JeusDDUpgrade.main(new String[] { "-b", war.getPath() });

		String dd = entry(war, "WEB-INF/jeus-web-dd.xml");
		assertTrue(dd, dd.contains("<cookie-name>MYSESSION</cookie-name>") && dd.contains("<context-path>/hello</context-path>"));
		// The old element names must be gone from the result, not merely joined by the new ones.
		assertFalse(dd, dd.contains("jsessionid-name") || dd.contains("context-version"));
		assertTrue(entry(new File(war.getPath() + ".origin"), "WEB-INF/jeus-web-dd.xml").contains("jsessionid-name"));
		// The upgrade's temporary directory in the current directory is expected to be removed
		// once main returns.
		assertFalse(new File(".jeusddupgrade_temp").exists());
	}
}
