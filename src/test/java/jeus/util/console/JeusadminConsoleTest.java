/*
 * Starts one node server in this JVM and, for each test, runs the jeusadmin console as a child
 * JVM. The commands go in through the child's standard input, and the test checks the combined
 * output and the exit code. The static block must run before startServer: it frees the ports,
 * points jeus.app.home at a temporary directory and injects a data source into the node's
 * JEUSMain.xml. startServer then registers the container MBeans and writes a client jar into that
 * directory. Tests run in name order, so theNodeIsDownedAndBootedAgain, which stops the node,
 * comes last; exitValue is shared state that only the latest jeusadmin call sets.
 */
package jeus.util.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;

import jeus.connector.ConnectorPoolTest;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.server.JeusServer;
import jeus.server.ServerTestSupport;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusPort;
import jeus.util.logging.JeusLogger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * jeusadmin as the README starts it, in a process of its own, logging in to the node's server
 * started in this JVM (through the node's JMXMP connector) and running its commands. Without a
 * licence the node's container (node1_default) starts no engine and its boot is undone; its server
 * MBean is registered here, with the test's application home, for the deployment and pool commands.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JeusadminConsoleTest {
	/**
	 * Temporary application home. Both jeus.app.home and the engine container's app-home list
	 * point at it, and the tests write shopclient.jar and counter.rar into it so deploy can find
	 * them by bare name.
	 */
	private static File apps;
	/**
	 * Created in startServer and destroyed in stopServer; it stays null if startup fails before
	 * its creation, which the null check in stopServer allows for.
	 */
	private static J2EEManagedObject container;

	static {
		// Runs at class load, so ports and properties are settled before @BeforeClass starts the
		// server.
		ServerTestSupport.freePorts();
		try {
			apps = Files.createTempDirectory("app_home").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Set before the server starts; jeusadmin() also passes it on to every child console.
		System.setProperty("jeus.app.home", apps.getAbsolutePath());
		// the node's configuration with a data source of an in-memory database
		try {
			File config = ServerTestSupport.copyConfig();
			File main = new File(config, "node1/JEUSMain.xml");
			String xml = new String(Files.readAllBytes(main.toPath()), "UTF-8");
			// Puts the data source first inside each resource element whose opening tag is
			// indented by exactly four spaces; if none matches, the file is written back
			// unchanged. Its pool of min 1 and max 4 is what the dsinfo rows later show as "1 |
			// 4".
			xml = xml.replace("    <resource>", "    <resource><data-source><database><vendor>others</vendor>"
					+ "<export-name>shopdb</export-name><data-source-class-name>org.h2.jdbcx.JdbcDataSource</data-source-class-name>"
					+ "<data-source-type>ConnectionPoolDataSource</data-source-type><user>sa</user><password>sa</password>"
					+ "<property><name>URL</name><value>jdbc:h2:mem:shop</value><type>java.lang.String</type></property>"
					+ "<connection-pool><pooling><min>1</min><max>4</max><step>1</step></pooling></connection-pool>"
					+ "</database></data-source>");
			Files.write(main.toPath(), xml.getBytes("UTF-8"));
			// Also forwarded to the child console by jeusadmin().
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// The credentials must match the ones admin() logs in with.
		ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
		// the node's own container, as it stands once its engines start
		EngineContainer engineContainer = new EngineContainer() {
			public ArrayList getAppHomeList() {
				return new ArrayList(Arrays.asList(apps.getAbsolutePath()));
			}
		};
		container = J2EEServer.createMBean("node1_default", JMXUtility.queryJeusManager(JMXManager.getMbeanServer(), "node1"),
				engineContainer);
		// Registers the JDBC resource MBean only when none exists yet for node1_default, so a
		// second MBean is never registered under the same name.
		if (JMXUtility.queryJDBCResourceInternal(JMXManager.getMbeanServer(), "node1_default") == null)
			JDBCResourceInternal.createMBean("node1_default", container.getObjectName(), engineContainer);
		// The jar holds only an application-client descriptor; its display-name shopclient is the
		// name that applist, stop, start, reload and undeploy use.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(apps, "shopclient.jar")));
		out.putNextEntry(new JarEntry("META-INF/application-client.xml"));
		out.write(("<application-client xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"5\">"
				+ "<display-name>shopclient</display-name></application-client>").getBytes("UTF-8"));
		out.close();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The finally block stops the server even if destroying the MBean throws.
		try {
			if (container != null)
				container.destroyMBean();
		} finally {
			ServerTestSupport.stop();
		}
	}

	/**
	 * Exit code of the most recent jeusadmin child, written by jeusadmin() and read by each test
	 * right after its call.
	 */
	private static int exitValue;

	/** Runs jeusadmin with the arguments, the commands typed in; returns what it printed. */
	static String jeusadmin(String commands, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// The child runs on the same JRE as the test.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// Copies only the --add-* flags, so the module access granted to this JVM also holds in
		// the child; other JVM arguments are not passed on.
		for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (flag.startsWith("--add-"))
				command.add(flag);
		}
		// An unset property becomes the literal text "null" in the child's -D flag.
		for (String property : new String[] {"jeus.vhost.properties", "jeus.nodecontroller.port", "jeus.app.home", "jeus.config.home",
				"jeus.category"})
			command.add("-D" + property + "=" + System.getProperty(property));
		// The child's jeus.home is the test's working directory.
		command.add("-Djeus.home=" + System.getProperty("user.dir"));
		command.add("-Djeus.baseport=" + JeusPort.JeusBase);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(JeusadminConsole.class.getName());
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so error messages also reach the returned
		// text.
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		OutputStream in = process.getOutputStream();
		in.write(commands.getBytes("UTF-8"));
		// Closing stdin after every command has been written lets the console reach end of input
		// after the last line.
		in.close();
		final ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Reading on its own thread keeps a full pipe from blocking the child while this thread
		// waits on it; the output is also echoed to System.out.
		Thread reader = new Thread() {
			public void run() {
				try {
					InputStream out = process.getInputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = out.read(buffer)) > 0;) {
						// Locked because the caller reads text after a bounded join, while this
						// thread may still be writing.
						synchronized (text) {
							text.write(buffer, 0, n);
						}
						// While anAdministratorReadsTheNodeInformation has System.out replaced,
						// this echo also lands in that test's dump buffer.
						System.out.write(buffer, 0, n);
					}
				} catch (IOException e) {
				}
			}
		};
		reader.start();
		// A 120-second limit, under the tests' 180-second timeout; on expiry the child is killed
		// and its exit code is still recorded.
		if (!process.waitFor(120, TimeUnit.SECONDS))
			process.destroyForcibly().waitFor();
		// The join is bounded to 5 seconds, so output still unread at that point is missing from
		// the result.
		reader.join(5000);
		exitValue = process.exitValue();
		synchronized (text) {
			return text.toString("UTF-8");
		}
	}

	private static String admin(String commands) throws Exception {
		// Logs in to node1 with the credentials the server was started with.
		return jeusadmin(commands, "node1", "-U", "administrator", "-P", "jeusadmin");
	}

	private static void assertContains(String expected, String text) {
		assertTrue("expected \"" + expected + "\" in:\n" + text, text.indexOf(expected) >= 0);
	}

	@Test(timeout = 180000)
	public void anAdministratorReadsTheNodeInformation() throws Exception {
		// the node's thread dump goes to the server's standard output
		PrintStream stdout = System.out;
		// The dump command prints its thread dump in this JVM's server, so System.out is swapped
		// for an autoflushing buffer while the console runs.
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dump, true));
		String text;
		try {
			text = admin("nodelist\nallnodelist\npidlist\nmbeanlist\nmeminfo\ngc\njndilist\ndump\nexit\n");
		} finally {
			// Restores the real stdout even if the console run throws.
			System.setOut(stdout);
		}
		assertContains("Dump Stack for the JEUS manager", dump.toString());
		assertContains("Thread.run(", dump.toString());
		assertContains("dump the node node1 successfully", text);
		assertFalse(text, text.contains("[ERROR]"));
		assertContains("node or container : node1, pid : ", text);
		// The prompt followed directly by the nodelist output.
		assertContains("node1>node1\n", text);
		assertContains("j2eeType=J2EEServer", text);
		assertContains("name=node1_default", text);
		assertContains("TotalMemory : ", text);
		assertContains("List of the context /", text);
		assertFalse(text, text.contains("Unknown command"));
		assertEquals(0, exitValue);
	}

	@Test(timeout = 180000)
	public void anApplicationIsDeployedStoppedStartedRedeployedAndUndeployed() throws Exception {
		String text = admin("deploy shopclient.jar\napplist\nstop shopclient\nstart shopclient\nreload shopclient\n"
				+ "applist\nundeploy shopclient\napplist\nexit\n");
		assertContains("name : shopclient", text);
		assertContains("type : AppClientModule\tEngineContainer : node1_default\tnode : node1\tstate : running", text);
		assertContains("shopclient, is stopped on node1_default", text);
		assertContains("shopclient, is started on node1_default", text);
		assertContains("shopclient, is undeployed on node1_default", text);
		assertFalse(text, text.contains("Exception"));
		// listed after the deploy and after the redeploy, gone after the undeploy
		assertEquals(2, text.split("name : shopclient", -1).length - 1);
		// The last applist finds nothing, and the prompt printed before exit is read ends the
		// output.
		assertTrue(text, text.trim().endsWith("there is no module corresponding to the request\nnode1>"));
	}

	@Test(timeout = 180000)
	public void aLoggersLevelIsSetAndTakesEffect() throws Exception {
		java.util.logging.Logger logger = JeusLogger.getLogger("jeus.deploy");
		// Saved so the finally block can restore it; it may be null when the level is inherited.
		Level level = logger.getLevel();
		try {
			String text = admin("loglevel jeus.deploy FINER\nloglevel jeus.deploy\nloglevel jeus.deploy LOUD\nexit\n");
			assertTrue(logger.isLoggable(Level.FINER));
			// Exactly two matches: the set and the query each print this line, and the rejected
			// LOUD leaves FINER in place.
			assertEquals(2, text.split("logger name : jeus.deploy\tlevel : FINER", -1).length - 1);
			assertContains("Bad level \"LOUD\"", text);
		} finally {
			logger.setLevel(level);
		}
	}

	@Test(timeout = 180000)
	public void aFileIsSentToTheNodeAndFetchedBack() throws Exception {
		// larger than one 32 KB chunk
		byte[] content = new byte[70000];
		// Seed 7 gives the same bytes on every run; 70000 bytes span three 32 KB chunks, since 2 ×
		// 32768 = 65536.
		new java.util.Random(7).nextBytes(content);
		File local = Files.createTempDirectory("ftp").toFile();
		Files.write(new File(local, "sent.bin").toPath(), content);
		// The test reads the upload at this path relative to its working directory, so it expects
		// jeus:/ to resolve there.
		File remote = new File("target/ftp-test/sent.bin");
		// Removes a file left by an earlier run, so the content check proves this run's transfer.
		remote.delete();
		// Four commands: an upload, a download of it, an upload with no root prefix (refused), and
		// a download of a missing file (refused).
		String text = admin("ftp " + local + "/sent.bin jeus:/target/ftp-test/sent.bin\n"
				+ "rftp jeus:/target/ftp-test/sent.bin " + local + "/fetched.bin\n"
				+ "ftp " + local + "/sent.bin target/ftp-test/sent.bin\nrftp jeus:/target/ftp-test/none.bin " + local + "/none.bin\nexit\n");
		assertContains("ftp successful", text);
		assertContains("ftp performed", text);
		assertTrue(Arrays.equals(content, Files.readAllBytes(remote.toPath())));
		assertTrue(Arrays.equals(content, Files.readAllBytes(new File(local, "fetched.bin").toPath())));
		assertContains("Destination root must be one of 'jeus:/', 'ear:/', and 'servlet:/'", text);
		assertContains("source file jeus:/target/ftp-test/none.bin does not exist", text);
		// A failed rftp must not leave a local file behind.
		assertFalse(new File(local, "none.bin").exists());
	}

	@Test(timeout = 180000)
	public void aConnectionPoolIsListedCreatedDisabledAndEnabled() throws Exception {
		// Collapsing runs of spaces makes the asserted table rows independent of column padding.
		String text = admin("cp lscp -con node1_default\ncp createds -con node1_default shopdb\n"
				+ "cp controlcp -con node1_default -disable shopdb\ncp dsinfo -con node1_default\n"
				+ "cp controlcp -con node1_default -enable shopdb\ncp controlcp -con node1_default -shrink shopdb\n"
				+ "cp dsinfo -con node1_default\ncp reconfigds -con node1_default -min 5 -max 2 shopdb\n"
				+ "cp reconfigds -con node1_default -min 2 -max 6 shopdb\ncp dsinfo -con node1_default\n"
				+ "cp lscp -con node1_c7\nexit\n").replaceAll(" +", " ");
		// configured, not yet created
		assertContains("| shopdb * | 0 | 0 | 0 | 0 | 0 | 0 | false | false |", text);
		assertContains("Connection pool of container [node1_default] is created successfully or already created.", text);
		// id, JNDI name, min, max, active, idle, disposable, total, waiting, working
		assertContains("| shopdb | shopdb | 1 | 4 | 0 | 1 | 0 | 1 | false | false |", text);
		// The last column changes to true after -enable and -shrink, while the counts stay the
		// same.
		assertContains("| shopdb | shopdb | 1 | 4 | 0 | 1 | 0 | 1 | false | true |", text);
		// min 5 with max 2 is refused and leaves the pool at 1 and 4, after which min 2 and max 6
		// take effect.
		assertContains("min size can't be bigger than max size", text);
		assertContains("| shopdb | shopdb | 2 | 6 | 0 | 2 | 0 | 2 | false | true |", text);
		// node1_c7 names no engine container.
		assertContains("please specify proper engine container name", text);
	}

	@Test(timeout = 180000)
	public void aResourceAdaptersConnectionPoolIsControlled() throws Exception {
		// the counter adapter of the connector tests, as a module of the application home
		ConnectorPoolTest.descriptors();
		// The rar holds only the two descriptor files read from this directory.
		File dir = new File("target/test-rar/counter");
		JarOutputStream rar = new JarOutputStream(new FileOutputStream(new File(apps, "counter.rar")));
		for (String name : new String[] {"META-INF/ra.xml", "META-INF/jeus-connector-dd.xml"}) {
			rar.putNextEntry(new JarEntry(name));
			rar.write(Files.readAllBytes(new File(dir, name).toPath()));
		}
		rar.close();

		// Deploys the adapter, toggles, shrinks and refreshes its pool, tries a pool name that
		// does not exist, then undeploys.
		String text = admin("deploy counter.rar\njndilist eis\ncp lscp -con node1_default -jca\n"
				+ "cp controlcp -con node1_default -disable eis/counter\ncp lscp -con node1_default -jca\n"
				+ "cp controlcp -con node1_default -enable eis/counter\ncp controlcp -con node1_default -shrink eis/counter\n"
				+ "cp controlcp -con node1_default -refresh eis/counter\ncp controlcp -con node1_default -disable eis/none\n"
				+ "undeploy counter\nexit\n").replaceAll(" +", " ");
		// the connection factory bound under its export name
		assertContains("name : counter, class : jeus.connector.ConnectorPoolTest$CounterFactory", text);
		// name, min, max, active, idle, disposable, total, waiting, working
		assertContains("| eis/counter | 1 | 2 | 0 | 0 | 0 | 0 | true | true |", text);
		// After -disable the last column reads false.
		assertContains("| eis/counter | 1 | 2 | 0 | 0 | 0 | 0 | true | false |", text);
		assertContains("shrunk successfully", text);
		assertContains("refreshed successfully", text);
		assertContains("connection pool not found; wrong name or non-created pool", text);
		assertContains("The ResourceAdapterModule, counter, is undeployed on node1_default", text);

		// the factory's name after the undeploy, the redeploy, a stop and a start: gone, bound, gone, bound
		String[] runs = admin("jndilist eis\ndeploy counter.rar\njndilist eis\nstop counter\njndilist eis\nstart counter\n"
				+ "jndilist eis\nundeploy counter\nexit\n").split("node1>");
		// Splitting on the prompt puts command k's output in runs[k]: 1 jndilist, 2 deploy, 3
		// jndilist, 4 stop, 5 jndilist, 6 start, 7 jndilist. For the odd indices, i % 4 == 3 holds
		// only for 3 and 7, where the factory must be bound.
		for (int i = 1; i <= 7; i += 2)
			assertEquals(runs[i], i % 4 == 3, runs[i].contains("name : counter, class : jeus.connector.ConnectorPoolTest$CounterFactory"));
	}

	@Test(timeout = 180000)
	public void aWrongPasswordAServerThatIsDownAnUnknownCommandAndAMissingModuleAreRefused() throws Exception {
		// Empty stdin, and nodelist is passed as an argument; a wrong password must give exit code
		// 1.
		String text = jeusadmin("", "node1", "-U", "administrator", "-P", "wrong", "nodelist");
		assertContains("[ERROR] failed to login", text);
		assertEquals(1, exitValue);

		// Binding an ephemeral port and closing it at once yields a port that is very likely free,
		// so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		text = jeusadmin("", "127.0.0.1:" + closed.getLocalPort(), "-U", "administrator", "-P", "jeusadmin", "nodelist");
		assertContains("Unknown host or the server is down.", text);
		assertEquals(1, exitValue);

		// In order: an unknown command, an illegal option, deploy with no target, and a module not
		// found in the application home.
		text = admin("foo\nundeploy -x shopclient\ndeploy\ndeploy none.jar\nexit\n");
		assertContains("Unknown command : foo", text);
		assertContains("Illegal option : -x", text);
		assertContains("one of (-absolute-path path | -n application_name | <module_name>) is required", text);
		assertContains("There is no application for the name none.jar", text);
	}

	/** Runs last (by name): down stops the node, boot starts it again. */
	@Test(timeout = 180000)
	public void theNodeIsDownedAndBootedAgain() throws Exception {
		// The server object is taken before down, so the same instance can be checked after both
		// commands.
		JeusServer server = JeusServer.server;
		// The "y" line answers down's confirmation prompt.
		String text = admin("down\ny\nexit\n");
		assertFalse(text, server.isBooted());
		text = admin("boot\nexit\n");
		assertTrue(text, server.isBooted());
	}
}
