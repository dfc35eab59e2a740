package jeus.tool.converter.weblogicxslt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The WebLogic converter started as its main on an EJB jar: the converted jar carries the JEUS
 * descriptor made from weblogic-ejb-jar.xml; an unknown conversion type converts nothing.
 */
public class WeblogicConverterTest {
	static final File HOME;
	static {
		try {
			HOME = Files.createTempDirectory("wlhome").toFile();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("jeus.home", HOME.getPath());
	}

	@Test(timeout = 60000)
	public void anEjbJarGetsItsJeusDescriptor() throws Exception {
		File dir = Files.createTempDirectory("wl").toFile();
		File jar = new File(dir, "cart.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
		zip.write(("<?xml version=\"1.0\"?><ejb-jar><enterprise-beans><session><ejb-name>Cart</ejb-name><home>a.CartHome</home>"
				+ "<remote>a.Cart</remote><ejb-class>a.CartBean</ejb-class><session-type>Stateless</session-type>"
				+ "<transaction-type>Container</transaction-type></session></enterprise-beans></ejb-jar>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("META-INF/weblogic-ejb-jar.xml"));
		zip.write(("<weblogic-ejb-jar><weblogic-enterprise-bean><ejb-name>Cart</ejb-name><jndi-name>cart</jndi-name>"
				+ "</weblogic-enterprise-bean></weblogic-ejb-jar>").getBytes("UTF-8"));
		zip.close();

		File target = new File(dir, "cart-jeus.jar");
		WeblogicConverter.main(new String[] { "ejbjar", "-s", jar.getPath(), "-t", target.getPath() });
		assertFalse(target.exists());

		WeblogicConverter.main(new String[] { "ejb", "-s", jar.getPath(), "-t", target.getPath() });
		String dd = null;
		JarFile result = new JarFile(target);
		for (Enumeration e = result.entries(); e.hasMoreElements();) {
			JarEntry entry = (JarEntry) e.nextElement();
			if (entry.getName().startsWith("META-INF/jeus-ejb-dd")) {
				InputStream in = result.getInputStream(entry);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int b; (b = in.read()) >= 0;)
					out.write(b);
				dd = out.toString("UTF-8");
			}
		}
		result.close();
		assertTrue(String.valueOf(dd), dd != null && dd.contains("<ejb-name>Cart</ejb-name>"));
	}
}
