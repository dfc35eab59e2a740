/*
 * Exercises the deployment manager in three ways. It connects to a server the shared test support
 * starts with the administrator credentials, obtains the manager through the JSR-88 factory
 * manager, and calls the static URI parser. The ports are freed once when the class loads. The
 * started server is stopped in a finally block after the manager is released.
 */
package jeus.deploy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.shared.factories.DeploymentFactoryManager;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;

import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;

import org.junit.Test;

/**
 * The JSR-88 deployment manager as a tool finds it: through the factory registered for
 * "deployer:Jeus:" URIs; connected to node1 (booted behind the licence check), its commands for
 * no modules complete at once.
 */
public class JeusDeploymentManagerTest {
	static {
		// Runs once when the class is loaded, before any test starts a server.
		ServerTestSupport.freePorts();
	}

	/**
	 * Bounds the whole server boot and the four commands to two minutes.
	 */
	@Test(timeout = 120000)
	public void commandsForNoModulesCompleteAtOnce() throws Exception {
		ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
		try {
			// The URI names the loopback host and the JeusBase port that the started server
			// listens on.
			JeusDeploymentManager manager = new JeusDeploymentManager("deployer:Jeus:127.0.0.1:" + JeusPort.JeusBase,
					"administrator", "jeusadmin");
			try {
				// Each command is given null instead of modules and must already report COMPLETED
				// in the status it returns.
				assertEquals(StateType.COMPLETED, manager.start(null).getDeploymentStatus().getState());
				assertEquals(StateType.COMPLETED, manager.stop(null).getDeploymentStatus().getState());
				assertEquals(StateType.COMPLETED, manager.undeploy(null).getDeploymentStatus().getState());
				assertEquals(StateType.COMPLETED, manager.undeploy(null, true).getDeploymentStatus().getState());
			} finally {
				manager.release();
			}
		} finally {
			ServerTestSupport.stop();
		}
	}

	@Test
	public void theFactoryHandsOutAManagerForJeusUrisOnly() throws Exception {
		// Loads the factory class before the factory manager is asked, so its static
		// initialisation has run by then.
		Class.forName("jeus.deploy.factories.DeploymentFactoryImpl");
		DeploymentFactoryManager factories = DeploymentFactoryManager.getInstance();
		DeploymentManager manager = factories.getDisconnectedDeploymentManager("deployer:Jeus:node1:9736");
		assertTrue(manager instanceof JeusDeploymentManager);
		try {
			// A disconnected manager rejects distribute with IllegalStateException.
			manager.distribute(new Target[0], new File("shop.ear"), null);
			fail("a disconnected manager distributes nothing");
		} catch (IllegalStateException expected) {
		}
		try {
			// A URI of another vendor prefix gets no manager from the factories.
			factories.getDisconnectedDeploymentManager("deployer:Other:node1");
			fail("not a JEUS URI");
		} catch (DeploymentManagerCreationException expected) {
		}
	}

	@Test
	public void theUriNamesTheServerTheSecurityDomainAndTheProtocol() {
		// The part after "deployer:Jeus:" splits into server address, security domain and
		// protocol; "host1:9000::SYSTEM_DOMAIN:client" gives "host1:9000", "SYSTEM_DOMAIN" and
		// "client", with "::" ending the address.
		assertArrayEquals(new String[] {"host1:9000", "SYSTEM_DOMAIN", "client"},
				JeusDeploymentManager.decomposeUri("deployer:Jeus:host1:9000::SYSTEM_DOMAIN:client"));
		// With only a host given, the domain and protocol come back null.
		assertArrayEquals(new String[] {"host1", null, null}, JeusDeploymentManager.decomposeUri("deployer:Jeus:host1"));
		try {
			// A prefix other than "deployer:Jeus:" is rejected with IllegalArgumentException.
			JeusDeploymentManager.decomposeUri("deployer:Other:host1");
			fail("not a JEUS URI");
		} catch (IllegalArgumentException expected) {
		}
	}
}
