/*
 * Runs xsltConverter.convert with a conversion type, a source file and a target file, then reads
 * the target back as UTF-8 text. The domain test converts a config.xml with one server and one JMS
 * queue to the node and engine files. It then merges the same domain twice into an existing
 * JEUSMain.xml that has a container of its own. The EJB test converts a lone weblogic-ejb-jar.xml
 * and checks that an unknown type is refused.
 */
package jeus.tool.converter.weblogicxslt.xslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The stylesheets of the WebLogic converter, run as WLDomainToJeus and WLEJBToJeus run them: a
 * domain's config.xml becomes the node's JEUSMain.xml (new, or merged into the existing one) and
 * the engines' main files, weblogic-ejb-jar.xml the jeus-ejb-dd.xml.
 */
public class xsltConverterTest {
	static final String CONFIG = "<?xml version=\"1.0\"?>\n<Domain Name=\"shop\"><Server Name=\"s1\" ListenPort=\"7011\"/>"
			+ "<JMSServer Name=\"j1\"><JMSQueue Name=\"q1\" JNDIName=\"jms/q1\"/></JMSServer></Domain>";

	static String convert(String type, File source, File target) throws Exception {
		xsltConverter.convert(type, source, target, false);
		return new String(Files.readAllBytes(target.toPath()), "UTF-8");
	}

	/**
	 * Counts every occurrence, overlapping ones too, since each search restarts one character
	 * after the last hit. An absent part gives 0; for example, three shop names give 3.
	 */
	static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	@Test
	public void domainBecomesTheNodeAndItsEngines() throws Exception {
		File dir = Files.createTempDirectory("wl").toFile();
		File config = new File(dir, "config.xml");
		Files.write(config.toPath(), CONFIG.getBytes("UTF-8"));
		// n1 appears nowhere in config.xml, only in this directory path, so the node name checked
		// below can only come from the target's location.
		File nodeDir = new File(dir, "config/n1");

		String main = convert("domain", config, new File(nodeDir, "JEUSMain.xml"));
		assertTrue(main, main.contains("<name>n1</name>"));
		// The domain name shop is expected exactly four times in a freshly converted node file.
		assertEquals(main, 4, count(main, "<name>shop</name>"));
		assertTrue(convert("servlet", config, new File(dir, "WEBMain.xml")).contains("<port>7011</port>"));
		String jms = convert("jms", config, new File(dir, "JMSMain.xml"));
		assertTrue(jms, jms.contains("<export-name>jms/q1</export-name>") && jms.contains("<type>queue</type>"));

		// merging keeps the node's containers and adds the domain's once
		File existing = new File(nodeDir, "JEUSMain.xml");
		Files.write(existing.toPath(), ("<jeus-system xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><node><name>n1</name>"
				+ "<engine-container><name>default</name></engine-container><class-ftp>false</class-ftp></node></jeus-system>")
				.getBytes("UTF-8"));
		// The merge is run twice on the same file. The count of four below shows the second merge
		// adds nothing on top of the first.
		convert("domain-merge", config, existing);
		String merged = convert("domain-merge", config, existing);
		assertTrue(merged, merged.contains("<name>default</name>"));
		assertEquals(merged, 4, count(merged, "<name>shop</name>"));
		// The domain's entries are expected before the node's existing class-ftp element, not
		// appended after it.
		assertTrue(merged, merged.indexOf("<name>shop</name>") < merged.indexOf("<class-ftp>"));
	}

	@Test
	public void ejbDescriptorListsTheBeansAndAnUnknownTypeIsRefused() throws Exception {
		File dir = Files.createTempDirectory("wlejb").toFile();
		File wl = new File(dir, "weblogic-ejb-jar.xml");
		// The ejb-name has spaces around it, and the check below expects Cart trimmed.
		Files.write(wl.toPath(), ("<weblogic-ejb-jar><weblogic-enterprise-bean><ejb-name> Cart </ejb-name>"
				+ "<jndi-name>cart</jndi-name></weblogic-enterprise-bean></weblogic-ejb-jar>").getBytes("UTF-8"));
		String dd = convert("ejbdd", wl, new File(dir, "jeus-ejb-dd.xml"));
		assertTrue(dd, dd.contains("<jeus-bean>") && dd.contains("<ejb-name>Cart</ejb-name>"));
		// no ejb-jar.xml beside it to tell the bean's views: its jndi-name is carried as it is
		assertTrue(dd, dd.contains("<export-name>cart</export-name>"));
		try {
			// The AssertionError is thrown outside the catch, so the test still fails if no
			// IllegalArgumentException is raised.
			convert("nothing", wl, new File(dir, "x.xml"));
			throw new AssertionError("an unknown conversion type is refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
