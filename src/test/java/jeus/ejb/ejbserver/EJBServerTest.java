/*
 * Prepares a temporary server home in a static initializer, with copies of the shipped EJB and
 * node configuration and a JMS configuration on a free port. startEngineAndDeploy then brings up,
 * in order, security, local JNDI, JMX, an H2 connection pool, the transaction manager, the engine
 * container's server MBean and class loaders, a JMS engine, the EJB engine and a naming server,
 * and finally deploys the bank module jar built here. Tests call the bank beans through JNDI in
 * this JVM and from a separate java process, deploy a second, annotated module, run the jeusadmin
 * and ejbadmin command classes against the engine's MBeans, and check ActiveManager's ticket
 * counting and one SQLTypeTable mapping. All of this state is set up once and shared by every
 * test, so each test creates its own keys and sessions.
 */
package jeus.ejb.ejbserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.FinderException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.management.MBeanServerConnection;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import jeus.ejb.ejbserver.bank.Account;
import jeus.ejb.ejbserver.bank.AccountHome;
import jeus.ejb.ejbserver.bank.Alarm;
import jeus.ejb.ejbserver.bank.AlarmBean;
import jeus.ejb.ejbserver.bank.AlarmHome;
import jeus.ejb.ejbserver.bank.Cart;
import jeus.ejb.ejbserver.bank.CartHome;
import jeus.ejb.ejbserver.bank.Customer;
import jeus.ejb.ejbserver.bank.CustomerBean;
import jeus.ejb.ejbserver.bank.CustomerHome;
import jeus.ejb.ejbserver.bank.NoteBean;
import jeus.ejb.ejbserver.bank.Teller;
import jeus.ejb.ejbserver.bank.TellerHome;
import jeus.ejb.ejbserver.greet.Greeter;
import jeus.ejb.ejbserver.ejbsqlgenerator.SQLTypeTable;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.datasource.DBDSBinder;
import jeus.jms.server.mbean.JMSResource;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.server.JNSServer;
import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.security.SecurityTestSupport;
import jeus.security.util.LoginUtil;
import jeus.security.base.Environment;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.server.NodeManagerTestSupport;
import jeus.server.RootClassLoader;
import jeus.server.enginecontainer.EngineContainer;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerTest;
import jeus.util.JeusPort;
import jeus.util.JeusRootClassLoader;
import jeus.util.console.command.EJBBeanListCommand;
import jeus.util.console.command.EJBCompileCommand;
import jeus.util.console.command.EJBModuleInfoCommand;
import jeus.util.logging.JeusLogger;
import jeus.util.oneport.OnePortServer;
import jeus.ejb.manager.EJBServerCommander;
import jeus.ejb.manager.NewEJBServerCommander;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.util.console.Command;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ObjectFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EJB engine of the shipped configuration (node1_ejb_engine1) started as the engine container
 * starts it once the licence check has passed, deploying module jars made here and serving their
 * beans to a client that looks them up in JNDI: EJB 2 session, entity (bean- and container-managed,
 * with an EJB QL finder and a relationship), message-driven and timed beans through the EJB
 * server, and an annotated bean archive with CDI injection through the EJB 3 engine.
 */
public class EJBServerTest {
	static {
		// a new server home for the engine's work files (the classes it generates); the
		// configuration is the shipped one
		File config;
		// An IOException here stops the class from loading, as ExceptionInInitializerError; the
		// files copied from are relative paths, so the tests need the project root as working
		// directory.
		try {
			File home = Files.createTempDirectory("jeus-home-ejbtest").toFile();
			new File(home, "webhome").mkdirs();
			// jeus.home names a new temporary directory, so every run starts with no work files.
			System.setProperty("jeus.home", home.getAbsolutePath());
			// the shipped configuration of the EJB engine, and a JMS engine for the message-driven bean
			config = new File(home, "config");
			File ejb = new File(config, "node1/node1_ejb_engine1");
			ejb.mkdirs();
			Files.copy(new File("config/node1/node1_ejb_engine1/EJBMain.xml").toPath(), new File(ejb, "EJBMain.xml").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			// the node's configuration, which its manager reads
			Files.copy(new File("config/node1/JEUSMain.xml").toPath(), new File(config, "node1/JEUSMain.xml").toPath());
			File jms = new File(config, "node1/node1_jms_ejbtest");
			jms.mkdirs();
			// the shipped JMS engine's configuration on a free port: message-driven beans connect through
			// the factory names the container looks up by default
			String main = new String(Files.readAllBytes(new File("config/node1/node1_jms_engine1/JMSMain.xml").toPath()), "UTF-8");
			// The shipped file's port element is replaced by a port found free just now, so the
			// engine does not take a port already in use.
			Files.write(new File(jms, "JMSMain.xml").toPath(), main.replace("<port>9741</port>", "<port>" + freePort() + "</port>")
					.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		// Set after the try because config is assigned only inside it; the catch always throws, so
		// config is definitely assigned here.
		System.setProperty("jeus.config.home", config.getAbsolutePath());
		// node1 matches the node directory under config and the node name used throughout.
		System.setProperty("jeus.net.hostname", "node1");
		// the JMX connector the consoles reach the engine's container through
		System.setProperty("jeus.jmxmp.host", "127.0.0.1");
	}

	/**
	 * Simple class names, copied from the test classpath into the bank jar by moduleJar.
	 */
	private static final String[] BEANS = {"Teller", "TellerHome", "TellerBean", "Cart", "CartHome", "CartBean",
			"Customer", "CustomerHome", "CustomerBean", "NoteBean", "Alarm", "AlarmHome", "AlarmBean", "Account", "AccountHome", "AccountBean", "EntryLocal", "EntryLocalHome", "EntryBean"};
	private static J2EEDeployedObject module;
	private static JNSServer naming;
	private static int namingPort;
	private static JMSResource jms;

	/**
	 * Binds port 0 so the system picks a free port, reads it, and closes the socket before
	 * returning.
	 */
	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}

	@BeforeClass
	public static void startEngineAndDeploy() throws Exception {
		// Security is installed from a copy of the shipped configuration in a temporary directory,
		// with its port set to 0.
		File security = Files.createTempDirectory("security").toFile();
		SecurityTestSupport.copyShippedConfiguration(security);
		Environment env = Environment.getMasterConfiguration();
		env.baseSecurityConfigurationDirectory = security.getAbsolutePath();
		env.baseSecurityPort = 0;
		SecurityInstaller.installSecurity(env);
		LoginService.loginCodeSubject();
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		JMXManager.init(null, "node1", true);
		// the connection pool of the container-managed entity, bound as the JDBC resource service binds it
		DBDSBindInfo db = new DBDSBindInfo();
		db.setExportName("jdbc/bank");
		db.setVendor("others");
		db.setDataSourceClassName("org.h2.jdbcx.JdbcDataSource");
		db.setDataSourceType(DBDSBindInfo.CPDS);
		db.setMin(1);
		db.setMax(3);
		db.setStep(1);
		db.setAutoCommitValue(true);
		ConnectorProperty url = new ConnectorProperty();
		url.setName("URL");
		url.setType("java.lang.String");
		// DB_CLOSE_DELAY=-1 keeps the in-memory bank database alive after its last connection
		// closes, so a later DriverManager connection to jdbc:h2:mem:bank sees the tables the
		// container created.
		url.setValue("jdbc:h2:mem:bank;DB_CLOSE_DELAY=-1");
		db.properties = new Vector(Arrays.asList(url));
		DBDSBinder.bind(db, true);
		// Running before deployment, since Account and Entry run with the Required attribute.
		TransactionManagerTest.startTM(Files.createTempDirectory("ejb-tmlog").toFile());
		// the engine container's server MBean and the EJB class loader root
		EngineContainer.containerName = "node1_default";
		EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean("node1_default", NodeManagerTestSupport.registerNodeManager(), null);
		RootClassLoader root = new RootClassLoader(new URL[0], EJBServerTest.class.getClassLoader());
		JeusRootClassLoader.loader = root;
		// The EJB root loader sits under the root loader and is registered with it.
		EJBServer.rootClassLoader = new EJBRootClassLoader(new URL[0], root, "node1_default");
		root.registerEJBRootClassLoader(EJBServer.rootClassLoader);
		// Named after the JMS directory written in the static block, and started before the EJB
		// engine so the message-driven bean's queue exists at deployment.
		jms = new JMSResource("node1_jms_ejbtest", EngineContainer.serverMBean.getObjectName());
		jms.start();
		EJBServer.start(new String[] {"node1_ejb_engine1"});
		// the naming server that remote clients look the beans up in
		namingPort = OnePortServer.getInstance().start(0, 10, null);
		JeusPort.setBasePort(namingPort);
		naming = JNSServer.getJNSServer(null);
		naming.export();

		// Deployed last, once the engine, pool, transaction manager, JMS engine and naming server
		// are up; every bank test uses this one deployment.
		module = deploy(bankJar());
	}

	/** Deploys and starts a module jar as the engine container deploys an EJB component. */
	private static J2EEDeployedObject deploy(File jar) throws Exception {
		// Builds a COMPONENT application with one EJB component for the jar, deploys it on the
		// server MBean and starts it; the returned object lets a test undeploy it.
		ObjectFactory factory = new ObjectFactory();
		ApplicationType app = factory.createApplicationType();
		app.setPath(jar.getAbsolutePath());
		app.setDeploymentType("COMPONENT");
		app.getEjbComponent().add(factory.createEjbComponentType());
		J2EEDeployedObject deployed = J2EEServer.deploy(app, jar, EngineContainer.serverMBean.getObjectName());
		deployed.start();
		return deployed;
	}

	@AfterClass
	public static void stopEngine() throws Exception {
		// Naming, then the EJB engine, JMS and transaction manager go down in the reverse of their
		// start order, followed by security and the JNDI settings.
		naming.unexport();
		OnePortServer.getInstance().stop();
		EJBServer.down();
		jms.shutdown();
		TMService.shutdown();
		SecurityTestSupport.uninstall();
		JNDIClientFactory.setJNDIClient(null);
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	/** A module jar of the classes of the test package named and the given META-INF entries (name, text). */
	private static File moduleJar(String name, String pkg, String[] classes, String... entries) throws Exception {
		// Each class file is read from this test's class loader under jeus/ejb/ejbserver/ plus
		// pkg; a class not found there gives a null stream and the copy throws.
		File jar = new File(Files.createTempDirectory("ejbapps").toFile(), name + ".jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (String cls : classes) {
			String entry = "jeus/ejb/ejbserver/" + pkg + "/" + cls + ".class";
			out.putNextEntry(new JarEntry(entry));
			InputStream in = EJBServerTest.class.getClassLoader().getResourceAsStream(entry);
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns 0 or -1.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
		}
		// entries come in pairs: entries[i] is the name under META-INF and entries[i + 1] its
		// text, e.g. "ejb-jar.xml" followed by its XML.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new JarEntry("META-INF/" + entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return jar;
	}

	private static File bankJar() throws Exception {
		// The bank module: stateless Teller and Alarm, stateful Cart bound as bank/Cart,
		// bean-managed Customer, container-managed Account and Entry in tables ACCOUNT and ENTRY
		// of jdbc/bank joined by a one-to-many relation whose entries are deleted with their
		// account, and message-driven Note on ExamplesQueue; Note runs NotSupported, Account and
		// Entry Required.
		return moduleJar("bank", "bank", BEANS, "ejb-jar.xml", "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\"><enterprise-beans>"
				+ "<session><ejb-name>Teller</ejb-name><home>jeus.ejb.ejbserver.bank.TellerHome</home>"
				+ "<remote>jeus.ejb.ejbserver.bank.Teller</remote><ejb-class>jeus.ejb.ejbserver.bank.TellerBean</ejb-class>"
				+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type></session>"
				+ "<session><ejb-name>Alarm</ejb-name><home>jeus.ejb.ejbserver.bank.AlarmHome</home>"
				+ "<remote>jeus.ejb.ejbserver.bank.Alarm</remote><ejb-class>jeus.ejb.ejbserver.bank.AlarmBean</ejb-class>"
				+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type></session>"
				+ "<session><ejb-name>Cart</ejb-name><home>jeus.ejb.ejbserver.bank.CartHome</home>"
				+ "<remote>jeus.ejb.ejbserver.bank.Cart</remote><ejb-class>jeus.ejb.ejbserver.bank.CartBean</ejb-class>"
				+ "<session-type>Stateful</session-type><transaction-type>Container</transaction-type></session>"
				+ "<entity><ejb-name>Customer</ejb-name><home>jeus.ejb.ejbserver.bank.CustomerHome</home>"
				+ "<remote>jeus.ejb.ejbserver.bank.Customer</remote><ejb-class>jeus.ejb.ejbserver.bank.CustomerBean</ejb-class>"
				+ "<persistence-type>Bean</persistence-type><prim-key-class>java.lang.String</prim-key-class>"
				+ "<reentrant>false</reentrant></entity>"
				+ "<entity><ejb-name>Account</ejb-name><home>jeus.ejb.ejbserver.bank.AccountHome</home>"
				+ "<remote>jeus.ejb.ejbserver.bank.Account</remote><ejb-class>jeus.ejb.ejbserver.bank.AccountBean</ejb-class>"
				+ "<persistence-type>Container</persistence-type><prim-key-class>java.lang.String</prim-key-class>"
				+ "<reentrant>false</reentrant><cmp-version>2.x</cmp-version><abstract-schema-name>Account</abstract-schema-name>"
				+ "<cmp-field><field-name>id</field-name></cmp-field><cmp-field><field-name>balance</field-name></cmp-field>"
				+ "<primkey-field>id</primkey-field><query><query-method><method-name>findRich</method-name><method-params>"
				+ "<method-param>int</method-param></method-params></query-method>"
				+ "<ejb-ql>SELECT OBJECT(a) FROM Account a WHERE a.balance > ?1</ejb-ql></query></entity>"
				+ "<entity><ejb-name>Entry</ejb-name><local-home>jeus.ejb.ejbserver.bank.EntryLocalHome</local-home>"
				+ "<local>jeus.ejb.ejbserver.bank.EntryLocal</local><ejb-class>jeus.ejb.ejbserver.bank.EntryBean</ejb-class>"
				+ "<persistence-type>Container</persistence-type><prim-key-class>java.lang.String</prim-key-class>"
				+ "<reentrant>false</reentrant><cmp-version>2.x</cmp-version><abstract-schema-name>Entry</abstract-schema-name>"
				+ "<cmp-field><field-name>id</field-name></cmp-field><cmp-field><field-name>amount</field-name></cmp-field>"
				+ "<primkey-field>id</primkey-field></entity>"
				+ "<message-driven><ejb-name>Note</ejb-name><ejb-class>jeus.ejb.ejbserver.bank.NoteBean</ejb-class>"
				+ "<messaging-type>javax.jms.MessageListener</messaging-type><transaction-type>Container</transaction-type>"
				+ "<message-destination-type>javax.jms.Queue</message-destination-type>"
				+ "<message-destination-link>ExamplesQueue</message-destination-link></message-driven>"
				+ "</enterprise-beans><relationships><ejb-relation><ejb-relation-name>Account-Entry</ejb-relation-name>"
				+ "<ejb-relationship-role><ejb-relationship-role-name>account-has-entries</ejb-relationship-role-name>"
				+ "<multiplicity>One</multiplicity><relationship-role-source><ejb-name>Account</ejb-name></relationship-role-source>"
				+ "<cmr-field><cmr-field-name>entries</cmr-field-name><cmr-field-type>java.util.Collection</cmr-field-type></cmr-field>"
				+ "</ejb-relationship-role><ejb-relationship-role><ejb-relationship-role-name>entry-of-account</ejb-relationship-role-name>"
				+ "<multiplicity>Many</multiplicity><cascade-delete/><relationship-role-source><ejb-name>Entry</ejb-name>"
				+ "</relationship-role-source></ejb-relationship-role></ejb-relation></relationships><assembly-descriptor><container-transaction><method><ejb-name>Note</ejb-name>"
				+ "<method-name>*</method-name></method><trans-attribute>NotSupported</trans-attribute>"
				+ "</container-transaction><container-transaction><method><ejb-name>Account</ejb-name><method-name>*</method-name>"
				+ "</method><method><ejb-name>Entry</ejb-name><method-name>*</method-name></method>"
				+ "<trans-attribute>Required</trans-attribute></container-transaction></assembly-descriptor></ejb-jar>", "jeus-ejb-dd.xml", "<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><beanlist>"
				+ "<stateless><ejb-name>Teller</ejb-name></stateless>"
				+ "<stateless><ejb-name>Alarm</ejb-name></stateless>"
				+ "<stateful><ejb-name>Cart</ejb-name><export-name>bank/Cart</export-name></stateful>"
				+ "<bean-managed><ejb-name>Customer</ejb-name></bean-managed>"
				+ "<container-managed><ejb-name>Account</ejb-name><schema-info><table-name>ACCOUNT</table-name>"
				+ "<db-vendor>hsql</db-vendor><data-source-name>jdbc/bank</data-source-name><creating-table>true</creating-table>"
				+ "<deleting-table>true</deleting-table></schema-info></container-managed>"
				+ "<container-managed><ejb-name>Entry</ejb-name><schema-info><table-name>ENTRY</table-name>"
				+ "<db-vendor>hsql</db-vendor><data-source-name>jdbc/bank</data-source-name><creating-table>true</creating-table>"
				+ "<deleting-table>true</deleting-table></schema-info></container-managed>"
				+ "</beanlist></jeus-ejb-dd>");
	}

	@Test
	public void aStatelessBeanServesItsClient() throws Exception {
		// Found under its bean name, since jeus-ejb-dd.xml gives Teller no export-name.
		Object ref = new InitialContext().lookup("Teller");
		TellerHome home = (TellerHome) PortableRemoteObject.narrow(ref, TellerHome.class);
		Teller teller = home.create();
		assertEquals(5, teller.add(2, 3));
	}

	/** The client of the other JVM: looks the bean up in the naming server and calls it. */
	public static class RemoteClient {
		/**
		 * Started in the other JVM with the naming server's host:port as its only argument; prints
		 * the sum and exits with 0 so that the parent's waitFor ends.
		 */
		public static void main(String[] args) throws Exception {
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
			env.put(Context.PROVIDER_URL, args[0]);
			Object ref = new InitialContext(env).lookup("Teller");
			TellerHome home = (TellerHome) PortableRemoteObject.narrow(ref, TellerHome.class);
			System.out.println("sum: " + home.create().add(20, 22));
			System.exit(0);
		}
	}

	@Test(timeout = 60000)
	public void aClientInAnotherJvmCallsTheBeanItLooksUp() throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// The child gets this JVM's own options, then a classpath of this one's plus the module's
		// client directory.
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-cp");
		// the client classes of the module (its stubs) go with the client, as its client jar
		command.add(System.getProperty("java.class.path") + File.pathSeparator + EJBServer.tmpClientJarDir
				+ File.separator + "bank");
		command.add(RemoteClient.class.getName());
		command.add("127.0.0.1:" + namingPort);
		File output = File.createTempFile("client", ".txt");
		// Standard output and error both go to one file, read once the process has ended.
		Process client = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		// waitFor returns false when the client has not ended within 50 seconds, failing the test.
		assertTrue(client.waitFor(50, TimeUnit.SECONDS));
		String shown = new String(Files.readAllBytes(output.toPath()), "UTF-8");
		// RemoteClient prints 20 + 22, which is 42.
		assertTrue(shown, shown.contains("sum: 42"));
	}

	@Test
	public void aStatefulSessionKeepsItsStateUntilRemoved() throws Exception {
		// bound under the export-name of its jeus-ejb-dd.xml
		CartHome home = (CartHome) PortableRemoteObject.narrow(new InitialContext().lookup("bank/Cart"), CartHome.class);
		Cart ann = home.create("ann");
		Cart bob = home.create("bob");
		ann.add("apple");
		bob.add("plum");
		ann.add("pear");
		// Each item comes back prefixed with the name the session was created with, and the two
		// sessions keep separate lists.
		assertEquals(Arrays.asList("ann:apple", "ann:pear"), ann.items());
		assertEquals(Arrays.asList("bob:plum"), bob.items());
		// Once ann's session is removed its next call throws RemoteException, while bob's session
		// goes on working.
		ann.remove();
		try {
			ann.items();
			fail("a removed session still serves calls");
		} catch (RemoteException expected) {
		}
		assertEquals(Arrays.asList("bob:plum"), bob.items());
		try {
			// The bean refuses create(null), and the client must receive that as CreateException.
			home.create(null);
			fail("ejbCreate's refusal did not reach the client");
		} catch (CreateException expected) {
		}
	}

	@Test
	public void aBeanManagedEntityIsStoredByItsBean() throws Exception {
		CustomerHome home = (CustomerHome) PortableRemoteObject.narrow(new InitialContext().lookup("Customer"),
				CustomerHome.class);
		// The changed name must show in CustomerBean.STORE right after setName returns.
		home.create("c1", "Ann").setName("Anna");
		assertEquals("Anna", CustomerBean.STORE.get("c1"));
		Customer found = home.findByPrimaryKey("c1");
		assertEquals("Anna", found.getName());
		assertEquals("c1", found.getPrimaryKey());
		try {
			home.findByPrimaryKey("nobody");
			fail("a missing entity was found");
		} catch (FinderException expected) {
		}
		// remove must delete the key from STORE.
		found.remove();
		assertFalse(CustomerBean.STORE.containsKey("c1"));
	}

	@Test
	public void aMessageDrivenBeanReceivesTheMessagesOfItsQueue() throws Exception {
		InitialContext ic = new InitialContext();
		QueueConnection connection = ((QueueConnectionFactory) ic.lookup("QueueConnectionFactory")).createQueueConnection();
		try {
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createSender((Queue) ic.lookup("ExamplesQueue")).send(session.createTextMessage("hello"));
		} finally {
			connection.close();
		}
		assertEquals("hello", NoteBean.NOTES.poll(10, TimeUnit.SECONDS));
	}

	@Test(timeout = 30000)
	public void aTimerOfABeanFiresItsTimeout() throws Exception {
		AlarmHome home = (AlarmHome) PortableRemoteObject.narrow(new InitialContext().lookup("Alarm"), AlarmHome.class);
		Alarm alarm = home.create();
		alarm.ring("wake", 200);
		assertEquals("wake", AlarmBean.RUNG.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void aContainerManagedEntityIsStoredByTheContainer() throws Exception {
		AccountHome home = (AccountHome) PortableRemoteObject.narrow(new InitialContext().lookup("Account"), AccountHome.class);
		// a1 starts with 10 and a2 with 500; depositing 100 into a2 gives 600, and entryCount then
		// reports one entry.
		home.create("a1", 10);
		home.create("a2", 500).deposit(100);
		assertEquals(600, home.findByPrimaryKey("a2").getBalance());
		assertEquals(1, home.findByPrimaryKey("a2").entryCount());
		// findRich(100) runs balance > ?1: a2 at 600 is above 100, a1 at 10 is not, so one account
		// is found.
		assertEquals(1, home.findRich(100).size());
		// a found entity runs on the instance loaded for its own key, and what a call changes is stored
		Account a1 = home.findByPrimaryKey("a1");
		assertEquals(10, a1.getBalance());
		a1.deposit(5);
		// Reads the row straight from the H2 database behind the pool: 10 + 5 = 15 must already be
		// stored when deposit returns.
		Connection db = DriverManager.getConnection("jdbc:h2:mem:bank");
		try {
			ResultSet row = db.createStatement().executeQuery("SELECT * FROM ACCOUNT WHERE ID = 'a1'");
			assertTrue(row.next());
			assertEquals(15, row.getInt("BALANCE"));
		} finally {
			db.close();
		}
		try {
			// a1 exists already, so this create must fail with DuplicateKeyException.
			home.create("a1", 20);
			fail("a second entity with the key of another was created");
		} catch (DuplicateKeyException expected) {
			// the client gets the exception of the spec, with nothing of the driver in it
			assertEquals(null, expected.getCause());
		}
		try {
			home.findByPrimaryKey("nobody");
			fail("a missing entity was found");
		} catch (FinderException expected) {
		}
		// the key looked for in vain can be created after, and its object serves the entity
		assertEquals(1, home.create("nobody", 1).getBalance());
	}

	@Test(timeout = 60000)
	public void aBeanArchiveOfAnnotatedBeansGetsItsInjections() throws Throwable {
		// A second module whose META-INF holds a beans.xml, deployed the same way as bank and
		// undeployed in the finally whatever the assertions do.
		J2EEDeployedObject greet = deploy(moduleJar("greet", "greet", new String[] {"Greeter", "GreeterBean", "Salutation"},
				"beans.xml", "<beans xmlns=\"http://java.sun.com/xml/ns/javaee\"/>"));
		try {
			// Looked up under the bean class name.
			Greeter greeter = (Greeter) new InitialContext().lookup("GreeterBean");
			assertEquals("Hello, Ann", greeter.greet("Ann"));
			// its beans have their MBeans, which jeusadmin lists
			LoginUtil.loginWithRuntimeException(jeus.security.base.Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
			try {
				// Run as the administrator logged in above; the listing names the module and each
				// bean after a tab.
				String beans = run(new EJBBeanListCommand(MEJBUtility.getMEJBUtility(), null), "greet");
				assertTrue(beans, beans.contains("module-name : greet") && beans.contains("\tGreeterBean"));
			} finally {
				LoginUtil.logoutWithRuntimeException();
			}
		} finally {
			greet.undeploy();
		}
	}

	/**
	 * Hands the arguments to the command, runs it on a PrintStream over a byte buffer and returns
	 * what it printed.
	 */
	private static String run(Command command, String... args) throws Throwable {
		command.consume(args);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		command.run(new PrintStream(text, true));
		return text.toString();
	}

	/** jeusadmin's EJB group (ejb moduleinfo, beanlist) on the MBeans of the running engine. */
	@Test(timeout = 60000)
	public void jeusadminsEjbCommandsShowTheDeployedModule() throws Throwable {
		MBeanServerConnection mejb = MEJBUtility.getMEJBUtility();
		// as the console's administrator
		LoginUtil.loginWithRuntimeException(jeus.security.base.Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
		try {
			String beans = run(new EJBBeanListCommand(mejb, null), "bank");
			assertTrue(beans, beans.contains("module-name : bank") && beans.contains("\tTeller") && beans.contains("\tAccount"));
			// With -r the last argument is a pattern: Ca.* matches only Cart, so the output is the
			// module line and Cart alone.
			assertEquals("module-name : bank\n\tCart", run(new EJBBeanListCommand(mejb, null), "-r", "bank", "Ca.*").trim());
			String info = run(new EJBModuleInfoCommand(mejb, null), "bank", "Cart");
			// moduleinfo with a bean name shows only that bean.
			assertTrue(info, info.contains("bean : Cart") && !info.contains("bean : Teller"));
			// a harmless mistake: a module name that is not deployed
			assertTrue(run(new EJBBeanListCommand(mejb, null), "bnak").contains("there is no module corresponding"));
			// ejb compile: the engine runs the application compiler in a JVM of its own on a module
			// jar; the bean's implementations and stubs are compiled into the client view
			File teller = moduleJar("teller", "bank", new String[] {"Teller", "TellerHome", "TellerBean"}, "ejb-jar.xml",
					"<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><enterprise-beans><session>"
					+ "<ejb-name>Teller</ejb-name><home>jeus.ejb.ejbserver.bank.TellerHome</home><remote>jeus.ejb.ejbserver.bank.Teller"
					+ "</remote><ejb-class>jeus.ejb.ejbserver.bank.TellerBean</ejb-class><session-type>Stateless</session-type>"
					+ "<transaction-type>Container</transaction-type></session></enterprise-beans></ejb-jar>");
			// The client view is written beside the module jar in a directory named after the
			// client jar with its dot replaced: teller-client.jar gives teller-client_jar.
			String compiled = run(new EJBCompileCommand(mejb, null), "-client teller-client.jar " + teller);
			File view = new File(teller.getParentFile(), "teller-client_jar/jeus/ejb/ejbserver/bank");
			assertTrue(compiled, new File(view, "Teller_tellerHomeImpl_Stub.class").isFile());
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/** The console's output, as its logger hands it on. */
	private static Handler collect(final StringBuffer out) {
		// Keeps only each record's message, unformatted, in the buffer it is given.
		return new Handler() {
			public void publish(LogRecord record) {
				out.append(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
	}

	/** ejbadmin (EJBServerCommander) pointed at the engine's container, connected through the naming server. */
	static class EjbAdmin extends EJBServerCommander {
		/**
		 * Cleared at the start of every run, so run returns only that command's output.
		 */
		final StringBuffer out = new StringBuffer();

		EjbAdmin() throws Exception {
			// The commander's logger writes only into out, not to its parent handlers.
			logger = (JeusLogger) JeusLogger.getLogger("jeus.ejbadmin");
			logger.setUseParentHandlers(false);
			logger.addHandler(collect(out));
			processCmdArgs(new String[] {"node1_default"});
			// the connection initializeConnection opens after asking the node's controller (not run
			// here) for the node's name: the management client of the node's naming server
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
			env.put(Context.PROVIDER_URL, "127.0.0.1:" + namingPort);
			// utility is a private static field of EJBServerCommander, set by reflection to a
			// management client of the naming server on namingPort; being static, it serves every
			// commander made afterwards too.
			Field utility = EJBServerCommander.class.getDeclaredField("utility");
			utility.setAccessible(true);
			utility.set(null, MEJBUtility.getMEJBUtility(env));
		}

		String run(String... command) {
			out.setLength(0);
			processRequest(command);
			return out.toString();
		}
	}

	@Test(timeout = 60000)
	public void ejbadminListsAndDescribesTheBeansOfItsContainer() throws Exception {
		// The JMX manager of node1_default is exported for the commander to reach, and unexported
		// in the finally.
		JMXManager.exportJMXManager("node1_default", true);
		try {
			EjbAdmin admin = new EjbAdmin();
			String list = admin.run("beanlist", "bank");
			assertTrue(list, list.contains("module-name : bank") && list.contains("\tCustomer"));
			String info = admin.run("moduleinfo", "bank");
			// with the statistics its container keeps
			assertTrue(info, info.contains("bean : Teller") && info.contains("CreateCount"));
			// a harmless mistake: beanlist without its module
			assertTrue(admin.run("beanlist").contains("wrong arguments"));
			// a module that is not there: the text of the message
			String none = admin.run("modulelist", "nosuch");
			assertTrue(none, none.contains("there is no module corresponding to the request"));
		} finally {
			JMXManager.unexportJMXManager("node1_default");
		}
	}

	/** The JSAP commander of the EJB engine (NewEJBServerCommander) pointed at the same container. */
	static class NewEjbAdmin extends NewEJBServerCommander {
		final StringBuffer out = new StringBuffer();

		NewEjbAdmin() throws Exception {
			logger.setUseParentHandlers(false);
			logger.addHandler(collect(out));
			// node and real_node are set to node1 and the local naming server's address before
			// initializeConnection connects to node1_default.
			node = "node1";
			real_node = "127.0.0.1:" + namingPort;
			initializeConnection("node1_default");
		}

		String run(String command) {
			out.setLength(0);
			processRequest(command);
			return out.toString();
		}
	}

	@Test(timeout = 60000)
	public void newEjbCommanderListsTheBeansOfTheModules() throws Exception {
		JMXManager.exportJMXManager("node1_default", true);
		try {
			NewEjbAdmin admin = new NewEjbAdmin();
			String list = admin.run("list -b");
			assertTrue(list, list.contains("module-name : bank") && list.contains("\tTeller"));
			// a harmless mistake: info without saying of what
			assertTrue(admin.run("info").contains("invalid option"));
		} finally {
			JMXManager.unexportJMXManager("node1_default");
		}
	}

	@Test(timeout = 30000)
	public void aTicketOfACallThatFinishedLateIsHandedOutOnlyOnce() throws Exception {
		// The manager is started here and closed in the finally; after each group of calls
		// getNumBlockedThread must be back at 0.
		final ActiveManager manager = new ActiveManager(100, 200, 50, null);
		manager.start();
		try {
			// a call that overruns maxIdleTime, is counted as blocked, and then finishes
			Thread late = new Thread() {
				public void run() {
					manager.getTicket();
					// Keeps its ticket until the manager counts it as blocked, then returns it;
					// after that the blocked count must drop back to 0.
					while (manager.getNumBlockedThread() == 0) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							return;
						}
					}
					manager.returnTicket();
				}
			};
			late.start();
			late.join();
			assertEquals(0, manager.getNumBlockedThread());
			// two calls at the same time, both finishing in time
			final CountDownLatch holding = new CountDownLatch(2);
			Thread[] calls = new Thread[2];
			for (int i = 0; i < calls.length; i++) {
				calls[i] = new Thread() {
					public void run() {
						manager.getTicket();
						holding.countDown();
						try {
							holding.await();
						} catch (InterruptedException e) {
						}
						manager.returnTicket();
					}
				};
				calls[i].start();
			}
			for (Thread call : calls)
				call.join();
			assertEquals(0, manager.getNumBlockedThread());
		} finally {
			manager.close();
		}
	}

	@Test
	public void aDateFieldGetsAColumnTypeOnSybase() throws Exception {
		// java.util.Date and java.sql.Timestamp must both map to DATETIME for the sybase vendor
		// name.
		assertEquals("DATETIME", SQLTypeTable.convert(java.util.Date.class, "sybase"));
		assertEquals("DATETIME", SQLTypeTable.convert(java.sql.Timestamp.class, "sybase"));
	}
}
