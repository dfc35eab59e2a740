/*
 * The static initializer runs before the server starts. It frees ports and copies the config. It
 * writes two mlet files, each naming a javax.management.timer.Timer MBean under its own
 * ObjectName, and puts their file URLs in a jmx-manager element in node1's JEUSMain.xml. It then
 * points jeus.config.home at the copy. The test starts the server and checks that both names are
 * registered, and the server is stopped after the class.
 */
package jeus.management;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.management.ObjectName;

import jeus.server.ServerTestSupport;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * A node whose JEUSMain.xml names mlet files registers the MBeans of each of them when it starts.
 */
public class JMXManagerTest {
	static {
		ServerTestSupport.freePorts();
		try {
			File config = ServerTestSupport.copyConfig();
			StringBuilder urls = new StringBuilder();
			for (String name : new String[] { "one", "two" }) {
				File mlet = new File(config, name + ".mlet");
				Files.write(mlet.toPath(), ("<MLET CODE=\"javax.management.timer.Timer\" ARCHIVE=\"" + name
						+ ".jar\" NAME=\"mlettest:name=" + name + "\"></MLET>").getBytes("UTF-8"));
				urls.append("<mlet-url>").append(mlet.toURI()).append("</mlet-url>");
			}
			File main = new File(config, "node1/JEUSMain.xml");
			String xml = new String(Files.readAllBytes(main.toPath()), "UTF-8");
			// String.replace puts the jmx-manager element after every </class-ftp> end tag.
			// Nothing changes if the copied file has none.
			Files.write(main.toPath(), xml.replace("</class-ftp>", "</class-ftp><jmx-manager>" + urls + "</jmx-manager>")
					.getBytes("UTF-8"));
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (Exception e) {
			// Throwing here fails class initialization, so no test runs against a half-written
			// config.
			throw new IllegalStateException(e);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test(timeout = 300000)
	public void theMBeansOfEveryMletFileAreRegistered() throws Exception {
		ServerTestSupport.start();
		assertTrue(JMXManager.getMbeanServer().isRegistered(new ObjectName("mlettest:name=one")));
		assertTrue(JMXManager.getMbeanServer().isRegistered(new ObjectName("mlettest:name=two")));
	}
}
