package jeus.jdbc.connectionpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import jeus.util.JeusPort;
import jeus.util.console.JeusadminConsoleTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection pool consoles (dbpooladmin and its JSAP successor) as the README starts them, in
 * processes of their own, against the node's server started in this JVM (the set-up of the
 * jeusadmin test: the container node1_default with the data source shopdb of an in-memory database).
 */
public class ConnectionPoolControllerTest {
	static {
		// unset in a real engine container, where it is 1: the pools register their MBeans (coninfo)
		System.setProperty("jeus.category", "1");
	}

	@BeforeClass
	public static void startServer() throws Exception {
		JeusadminConsoleTest.startServer();
		// an application of the container takes a connection: the pool is created
		DataSource ds = (DataSource) new InitialContext().lookup("shopdb");
		ds.getConnection().close();
		// and of a second pool, which registers its own connection information
		jeus.jdbc.datasource.DBDSBinder.bind(ConnectionPoolTest.config("shopdb2", "shop2"), true);
		((DataSource) new InitialContext().lookup("shopdb2")).getConnection().close();
		// the consoles' processes: category 1 refuses a client whose host name the vhost table gives the node
		System.setProperty("jeus.category", "0");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		JeusadminConsoleTest.stopServer();
	}

	/** Runs the main class in a new JVM with the README's flags, the commands typed in; returns what it printed. */
	public static String run(Class main, String commands, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (flag.startsWith("--add-"))
				command.add(flag);
		}
		for (String property : new String[] {"jeus.vhost.properties", "jeus.config.home", "jeus.category"})
			command.add("-D" + property + "=" + System.getProperty(property));
		command.add("-Djeus.home=" + System.getProperty("user.dir"));
		command.add("-Djeus.net.hostname=node1");
		command.add("-Djeus.baseport=" + JeusPort.JeusBase);
		command.add("-Djava.naming.factory.initial=jeus.jndi.JNSContextFactory");
		command.add("-Djava.naming.provider.url=127.0.0.1:" + JeusPort.JeusBase);
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		File out = File.createTempFile("console", ".txt");
		out.deleteOnExit();
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
		process.getOutputStream().write(commands.getBytes("UTF-8"));
		process.getOutputStream().close();
		if (!process.waitFor(120, TimeUnit.SECONDS))
			process.destroyForcibly().waitFor();
		Scanner text = new Scanner(out, "UTF-8").useDelimiter("\\A");
		String printed = text.hasNext() ? text.next() : "";
		text.close();
		System.out.println(printed);
		return printed.replaceAll(" +", " ");
	}

	private static void assertContains(String expected, String text) {
		assertTrue("expected \"" + expected + "\" in:\n" + text, text.indexOf(expected) >= 0);
	}

	@Test(timeout = 180000)
	public void dbpooladminListsDisablesShrinksAndTestsThePools() throws Exception {
		String text = run(ConnectionPoolController.class, "info\ndisable shopdb\ninfo\nenable shopdb\nshrink shopdb\n"
				+ "info\nconinfo shopdb\nconinfo shopdb2\nenable\nfoo\nexit\n", "node1_default", "-Uadministrator", "-Pjeusadmin");
		// (row,) name, min, max, current, idle, waiting, working
		assertContains(" shopdb 1 4 1 1 false false", text);
		// working before the disable and again after the enable
		assertEquals(3, text.split(" shopdb 1 4 1 1 false true").length);
		// the one connection, made anew by the shrink, not used since
		assertContains("Connection infos for shopdb", text);
		assertContains(" idle 0 ", text);
		assertContains("Connection infos for shopdb2", text);
		assertContains("shopdb2-2 idle 0 ", text);
		assertContains("the command needs a connection pool name", text);
		assertContains("unknown command: foo", text);

		text = run(ConnectionPoolController.class, "", "node1_default", "-Uadministrator", "-Pjeusadmin", "testconfig", "shopdb");
		assertContains("This configuration is valid", text);
	}

	@Test(timeout = 180000)
	public void theJsapConsoleShowsAndShrinksThePools() throws Exception {
		String text = run(NewConnectionPoolController.class, "info -d -a\nshrink -d shopdb\ninfo\nexit\n",
				"node1_default", "-U", "administrator", "-P", "jeusadmin");
		// (id,) name, min, max, step, current, free, max idle (the resizing period), working; a row a line
		assertContains(" shopdb 1 4 1 1 1 36000000 true \n", text);
		assertContains("invalid option", text);
	}
}
