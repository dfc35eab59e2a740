package jeus.deploy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.enterprise.deploy.shared.factories.DeploymentFactoryManager;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;

import org.junit.Test;

/**
 * The JSR-88 deployment manager as a tool finds it: through the factory registered for
 * "deployer:Jeus:" URIs.
 */
public class JeusDeploymentManagerTest {
	@Test
	public void theFactoryHandsOutAManagerForJeusUrisOnly() throws Exception {
		Class.forName("jeus.deploy.factories.DeploymentFactoryImpl");
		DeploymentFactoryManager factories = DeploymentFactoryManager.getInstance();
		DeploymentManager manager = factories.getDisconnectedDeploymentManager("deployer:Jeus:node1:9736");
		assertTrue(manager instanceof JeusDeploymentManager);
		try {
			manager.distribute(new Target[0], new File("shop.ear"), null);
			fail("a disconnected manager distributes nothing");
		} catch (IllegalStateException expected) {
		}
		try {
			factories.getDisconnectedDeploymentManager("deployer:Other:node1");
			fail("not a JEUS URI");
		} catch (DeploymentManagerCreationException expected) {
		}
	}

	@Test
	public void theUriNamesTheServerTheSecurityDomainAndTheProtocol() {
		assertArrayEquals(new String[] {"host1:9000", "SYSTEM_DOMAIN", "client"},
				JeusDeploymentManager.decomposeUri("deployer:Jeus:host1:9000::SYSTEM_DOMAIN:client"));
		assertArrayEquals(new String[] {"host1", null, null}, JeusDeploymentManager.decomposeUri("deployer:Jeus:host1"));
		try {
			JeusDeploymentManager.decomposeUri("deployer:Other:host1");
			fail("not a JEUS URI");
		} catch (IllegalArgumentException expected) {
		}
	}
}
