/*
 * Starts a node in a JVM of its own from Node.main and polls that JVM's output file until it
 * reports a booted node. Then runs jeusadmin jeusexit in a second JVM. The test passes when the
 * console reports success, the node process ends with code 0 within 60 seconds, and the node's log
 * shows its shutdown before its exit message.
 */
package jeus.util.console.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jeus.server.JeusServer;
import jeus.server.ServerTestSupport;
import jeus.util.console.JeusadminConsole;

import org.junit.Test;

/**
 * jeusadmin's jeusexit on a booted node, each in a JVM of its own: the node is downed (its engine
 * containers end) and then its process ends.
 */
public class JeusExitCommandTest {
	static {
		// Runs at class load, before the test copies this JVM's system properties into the node's
		// flags.
		ServerTestSupport.freePorts();
	}

	/** The node's process: what JeusServer.main runs after its licence check, booted. */
	public static class Node {
		public static void main(String[] args) throws Exception {
			ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
			// The test polls the node's output for exactly this line.
			System.out.println("NODE BOOTED " + JeusServer.server.isBooted());
		}
	}

	/**
	 * Builds a java command on the same JRE, passing only the --add-* flags from this JVM, the
	 * given flags and the test class path, with standard error merged into standard output.
	 */
	static ProcessBuilder java(List<String> flags, String... args) {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (flag.startsWith("--add-"))
				command.add(flag);
		}
		command.addAll(flags);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true);
	}

	@Test(timeout = 300000)
	public void jeusexitDownsABootedNodeAndEndsIt() throws Exception {
		List<String> nodeFlags = new ArrayList<String>();
		// An unset property becomes "-Dp=null" in the node's flags.
		for (String p : new String[] {"jeus.home", "jeus.net.hostname", "jeus.baseport", "jeus.vhost.properties", "jeus.jmxmp.host",
				"jeus.nodecontroller.port", "java.util.logging.manager", "java.naming.factory.initial", "java.naming.factory.url.pkgs"})
			nodeFlags.add("-D" + p + "=" + System.getProperty(p));
		File nodeOut = File.createTempFile("node", ".out");
		// Output goes to a file instead of a pipe, so no reader thread is needed and the log can
		// be read again after the node exits.
		Process node = java(nodeFlags, Node.class.getName()).redirectOutput(nodeOut).start();
		try {
			// Polls every 500 ms, failing early with the node's output if the process dies; apart
			// from that, only the 300-second test timeout bounds the wait.
			while (!new String(Files.readAllBytes(nodeOut.toPath())).contains("NODE BOOTED true")) {
				assertTrue(new String(Files.readAllBytes(nodeOut.toPath())), node.isAlive());
				Thread.sleep(500);
			}
			// jeusadmin as the README starts it (-Djeus.net.hostname=node1), with the node's base port
			// and the table naming node1 at this machine's address
			File vhost = File.createTempFile("vhost", ".properties");
			// Maps node1 to the loopback address at the node's base port.
			Files.write(vhost.toPath(), ("enabled=true\nvhost_node1=127.0.0.1:" + System.getProperty("jeus.baseport") + "\n").getBytes());
			List<String> adminFlags = new ArrayList<String>(Arrays.asList("-Djeus.home=" + System.getProperty("jeus.home"),
					"-Djeus.net.hostname=node1", "-Djava.util.logging.manager=jeus.util.logging.JeusLogManager",
					"-Djeus.baseport=" + System.getProperty("jeus.baseport"), "-Djeus.vhost.properties=" + vhost,
					"-Djeus.nodecontroller.port=" + System.getProperty("jeus.nodecontroller.port")));
			Process admin = java(adminFlags, JeusadminConsole.class.getName(), "node1", "-U", "administrator", "-P", "jeusadmin",
					"jeusexit").start();
			// jeusexit is passed as an argument, so no commands are typed and stdin is closed.
			admin.getOutputStream().close();
			// Reads until the console closes its output, which happens when it exits.
			String text = new String(admin.getInputStream().readAllBytes());
			admin.waitFor();
			assertTrue(text, text.contains("node1 jeusexit successful"));
			assertTrue(node.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, node.exitValue());
			String log = new String(Files.readAllBytes(nodeOut.toPath()));
			// The downing message must come before the exit message in the node's log.
			assertTrue(log, log.indexOf("shutdowned") < log.indexOf("JeusServer Exits"));
		} finally {
			// Ends the node if the test failed before it exited; this has no effect on a process
			// that has already ended.
			node.destroyForcibly();
		}
	}
}
