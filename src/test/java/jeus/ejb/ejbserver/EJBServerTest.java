package jeus.ejb.ejbserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import jeus.ejb.ejbserver.bank.Cart;
import jeus.ejb.ejbserver.bank.CartHome;
import jeus.ejb.ejbserver.bank.Customer;
import jeus.ejb.ejbserver.bank.CustomerBean;
import jeus.ejb.ejbserver.bank.CustomerHome;
import jeus.ejb.ejbserver.bank.NoteBean;
import jeus.ejb.ejbserver.bank.Teller;
import jeus.ejb.ejbserver.bank.TellerHome;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.jms.server.mbean.JMSResource;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.security.SecurityTestSupport;
import jeus.security.base.Environment;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.server.RootClassLoader;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusRootClassLoader;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ObjectFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EJB engine of the shipped configuration (node1_ejb_engine1) started as the engine container
 * starts it once the licence check has passed, deploying a module jar made here and serving its
 * beans to a client that looks them up in JNDI.
 */
public class EJBServerTest {
	static {
		// a server home of its own for the engine's work files; the configuration is the shipped one
		File home = new File(System.getProperty("java.io.tmpdir"), "jeus-home-ejbtest");
		new File(home, "webhome").mkdirs();
		System.setProperty("jeus.home", home.getAbsolutePath());
		// the shipped configuration of the EJB engine, and a JMS engine for the message-driven bean
		File config = new File(home, "config");
		try {
			File ejb = new File(config, "node1/node1_ejb_engine1");
			ejb.mkdirs();
			Files.copy(new File("config/node1/node1_ejb_engine1/EJBMain.xml").toPath(), new File(ejb, "EJBMain.xml").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			File jms = new File(config, "node1/node1_jms_ejbtest");
			jms.mkdirs();
			FileWriter out = new FileWriter(new File(jms, "JMSMain.xml"));
			out.write("<jms-server xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><thread-pool><max>10</max>"
					+ "<keep-alive-time>60000</keep-alive-time><min>1</min></thread-pool><service-config><name>jms</name>"
					+ "<client-limit>10</client-limit><port>" + freePort() + "</port><server-address>127.0.0.1</server-address>"
					+ "</service-config><connection-factory><name>QueueConnectionFactory</name><type>queue</type>"
					+ "</connection-factory><destination><name>NoteQueue</name><type>queue</type></destination></jms-server>");
			out.close();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("jeus.config.home", config.getAbsolutePath());
		System.setProperty("jeus.net.hostname", "node1");
	}

	private static final String[] BEANS = {"Teller", "TellerHome", "TellerBean", "Cart", "CartHome", "CartBean",
			"Customer", "CustomerHome", "CustomerBean", "NoteBean"};
	private static J2EEDeployedObject module;
	private static JMSResource jms;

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
		// the engine container's server MBean and the EJB class loader root
		EngineContainer.containerName = "node1_default";
		EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean("node1_default", null, null);
		RootClassLoader root = new RootClassLoader(new URL[0], EJBServerTest.class.getClassLoader());
		JeusRootClassLoader.loader = root;
		EJBServer.rootClassLoader = new EJBRootClassLoader(new URL[0], root, "node1_default");
		root.registerEJBRootClassLoader(EJBServer.rootClassLoader);
		jms = new JMSResource("node1_jms_ejbtest", EngineContainer.serverMBean.getObjectName());
		jms.start();
		EJBServer.start(new String[] {"node1_ejb_engine1"});

		ObjectFactory factory = new ObjectFactory();
		ApplicationType app = factory.createApplicationType();
		app.setPath(moduleJar().getAbsolutePath());
		app.setDeploymentType("COMPONENT");
		app.getEjbComponent().add(factory.createEjbComponentType());
		module = J2EEServer.deploy(app, new File(app.getPath()), EngineContainer.serverMBean.getObjectName());
		module.start();
	}

	@AfterClass
	public static void stopEngine() throws Exception {
		EJBServer.down();
		jms.shutdown();
		SecurityTestSupport.uninstall();
		JNDIClientFactory.setJNDIClient(null);
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	private static File moduleJar() throws Exception {
		File jar = new File(Files.createTempDirectory("ejbapps").toFile(), "bank.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (String name : BEANS) {
			String entry = "jeus/ejb/ejbserver/bank/" + name + ".class";
			out.putNextEntry(new JarEntry(entry));
			InputStream in = EJBServerTest.class.getClassLoader().getResourceAsStream(entry);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
		}
		out.putNextEntry(new JarEntry("META-INF/ejb-jar.xml"));
		out.write(("<ejb-jar xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\"><enterprise-beans>"
				+ "<session><ejb-name>Teller</ejb-name><home>jeus.ejb.ejbserver.bank.TellerHome</home>"
				+ "<remote>jeus.ejb.ejbserver.bank.Teller</remote><ejb-class>jeus.ejb.ejbserver.bank.TellerBean</ejb-class>"
				+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type></session>"
				+ "<session><ejb-name>Cart</ejb-name><home>jeus.ejb.ejbserver.bank.CartHome</home>"
				+ "<remote>jeus.ejb.ejbserver.bank.Cart</remote><ejb-class>jeus.ejb.ejbserver.bank.CartBean</ejb-class>"
				+ "<session-type>Stateful</session-type><transaction-type>Container</transaction-type></session>"
				+ "<entity><ejb-name>Customer</ejb-name><home>jeus.ejb.ejbserver.bank.CustomerHome</home>"
				+ "<remote>jeus.ejb.ejbserver.bank.Customer</remote><ejb-class>jeus.ejb.ejbserver.bank.CustomerBean</ejb-class>"
				+ "<persistence-type>Bean</persistence-type><prim-key-class>java.lang.String</prim-key-class>"
				+ "<reentrant>false</reentrant></entity>"
				+ "<message-driven><ejb-name>Note</ejb-name><ejb-class>jeus.ejb.ejbserver.bank.NoteBean</ejb-class>"
				+ "<messaging-type>javax.jms.MessageListener</messaging-type><transaction-type>Container</transaction-type>"
				+ "<message-destination-type>javax.jms.Queue</message-destination-type>"
				+ "<message-destination-link>NoteQueue</message-destination-link></message-driven>"
				+ "</enterprise-beans><assembly-descriptor><container-transaction><method><ejb-name>Note</ejb-name>"
				+ "<method-name>*</method-name></method><trans-attribute>NotSupported</trans-attribute>"
				+ "</container-transaction></assembly-descriptor></ejb-jar>").getBytes("UTF-8"));
		out.putNextEntry(new JarEntry("META-INF/jeus-ejb-dd.xml"));
		out.write(("<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><beanlist>"
				+ "<stateless><ejb-name>Teller</ejb-name></stateless>"
				+ "<stateful><ejb-name>Cart</ejb-name></stateful>"
				+ "<bean-managed><ejb-name>Customer</ejb-name></bean-managed>"
				+ "</beanlist></jeus-ejb-dd>").getBytes("UTF-8"));
		out.close();
		return jar;
	}

	@Test
	public void aStatelessBeanServesItsClient() throws Exception {
		Object ref = new InitialContext().lookup("Teller");
		TellerHome home = (TellerHome) PortableRemoteObject.narrow(ref, TellerHome.class);
		Teller teller = home.create();
		assertEquals(5, teller.add(2, 3));
	}

	@Test
	public void aStatefulSessionKeepsItsStateUntilRemoved() throws Exception {
		CartHome home = (CartHome) PortableRemoteObject.narrow(new InitialContext().lookup("Cart"), CartHome.class);
		Cart ann = home.create("ann");
		Cart bob = home.create("bob");
		ann.add("apple");
		bob.add("plum");
		ann.add("pear");
		assertEquals(Arrays.asList("ann:apple", "ann:pear"), ann.items());
		assertEquals(Arrays.asList("bob:plum"), bob.items());
		ann.remove();
		try {
			ann.items();
			fail("a removed session still serves calls");
		} catch (RemoteException expected) {
		}
		assertEquals(Arrays.asList("bob:plum"), bob.items());
		try {
			home.create(null);
			fail("ejbCreate's refusal did not reach the client");
		} catch (CreateException expected) {
		}
	}

	@Test
	public void aBeanManagedEntityIsStoredByItsBean() throws Exception {
		CustomerHome home = (CustomerHome) PortableRemoteObject.narrow(new InitialContext().lookup("Customer"),
				CustomerHome.class);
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
		found.remove();
		assertFalse(CustomerBean.STORE.containsKey("c1"));
	}

	@Test
	public void aMessageDrivenBeanReceivesTheMessagesOfItsQueue() throws Exception {
		InitialContext ic = new InitialContext();
		QueueConnection connection = ((QueueConnectionFactory) ic.lookup("QueueConnectionFactory")).createQueueConnection();
		try {
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createSender((Queue) ic.lookup("NoteQueue")).send(session.createTextMessage("hello"));
		} finally {
			connection.close();
		}
		assertEquals("hello", NoteBean.NOTES.poll(10, TimeUnit.SECONDS));
	}
}
