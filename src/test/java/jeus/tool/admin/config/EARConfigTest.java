package jeus.tool.admin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.tool.deployment.DeployUnit;

/**
 * The per-container EAR descriptors that an EAR entry of the system configuration gives.
 */
public class EARConfigTest {

	/** An EAR listed without submodules is read from its archive; an unreadable one is an error. */
	@Test
	public void unreadableArchiveFails() throws Exception {
		File dir = Files.createTempDirectory("earconfig").toFile();
		DeployUnit.setWorkingDIR(new File(dir, "work").getPath());
		File ear = new File(dir, "shop.ear");
		Files.write(ear.toPath(), "not a zip".getBytes("UTF-8"));
		EARConfig config = new EARConfig();
		config.setName("shop");
		config.setPath(ear.getPath());
		Vector target = new Vector();
		target.add("node1_default");
		config.setTarget(target);
		try {
			config.toEARDescriptor();
			fail("the container was dropped without an error");
		} catch (Exception expected) {
		}
	}

	/** An EAR listed without submodules gets its modules from the application.xml in its archive. */
	@Test
	public void archiveDescriptorIsRead() throws Exception {
		File dir = Files.createTempDirectory("earconfig").toFile();
		DeployUnit.setWorkingDIR(new File(dir, "work").getPath());
		File ear = new File(dir, "shop.ear");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(ear));
		out.putNextEntry(new ZipEntry("META-INF/application.xml"));
		out.write(("<application><display-name>shop</display-name><module><web>"
				+ "<web-uri>shop.war</web-uri><context-root>store</context-root></web></module></application>").getBytes("UTF-8"));
		out.close();
		EARConfig config = new EARConfig();
		config.setName("shop");
		config.setPath(ear.getPath());
		Vector target = new Vector();
		target.add("node1_default");
		config.setTarget(target);
		Hashtable table = config.toEARDescriptor();
		EARDescriptor desc = (EARDescriptor) table.get("node1_default");
		assertEquals("shop.war", desc.getWEBModuleURL().next());
		assertEquals("store", desc.getContextName("shop.war"));
	}
}
