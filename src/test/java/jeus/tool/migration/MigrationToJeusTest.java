/*
 * Runs the WebSphere 5 migration through its main method, with command-line arguments, on a jar
 * the test builds. On success the saved jar must hold a jeus-ejb-dd.xml with the module name and a
 * stateless bean exported under the binding's JNDI name. For an unknown vendor the error must be
 * printed to System.out and no output jar written.
 */
package jeus.tool.migration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The WebSphere 5 migration started as its main with the shipped settings (config/ws5converter.properties):
 * the bindings of a WebSphere EJB jar become the beans of a jeus-ejb-dd.xml in the saved module.
 */
public class MigrationToJeusTest {
	static {
		// Set in the static block so the settings directory, config relative to the working
		// directory, is in place before any test runs.
		System.setProperty("migration.properties.path", "config");
	}

	@Test(timeout = 60000)
	public void theBindingsOfAWebSphereJarBecomeTheJeusDescriptor() throws Exception {
		File dir = Files.createTempDirectory("ws5").toFile();
		File jar = new File(dir, "hello.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
		// The session's id Hello is the target of the binding's href fragment ejb-jar.xml#Hello,
		// which ties the binding to this bean.
		zip.write(("<?xml version=\"1.0\"?><ejb-jar id=\"ejb-jar_ID\"><enterprise-beans><session id=\"Hello\">"
				+ "<ejb-name>Hello</ejb-name><home>a.HelloHome</home><remote>a.Hello</remote><ejb-class>a.HelloBean</ejb-class>"
				+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type></session>"
				+ "</enterprise-beans></ejb-jar>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("META-INF/ibm-ejb-jar-bnd.xmi"));
		// The binding gives the bean the jndiName ejb/HelloHome, which must reappear as its
		// export-name.
		zip.write(("<?xml version=\"1.0\"?><ejbbnd:EJBJarBinding xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:ejbbnd=\"ejbbnd.xmi\" xmi:id=\"b\">"
				+ "<ejbBindings xmi:id=\"Hello_Bnd\" jndiName=\"ejb/HelloHome\"><enterpriseBean href=\"META-INF/ejb-jar.xml#Hello\"/></ejbBindings>"
				+ "</ejbbnd:EJBJarBinding>").getBytes("UTF-8"));
		zip.close();
		// The test does not create the out directory; the saved module must still appear there.
		File saved = new File(dir, "out/hello_jeus.jar");

		// -v names the vendor, -s the source jar and -sp the path of the saved module. The
		// expected module name hello_jeus matches the saved file's base name.
		MigrationToJeus.main(new String[] { "-v", "ws5", "-s", jar.getPath(), "-sp", saved.getPath() });

		JarFile result = new JarFile(saved);
		InputStream in = result.getInputStream(result.getEntry("META-INF/jeus-ejb-dd.xml"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		result.close();
		// All whitespace is stripped, so the contains checks do not depend on how the XML is
		// indented or wrapped.
		String dd = out.toString("UTF-8").replaceAll("\\s", "");
		assertTrue(dd, dd.contains("<module-name>hello_jeus</module-name>"));
		assertTrue(dd, dd.contains("<stateless><ejb-name>Hello</ejb-name><export-name>ejb/HelloHome</export-name></stateless>"));
	}

	@Test(timeout = 60000)
	public void anUnknownVendorIsReported() throws Exception {
		File dir = Files.createTempDirectory("ws6").toFile();
		File jar = new File(dir, "hello.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
		// The jar holds only an empty ejb-jar.xml entry; the vendor check must reject the run
		// before the content matters.
		zip.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// The error is printed, not thrown, so System.out is swapped for a buffer here and
		// restored in finally.
		System.setOut(new PrintStream(out, true));
		try {
			MigrationToJeus.main(new String[] { "-v", "ws6", "-s", jar.getPath(), "-sp", new File(dir, "out.jar").getPath() });
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString(), out.toString().contains("[ERROR] : <-v vendor> must be ws5"));
		assertFalse(new File(dir, "out.jar").exists());
	}
}
