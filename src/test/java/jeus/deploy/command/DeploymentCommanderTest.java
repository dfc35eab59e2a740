/*
 * Drives DeploymentCommander through a J2EEServer MBean that the class registers itself. Setup
 * copies the shipped security configuration to a temporary directory, installs it and logs in the
 * code subject. It then starts JMX for node1 and registers the server with an engine container
 * whose only application home is a temporary directory. Each command reports into a
 * JeusProgressObject, and the tests read the resulting target module IDs and the failure held in
 * its deployment status. Class teardown destroys the MBean and then uninstalls the security setup.
 */
package jeus.deploy.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.deploy.TargetImpl;
import jeus.deploy.status.DeploymentStatusImpl;
import jeus.deploy.status.JeusProgressObject;
import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.security.SecurityTestSupport;
import jeus.security.spi.LoginService;
import jeus.server.enginecontainer.EngineContainer;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ObjectFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The container-side deployment commands run against a server MBean registered in the test: a
 * client module is distributed to it, started and undeployed again.
 */
public class DeploymentCommanderTest {
	/**
	 * Shared by all tests; registered once in registerServer and destroyed once in
	 * unregisterServer.
	 */
	private static J2EEManagedObject server;
	private static File apps;

	@BeforeClass
	public static void registerServer() throws Exception {
		File security = Files.createTempDirectory("security").toFile();
		SecurityTestSupport.copyShippedConfiguration(security);
		SecurityTestSupport.install(security);
		// Comes after the security configuration is installed and before JMX and the MBean are set
		// up, in that order.
		LoginService.loginCodeSubject();
		JMXManager.init(null, "node1", true);
		apps = Files.createTempDirectory("apps").toFile();
		// The anonymous container overrides only getAppHomeList, so the temporary apps directory
		// is the sole application home the commands search.
		server = J2EEServer.createMBean("node1_container1", null, new EngineContainer() {
			public ArrayList getAppHomeList() {
				ArrayList homes = new ArrayList();
				homes.add(apps.getAbsolutePath());
				return homes;
			}
		});
	}

	@AfterClass
	public static void unregisterServer() throws Exception {
		server.destroyMBean();
		SecurityTestSupport.uninstall();
	}

	/**
	 * Describes a COMPONENT deployment of the given jar holding one empty client component.
	 */
	private static ApplicationType clientModule(File jar) {
		ObjectFactory factory = new ObjectFactory();
		ApplicationType app = factory.createApplicationType();
		app.setPath(jar.getAbsolutePath());
		app.setDeploymentType("COMPONENT");
		app.getClientComponent().add(factory.createClientComponentType());
		return app;
	}

	private static File clientJar() throws Exception {
		// Written inside the application home, so the path is both absolute and under a searched
		// home.
		File jar = new File(apps, "shopclient.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// The display name "shopclient" is what later appears as the module MBean's name key.
		out.putNextEntry(new JarEntry("META-INF/application-client.xml"));
		out.write(("<application-client xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"5\">"
				+ "<display-name>shopclient</display-name></application-client>").getBytes("UTF-8"));
		out.close();
		return jar;
	}

	@Test
	public void distributesStartsAndUndeploysAModule() throws Exception {
		MEJBUtility connection = MEJBUtility.getMEJBUtility();
		DeploymentCommander commander = new DeploymentCommander();
		// The target addresses the registered server through its ObjectName.
		Target[] targets = {new TargetImpl(server.getObjectName())};

		JeusProgressObject progress = new JeusProgressObject();
		commander.distribute(targets, clientModule(clientJar()), connection, progress, false);
		TargetModuleID[] ids = progress.getResultTargetModuleIDs();
		assertEquals(1, ids.length);
		// The module ID is an MBean ObjectName string, so it can be parsed and checked for
		// registration.
		ObjectName module = new ObjectName(ids[0].getModuleID());
		assertEquals("shopclient", module.getKeyProperty("name"));
		assertTrue(connection.isRegistered(module));

		// Built on the previous progress object, so the start command's events also reach that
		// object.
		progress = new JeusProgressObject(progress);
		commander.start(ids, connection, progress);
		assertEquals(1, progress.getResultTargetModuleIDs().length);
		assertEquals(Integer.valueOf(1), connection.getAttribute(module, "state")); // RUNNING

		progress = new JeusProgressObject();
		commander.undeploy(ids, connection, progress);
		// Undeploy removes the module MBean it registered.
		assertFalse(connection.isRegistered(module));
	}

	@Test
	public void aModuleThatIsNotThereFailsToDistribute() throws Exception {
		// named as a module of the application home, where no such module is
		ApplicationType app = clientModule(new File(apps, "none.jar"));
		// A bare name instead of a path, so the module is looked for in the application home and
		// not found.
		app.setPath("none");
		JeusProgressObject progress = new JeusProgressObject();
		new DeploymentCommander().distribute(new Target[] {new TargetImpl(server.getObjectName())},
				app, MEJBUtility.getMEJBUtility(), progress, false);
		TargetModuleID[] ids = progress.getResultTargetModuleIDs();
		// A failed distribute may leave the result null or empty; both are accepted.
		assertTrue(ids == null || ids.length == 0);
		Exception failure = ((DeploymentStatusImpl) progress.getDeploymentStatus()).getFailException();
		assertNotNull(failure);
		// The assertion message prints the actual text if the expected phrase is missing.
		assertTrue(failure.getMessage(), failure.getMessage().indexOf("cannot find the application none") >= 0);
	}

	/**
	 * The timeout makes a hang count as a failure, as the test expects an immediate error.
	 */
	@Test(timeout = 30000)
	public void aTargetNoCommandIsMadeForFailsInsteadOfWaiting() throws Exception {
		// a target the container commands cannot address
		Target other = new Target() {
			public String getName() {
				return "other";
			}

			public String getDescription() {
				return "other";
			}
		};
		JeusProgressObject progress = new JeusProgressObject();
		new DeploymentCommander().distribute(new Target[] {other}, clientModule(clientJar()),
				MEJBUtility.getMEJBUtility(), progress, false);
		TargetModuleID[] ids = progress.getResultTargetModuleIDs();
		assertTrue(ids == null || ids.length == 0);
		// The failure must be a CommandException, not some other error raised while waiting.
		assertTrue(((DeploymentStatusImpl) progress.getDeploymentStatus()).getFailException() instanceof CommandException);
	}
}
