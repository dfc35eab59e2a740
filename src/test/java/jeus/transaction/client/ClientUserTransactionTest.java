/*
 * Runs the EJB engine in the test VM and a client in a child JVM, to check that a client-side
 * UserTransaction decides the work of a container-managed bean. Setup starts server support, an
 * in-memory H2 table, an XA pool, the container's MBean, naming and transaction manager, and then
 * the engine. It deploys a stateless Seat bean from a jar built out of the test's own classes. The
 * test runs RemoteClient and then expects the table to hold only the committed seat. Teardown
 * stops the engine and waits at most a minute for the manager to shut down.
 */
package jeus.transaction.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.transaction.UserTransaction;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.jdbc.connectionpool.ConnectionPoolTest;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.datasource.DBDSBinder;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.server.RootClassLoader;
import jeus.server.ServerTestSupport;
import jeus.server.enginecontainer.EngineContainer;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerTest;
import jeus.transaction.client.seat.Seat;
import jeus.transaction.client.seat.SeatHome;
import jeus.util.JeusPort;
import jeus.util.JeusRootClassLoader;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ObjectFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A client in a JVM of its own runs a UserTransaction around the calls of a bean of the node's EJB
 * engine (started as its container starts it once the licence check has passed): the bean's work on
 * a transactional pool is rolled back and committed with the client's transaction.
 */
public class ClientUserTransactionTest {
	/**
	 * Kept open for the whole class; with DB_CLOSE_DELAY=-1 the in-memory "seats" database lasts
	 * as long as the VM, so the test can read what the bean wrote.
	 */
	private static Connection db;

	static {
		// The static initialiser runs before @BeforeClass, so ports and home properties are in
		// place before anything reads them.
		ServerTestSupport.freePorts();
		// the shipped configuration; the engine's work files (the classes it generates) in a home of their own
		System.setProperty("jeus.config.home", new File("config").getAbsolutePath());
		try {
			// A fresh temporary home on each run; failing to create it fails class initialisation.
			System.setProperty("jeus.home", Files.createTempDirectory("jeus-home-tx").toString());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@BeforeClass
	public static void startEngineAndDeploy() throws Exception {
		ServerTestSupport.start();
		db = DriverManager.getConnection("jdbc:h2:mem:seats;DB_CLOSE_DELAY=-1", "sa", "");
		db.createStatement().execute("create table sold (seat varchar(8))");
		DBDSBindInfo pool = ConnectionPoolTest.config("jdbc/seats", "seats");
		// The test relies on this pool type so that the bean's insert is undone or kept together
		// with the client's transaction.
		pool.setDataSourceType(DBDSBindInfo.LOCALXADS);
		DBDSBinder.bind(pool, true);
		// the container of the engine, its naming client and its transaction manager
		EngineContainer.containerName = "node1_default";
		EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean("node1_default",
				JMXUtility.queryJeusManager(JMXManager.getMbeanServer(), "node1"), null);
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		// with the container's tm-config of the shipped configuration (none: the defaults), as the container starts it
		EngineContainerDescriptor container = (EngineContainerDescriptor) JeusMainDescriptorJB.getJeusMainDescriptor("node1").engineContainers
				.get("node1_default");
		// The descriptor is passed in, so the manager starts with the container's settings rather
		// than the jeus.tm.* properties.
		TransactionManagerTest.startTM(Files.createTempDirectory("client-tx").toFile(), container.getTransactionManagerDescriptor());
		// The class loader chain: the root loader has the test's loader as parent, and the EJB
		// root loader for the container sits beneath it and is registered with it.
		RootClassLoader root = new RootClassLoader(new URL[0], ClientUserTransactionTest.class.getClassLoader());
		JeusRootClassLoader.loader = root;
		EJBServer.rootClassLoader = new EJBRootClassLoader(new URL[0], root, "node1_default");
		root.registerEJBRootClassLoader(EJBServer.rootClassLoader);
		// start is not public, so it is reached by reflection.
		Method start = EJBServer.class.getDeclaredMethod("start", String[].class);
		start.setAccessible(true);
		// The cast to Object passes the array as one argument; without it the array would be
		// spread into varargs as a single String.
		start.invoke(null, (Object) new String[] {"node1_ejb_engine1"});

		File jar = new File(Files.createTempDirectory("txapps").toFile(), "seats.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// Each class is copied from the classpath to its resource path in the jar, e.g. Seat
		// becomes jeus/transaction/client/seat/Seat.class.
		for (Class cls : new Class[] {Seat.class, SeatHome.class, jeus.transaction.client.seat.SeatBean.class}) {
			String entry = cls.getName().replace('.', '/') + ".class";
			out.putNextEntry(new JarEntry(entry));
			InputStream in = cls.getClassLoader().getResourceAsStream(entry);
			out.write(in.readAllBytes());
			in.close();
		}
		out.putNextEntry(new JarEntry("META-INF/ejb-jar.xml"));
		// Container-managed transactions with Required on every method make each sell call join
		// the transaction the client has running.
		out.write(("<ejb-jar xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\"><enterprise-beans><session>"
				+ "<ejb-name>Seat</ejb-name><home>" + SeatHome.class.getName() + "</home><remote>" + Seat.class.getName()
				+ "</remote><ejb-class>jeus.transaction.client.seat.SeatBean</ejb-class><session-type>Stateless</session-type>"
				+ "<transaction-type>Container</transaction-type></session></enterprise-beans><assembly-descriptor>"
				+ "<container-transaction><method><ejb-name>Seat</ejb-name><method-name>*</method-name></method>"
				+ "<trans-attribute>Required</trans-attribute></container-transaction></assembly-descriptor></ejb-jar>").getBytes("UTF-8"));
		out.putNextEntry(new JarEntry("META-INF/jeus-ejb-dd.xml"));
		out.write("<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><beanlist><stateless><ejb-name>Seat</ejb-name></stateless></beanlist></jeus-ejb-dd>"
				.getBytes("UTF-8"));
		out.close();
		ObjectFactory factory = new ObjectFactory();
		ApplicationType app = factory.createApplicationType();
		app.setPath(jar.getAbsolutePath());
		app.setDeploymentType("COMPONENT");
		app.getEjbComponent().add(factory.createEjbComponentType());
		// Deployed as a standalone component into the container's server MBean, then started so
		// the bean is bound under "Seat".
		J2EEDeployedObject module = J2EEServer.deploy(app, jar, EngineContainer.serverMBean.getObjectName());
		module.start();
	}

	@AfterClass
	public static void stopEngine() throws Exception {
		try {
			// The engine goes down first, so that no bean call is left running while the manager
			// shuts down.
			EJBServer.down();
			// returns once no transaction is left running (a transaction that lost its client
			// would keep it waiting)
			Thread shutdown = new Thread() {
				public void run() {
					TMService.shutdown();
				}
			};
			shutdown.start();
			shutdown.join(60000);
		} finally {
			// The naming client is cleared and server support stopped even if stopping the engine
			// failed.
			JNDIClientFactory.setJNDIClient(null);
			ServerTestSupport.stop();
		}
	}

	/** The client: sells a seat in a transaction it rolls back, then one in a transaction it commits. */
	public static class RemoteClient {
		public static void main(String[] args) throws Exception {
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
			// args[0] is the host:port of the server's naming service.
			env.put(Context.PROVIDER_URL, args[0]);
			env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
			Context ctx = new InitialContext(env);
			Seat seat = ((SeatHome) PortableRemoteObject.narrow(ctx.lookup("Seat"), SeatHome.class)).create();
			// as a client makes it itself, before its transaction manager has started
			UserTransaction ut = ClientUserTransactionImpl.userTx;
			ut.begin();
			seat.sell("A1");
			// The A1 sale was made inside this transaction, so rolling it back must also undo the
			// bean's insert.
			ut.rollback();
			// The second transaction comes from naming instead, so both ways of getting a client
			// UserTransaction are exercised.
			ut = (UserTransaction) ctx.lookup("java:/UserTransaction");
			ut.begin();
			seat.sell("B2");
			ut.commit();
			System.out.println("committed");
			// Exits explicitly so that no lingering thread keeps the child running until the
			// test's wait runs out.
			System.exit(0);
		}
	}

	@Test(timeout = 120000)
	public void theBeansWorkGoesWithTheClientsTransaction() throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// Module-access flags such as --add-opens are copied so the child runs with the same
		// access as this VM.
		for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (flag.startsWith("--add-"))
				command.add(flag);
		}
		command.add("-Djeus.home=" + System.getProperty("user.dir"));
		command.add("-Djeus.net.hostname=node1");
		command.add("-Djeus.vhost.properties=" + System.getProperty("jeus.vhost.properties"));
		command.add("-cp");
		// the module's client classes (its stubs) go with the client
		command.add(System.getProperty("java.class.path") + File.pathSeparator + EJBServer.tmpClientJarDir + File.separator + "seats");
		command.add(RemoteClient.class.getName());
		command.add("127.0.0.1:" + JeusPort.JeusBase);
		File output = File.createTempFile("client", ".txt");
		// stderr is merged into the output file, so any client stack trace appears in the
		// assertion message.
		Process client = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		// If the client has not exited after 100 s, waitFor returns false and the test fails
		// without reading partial output.
		assertTrue(client.waitFor(100, TimeUnit.SECONDS));
		String shown = new String(Files.readAllBytes(output.toPath()), "UTF-8");
		assertTrue(shown, shown.contains("committed"));

		List<String> sold = new ArrayList<String>();
		ResultSet rs = db.createStatement().executeQuery("select seat from sold");
		while (rs.next())
			sold.add(rs.getString(1));
		// Only B2: the A1 sale must have been rolled back with the client's first transaction.
		assertEquals(Arrays.asList("B2"), sold);
	}
}
