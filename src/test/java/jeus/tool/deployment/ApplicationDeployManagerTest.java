/*
 * Starts a node on a copied configuration and registers a server MBean for the node1_default
 * container. It then drives one EAR through a deploy and two undeploys under an administrator
 * login. The static block has to run before startServer, because the server reads the
 * configuration, EAR home and application home properties that block sets. deployed counts the
 * registered applications and jeusMain rereads JEUSMain.xml, so each step is checked both in the
 * running server and on disk.
 */
package jeus.tool.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.management.MBeanServer;

import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;
import jeus.server.ServerTestSupport;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The manager's EAR deployment through the node controller: the EAR is sent to the node, deployed
 * and started in the named engine container and registered in JEUSMain.xml, then undeployed and
 * unregistered.
 * Without a licence the node's container (node1_default) starts no engine; its server MBean is
 * registered here, as it stands once its engines start.
 */
public class ApplicationDeployManagerTest {
	private static File work;
	private static File config;
	private static J2EEManagedObject container;

	static {
		ServerTestSupport.freePorts();
		try {
			work = Files.createTempDirectory("eardeploy").toFile();
			config = ServerTestSupport.copyConfig(new File(work, "config"));
		} catch (Exception e) {
			// Wrapped in an unchecked exception because a static initializer cannot throw a
			// checked one; the class then fails to load and no test runs.
			throw new IllegalStateException(e);
		}
		System.setProperty("jeus.config.home", config.getAbsolutePath());
		System.setProperty("jeus.ear.home", new File(work, "ear_home").getAbsolutePath());
		System.setProperty("jeus.app.home", new File(work, "app_home").getAbsolutePath());
	}

	@BeforeClass
	public static void startServer() throws Exception {
		ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
		// An anonymous subclass that overrides only getAppHomeList, so the container reports the
		// same app_home directory that the jeus.app.home property names.
		EngineContainer engineContainer = new EngineContainer() {
			public ArrayList getAppHomeList() {
				return new ArrayList(Arrays.asList(new File(work, "app_home").getAbsolutePath()));
			}
		};
		// Kept in container so that stopServer can destroy the MBean before the server stops.
		container = J2EEServer.createMBean("node1_default", JMXUtility.queryJeusManager(JMXManager.getMbeanServer(), "node1"),
				engineContainer);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		try {
			// container is null when startServer failed before the MBean was made; the server is
			// still stopped in finally.
			if (container != null)
				container.destroyMBean();
		} finally {
			ServerTestSupport.stop();
		}
	}

	/**
	 * Builds an EAR whose only module is an application client. The client jar is written as a
	 * nested entry through a second JarOutputStream laid over the same stream.
	 */
	private static File ear() throws Exception {
		File ear = new File(work, "shop.ear");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(ear));
		out.putNextEntry(new JarEntry("META-INF/application.xml"));
		out.write(("<application xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"5\"><display-name>shop</display-name>"
				+ "<module><java>shopclient.jar</java></module></application>").getBytes("UTF-8"));
		out.putNextEntry(new JarEntry("shopclient.jar"));
		JarOutputStream client = new JarOutputStream(out);
		client.putNextEntry(new JarEntry("META-INF/application-client.xml"));
		client.write(("<application-client xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"5\">"
				+ "<display-name>shopclient</display-name></application-client>").getBytes("UTF-8"));
		// finish, not close, because closing the inner stream would also close the outer one
		// before the EAR is complete.
		client.finish();
		out.close();
		return ear;
	}

	private static int deployed(String name) throws Exception {
		MBeanServer mbeans = JMXManager.getMbeanServer();
		// The array length is the number of matching deployed applications: 1 after the deploy and
		// 0 after the undeploy.
		return JMXUtility.queryJ2EEDeployedApplications(mbeans, null, "node1_default", "J2EEApplication", name).length;
	}

	private static String jeusMain() throws Exception {
		return new String(Files.readAllBytes(new File(config, "node1/JEUSMain.xml").toPath()), "UTF-8");
	}

	@Test(timeout = 180000)
	public void anEarIsDeployedRegisteredUndeployedAndUnregistered() throws Exception {
		// Maps each node controller address to the containers to deploy to; here one node has one
		// container.
		Hashtable nodes = new Hashtable();
		// the node controller listens on the node's base port
		nodes.put("localhost:" + JeusPort.JeusBase, new Vector(Arrays.asList("node1_default")));
		// Deploy and undeploy run under the login held by this thread, so it is logged out in
		// finally whatever the outcome.
		LoginUtil.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
		try {
			// the deploy thread of the node, run on this thread (which carries the login)
			Vector results = new Vector();
			ApplicationDeployManager manager = new ApplicationDeployManager();
			String node = (String) nodes.keys().nextElement();
			// run, not start, so the deploy happens on this thread with its login, and results is
			// filled before the assertions read it.
			new ApplicationDeployManager.DeployThread(manager, node, (Vector) nodes.get(node), ear().getAbsolutePath(), "shop",
					null, true, false, results).run();
			// A node that succeeds shows up as its address followed by ...ok.
			assertEquals(Arrays.asList(node + "...ok"), results);
			assertTrue(new File(work, "ear_home/node1_default/shop.ear").isFile());
			assertEquals(1, deployed("shop"));
			assertTrue(jeusMain(), jeusMain().contains("<name>shop</name>"));

			results.clear();
			// The results text is shown if the undeploy does not return true.
			assertTrue(results.toString(), manager.executeTongUndeploy(nodes, "shop", true, results));
			assertEquals(0, deployed("shop"));
			assertFalse(jeusMain(), jeusMain().contains("<name>shop</name>"));

			// a second undeploy finds nothing to undeploy
			results.clear();
			assertFalse(manager.executeTongUndeploy(nodes, "shop", false, results));
			// The failure line puts the container name after a colon.
			assertTrue(results.toString(), results.toString().contains(":node1_default...failed"));
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}
}
