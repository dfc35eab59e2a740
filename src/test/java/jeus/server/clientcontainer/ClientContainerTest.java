package jeus.server.clientcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jeus.server.ServerTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * runclient: an application client (an exploded client module) run by ClientContainer's main in a
 * JVM of its own against the running node's naming server.
 */
public class ClientContainerTest {
	static {
		ServerTestSupport.freePorts();
	}

	/** The application client's main class. */
	public static class Hello {
		public static void main(String[] args) {
			System.out.println("HELLO " + String.join(",", args));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ServerTestSupport.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test(timeout = 120000)
	public void runsTheClientMain() throws Exception {
		File client = Files.createTempDirectory("client").toFile();
		File meta = new File(client, "META-INF");
		meta.mkdirs();
		Files.write(new File(meta, "MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\nMain-Class: " + Hello.class.getName() + "\n").getBytes());
		Files.write(new File(meta, "application-client.xml").toPath(), ("<application-client xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"5\">"
				+ "<display-name>hello</display-name></application-client>").getBytes());
		Files.write(new File(meta, "jeus-client-dd.xml").toPath(), ("<jeus-client-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
				+ "<module-info><module-name>hello</module-name></module-info></jeus-client-dd>").getBytes());

		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		for (String p : new String[] {"jeus.home", "jeus.net.hostname", "jeus.baseport", "jeus.vhost.properties", "java.util.logging.manager"})
			cmd.add("-D" + p + "=" + System.getProperty(p));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(ClientContainer.class.getName());
		cmd.add("-client");
		cmd.add(client.getAbsolutePath());
		cmd.add("x");
		cmd.add("y");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		String text = out.toString();
		assertEquals(text, 0, p.waitFor());
		assertTrue(text, text.contains("HELLO x,y"));
	}
}
