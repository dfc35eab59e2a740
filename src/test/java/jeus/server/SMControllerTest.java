package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.server.session.SessionManagerImpl;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * smadmin (SMController) as the README starts it, in a process of its own, against the RMI session
 * manager of the node started in this JVM. The session server's export is licence-gated, so the
 * manager is exported and bound as SessionServerImpl.export does after its check.
 */
public class SMControllerTest {
	private static SessionManagerImpl manager;

	static {
		ServerTestSupport.freePorts();
		// the node's name, as the README's start command sets it: the v4 realm smadmin logs in to is config/node1/file-realm.xml
		System.setProperty("jeus.net.hostname", "node1");
	}

	@BeforeClass
	public static void startServer() throws Exception {
		ServerTestSupport.start();
		SessionManagerDescriptor desc = new SessionManagerDescriptor();
		desc.setName("sm1");
		desc.setExportName("session");
		desc.setFileDBPath(Files.createTempDirectory("smdb").toString());
		desc.setPassivationTO(600000);
		desc.setRemovalTO(1200000);
		manager = new SessionManagerImpl(desc);
		manager.export();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (manager != null)
			manager.unexport();
		ServerTestSupport.stop();
	}

	@Test(timeout = 180000)
	public void smadminLogsInAndTunesTheSessionManager() throws Exception {
		manager.addSession("s1", new byte[] { 1, 2, 3 });
		String text = run("node1_session", "administrator", "jeusadmin", "info", "checkTO 1000", "removeTO", "passivationTO 0", "exit");
		assertTrue(text, text.contains("all sessions : 1\nactive sessions : 1\npassivated sessions : 0"));
		// the mistake (a setter without its value) gets the brief help, the next command still runs;
		// checkTO on a manager without backup is no mistake
		assertTrue(text, text.contains("[SMController] a problem in the command") && text.contains("Improper command")
				&& text.contains("passivationTO | removeTO"));
		assertTrue(text, !text.contains("fail to run the command"));
		Thread.sleep(5);
		manager.passivateSession();
		assertEquals(0, manager.getActiveSessionsSize());
		assertEquals(1, manager.getPassivateSessionsSize());
	}

	/** Runs smadmin in a new JVM with the README's flags, typing each line after the prompt that asks for it. */
	private static String run(String target, String... lines) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (flag.startsWith("--add-"))
				command.add(flag);
		}
		command.add("-Djeus.vhost.properties=" + System.getProperty("jeus.vhost.properties"));
		command.add("-Djeus.home=" + System.getProperty("user.dir"));
		command.add("-Djeus.net.hostname=node1");
		command.add("-Djeus.baseport=" + JeusPort.JeusBase);
		command.add("-Djava.naming.factory.initial=jeus.jndi.JNSContextFactory");
		command.add("-Djava.naming.provider.url=127.0.0.1:" + JeusPort.JeusBase);
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), SMController.class.getName(), target));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final InputStream in = process.getInputStream();
		final StringBuffer out = new StringBuffer();
		Thread reader = new Thread() {
			public void run() {
				try {
					for (int c = in.read(); c >= 0; c = in.read())
						out.append((char) c);
				} catch (Exception e) {
				}
			}
		};
		reader.start();
		try {
			// the login and the password are read apart (the password not through the command reader)
			OutputStream keys = process.getOutputStream();
			int prompts = 0;
			for (String line : lines) {
				long end = System.currentTimeMillis() + 60000;
				while (count(out.toString(), ">") <= prompts && System.currentTimeMillis() < end)
					Thread.sleep(50);
				prompts++;
				keys.write((line + "\n").getBytes("UTF-8"));
				keys.flush();
			}
			process.waitFor(60, TimeUnit.SECONDS);
		} finally {
			process.destroyForcibly().waitFor();
			reader.join(10000);
			System.out.println(out);
		}
		return out.toString();
	}

	private static int count(String text, String what) {
		int n = 0;
		for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + 1))
			n++;
		return n;
	}
}
