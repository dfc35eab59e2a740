package jeus.ejb.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/**
 * ejbc (EJBCompilerBootstrapper, the EJB module compiler) started as its own process on a module
 * jar of jeus.ejbhome: the home and object implementations of its bean, with their stubs and
 * skeletons, are generated, compiled and put into the jar; -d writes the module's client jar.
 */
public class EJBModuleCompilerTest {
	private static final String BANK = "jeus/ejb/ejbserver/bank/";

	@Test(timeout = 180000)
	public void ejbcCompilesTheImplementationsIntoTheModuleJar() throws Exception {
		File home = Files.createTempDirectory("ejbc").toFile();
		// a harmless mistake: the old jeus-ejb-dd names no export-name for a bean with a remote view
		File jar = tellerJar(home, "");
		Process p = ejbc(home);
		String out = new String(readAll(p), "UTF-8");
		assertEquals(out, 1, p.waitFor());
		assertTrue(out, out.contains("teller::Teller"));

		tellerJar(home, "<export-name>Teller</export-name>");
		File clients = new File(home, "clients");
		p = ejbc(home, "-d", clients.getPath());
		out = new String(readAll(p), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		JarFile compiled = new JarFile(jar);
		try {
			for (String impl : new String[] {"HomeImpl", "HomeImpl_Stub", "ObjectImpl", "ObjectImpl_Skel"})
				assertNotNull(impl, compiled.getEntry(BANK + "Teller_teller" + impl + ".class"));
		} finally {
			compiled.close();
		}
		// -d: the client jar of the module, its interfaces and stubs
		JarFile client = new JarFile(new File(clients, "teller.jar"));
		try {
			for (String cls : new String[] {"Teller", "TellerHome", "Teller_tellerHomeImpl_Stub", "Teller_tellerObjectImpl_Stub"})
				assertNotNull(cls, client.getEntry(BANK + cls + ".class"));
		} finally {
			client.close();
		}
	}

	private static File tellerJar(File home, String exportName) throws Exception {
		File jar = new File(home, "teller.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (String cls : new String[] {"Teller", "TellerHome", "TellerBean"}) {
			out.putNextEntry(new JarEntry(BANK + cls + ".class"));
			out.write(Files.readAllBytes(new File(EJBModuleCompilerTest.class.getResource("/" + BANK + cls + ".class").toURI()).toPath()));
		}
		out.putNextEntry(new JarEntry("META-INF/ejb-jar.xml"));
		out.write(("<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><enterprise-beans><session>"
				+ "<ejb-name>Teller</ejb-name><home>jeus.ejb.ejbserver.bank.TellerHome</home><remote>jeus.ejb.ejbserver.bank.Teller"
				+ "</remote><ejb-class>jeus.ejb.ejbserver.bank.TellerBean</ejb-class><session-type>Stateless</session-type>"
				+ "<transaction-type>Container</transaction-type></session></enterprise-beans></ejb-jar>").getBytes("UTF-8"));
		out.putNextEntry(new JarEntry("META-INF/jeus-ejb-dd.xml"));
		out.write(("<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><beanlist><stateless><ejb-name>Teller</ejb-name>"
				+ exportName + "</stateless></beanlist></jeus-ejb-dd>").getBytes("UTF-8"));
		out.close();
		return jar;
	}

	/** ejbc of the module teller, with this JVM's java, module options and class path, and the options given. */
	private static Process ejbc(File home, String... options) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if (arg.startsWith("--add-"))
				cmd.add(arg);
		String[] rest = {"-cp", System.getProperty("java.class.path"), "-Djeus.home=" + home, "-Djeus.ejbhome=" + home,
				"jeus.ejb.manager.EJBCompilerBootstrapper", "node1_ejb_engine1", "teller"};
		for (String arg : rest)
			cmd.add(arg);
		for (String arg : options)
			cmd.add(arg);
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	private static byte[] readAll(Process p) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = p.getInputStream().read(buf)) > 0;)
			bytes.write(buf, 0, n);
		return bytes.toByteArray();
	}
}
