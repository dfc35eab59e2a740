package jeus.util.console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * jeusadmin as the README starts it, in a process of its own, logging in to the node's server
 * started in this JVM and running its commands.
 */
public class JeusadminConsoleTest {
	static {
		ServerTestSupport.freePorts();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		ServerTestSupport.stop();
	}

	/** Runs jeusadmin with the arguments, the commands typed in; returns what it printed. */
	static String jeusadmin(String commands, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (flag.startsWith("--add-"))
				command.add(flag);
		}
		command.add("-Djeus.home=" + System.getProperty("user.dir"));
		command.add("-Djeus.baseport=" + JeusPort.JeusBase);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(JeusadminConsole.class.getName());
		command.addAll(Arrays.asList(args));
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		OutputStream in = process.getOutputStream();
		in.write(commands.getBytes("UTF-8"));
		in.close();
		final ByteArrayOutputStream text = new ByteArrayOutputStream();
		Thread reader = new Thread() {
			public void run() {
				try {
					InputStream out = process.getInputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = out.read(buffer)) > 0;) {
						synchronized (text) {
							text.write(buffer, 0, n);
						}
						System.out.write(buffer, 0, n);
					}
				} catch (java.io.IOException e) {
				}
			}
		};
		reader.start();
		if (!process.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			process.destroyForcibly();
		reader.join(5000);
		System.out.println("---- " + Arrays.asList(args) + " rc=" + process.exitValue());
		return text.toString();
	}

	@Test
	public void commands() throws Exception {
		jeusadmin("conlist\nnodelist\nallnodelist\nenglist\npidlist\nmbeanlist\nmeminfo\ngc\nti\njndilist\napplist\nloglevel\nexit\n", "127.0.0.1", "-U", "administrator", "-P", "jeusadmin");
		jeusadmin("", "127.0.0.1", "-U", "administrator", "-P", "wrong", "conlist");
	}
}
