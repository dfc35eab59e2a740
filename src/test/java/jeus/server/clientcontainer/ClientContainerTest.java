/*
 * Builds an application client on disk and runs it through ClientContainer's main in a child JVM,
 * then checks the exit code and the printed line. The client is a one-class Hello main compiled
 * into an exploded module, with a manifest, two deployment descriptors, and a vhost table written
 * beside it. The node is started once before the test and stopped after it. Its ports are freed in
 * the static initializer, ahead of both. The child JVM gets this JVM's --add- options, class path
 * and three system properties, so it loads the same classes and targets the same base port.
 */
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

import javax.tools.ToolProvider;

import jeus.server.ServerTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * runclient: an application client (an exploded client module, its classes in the module only) run
 * by ClientContainer's main in a JVM of its own, started with the README's flags, against the
 * running node: the client logs in, and looks up its env-entry as java:comp/env.
 */
public class ClientContainerTest {
	static {
		// A static initializer runs at class load, before the @BeforeClass method, so the ports
		// are freed before the node starts.
		ServerTestSupport.freePorts();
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
		// Each run writes into a fresh temporary directory, so files from an earlier run cannot be
		// picked up.
		File home = Files.createTempDirectory("clientapp").toFile();
		File client = new File(home, "app/hello");
		File meta = new File(client, "META-INF");
		meta.mkdirs();
		File source = new File(home, "Hello.java");
		// The client prints "HELLO", then its arguments joined by commas, then the value bound at
		// java:comp/env/greeting. With the arguments x and y and the env-entry below, this gives
		// "HELLO x,y from env", the text asserted at the end.
		Files.write(source.toPath(), ("package hello; public class Hello { public static void main(String[] args) throws Exception {"
				+ " System.out.println(\"HELLO \" + String.join(\",\", args) + \" \""
				+ " + new javax.naming.InitialContext().lookup(\"java:comp/env/greeting\")); } }").getBytes());
		// The compiler's run returns 0 on success. The -d option places hello/Hello.class under
		// app/hello, so the client's class is in the module directory and not on the test class
		// path.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", client.getPath(), source.getPath()));
		Files.write(new File(meta, "MANIFEST.MF").toPath(), "Manifest-Version: 1.0\nMain-Class: hello.Hello\n".getBytes());
		// The env-entry binds greeting, of type String, to "from env", which the client's lookup
		// must return.
		Files.write(new File(meta, "application-client.xml").toPath(), ("<application-client xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"5\">"
				+ "<display-name>hello</display-name><env-entry><env-entry-name>greeting</env-entry-name>"
				+ "<env-entry-type>java.lang.String</env-entry-type><env-entry-value>from env</env-entry-value></env-entry>"
				+ "</application-client>").getBytes());
		// The security info names node1 as the provider node and gives the user and password the
		// client logs in with.
		Files.write(new File(meta, "jeus-client-dd.xml").toPath(), ("<jeus-client-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
				+ "<module-info><module-name>hello</module-name></module-info><security-info><provider-node-name>node1</provider-node-name>"
				+ "<user>administrator</user><password>jeusadmin</password></security-info></jeus-client-dd>").getBytes());
		// the README's flags (-Djeus.net.hostname=node1), the node's base port and the table naming
		// node1 at this machine's address
		File vhost = new File(home, "vhost.properties");
		Files.write(vhost.toPath(), ("enabled=true\nvhost_node1=127.0.0.1:" + System.getProperty("jeus.baseport") + "\n").getBytes());

		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// Only --add- options are carried over to the child; every other input argument of this
		// JVM is dropped.
		for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (flag.startsWith("--add-"))
				cmd.add(flag);
		}
		// An unset property is passed as -Dname=null, because System.getProperty returns null and
		// string concatenation prints it.
		for (String p : new String[] {"jeus.home", "jeus.baseport", "java.util.logging.manager"})
			cmd.add("-D" + p + "=" + System.getProperty(p));
		cmd.add("-Djeus.net.hostname=node1");
		cmd.add("-Djeus.vhost.properties=" + vhost);
		// This lets the client's InitialContext resolve java: names through the jeus.jndi.jns.url
		// package prefix.
		cmd.add("-Djava.naming.factory.url.pkgs=jeus.jndi.jns.url");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(ClientContainer.class.getName());
		// The main class takes -client with the module directory, and the arguments after it, x
		// and y, reach the client's main.
		cmd.add("-client");
		cmd.add(client.getAbsolutePath());
		cmd.add("x");
		cmd.add("y");
		// Merging stderr into stdout lets one loop drain all output. Reading to end of stream
		// before waitFor keeps the child from blocking on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		String text = out.toString();
		// The captured output is the failure message, so a non-zero exit shows what the client
		// printed.
		assertEquals(text, 0, p.waitFor());
		assertTrue(text, text.contains("HELLO x,y from env"));
	}
}
