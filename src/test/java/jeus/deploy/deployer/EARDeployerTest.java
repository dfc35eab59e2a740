/*
 * Builds an EAR deployer with an EJB module deployer whose undeploy throws and a WAR module
 * deployer. The EAR and the WAR module are set RUNNING, and the test checks that undeploy rethrows
 * the module's own exception. Despite that failure, both the WAR module and the EAR must end
 * INSTALLED.
 */
package jeus.deploy.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;

import org.junit.Test;

/**
 * The undeployment of an EAR and of its modules.
 */
public class EARDeployerTest {
	@Test
	public void aModuleThatFailsToUndeployLeavesNoOtherModuleDeployed() throws Exception {
		final Exception failure = new Exception("the EJB module can not be undeployed");
		// Overrides undeploy to throw the one exception instance the test later compares by
		// identity.
		ModuleDeployer ejb = new ModuleDeployer(JeusModuleType.EJB) {
			public void undeploy() throws Exception {
				throw failure;
			}
		};
		ModuleDeployer web = new ModuleDeployer(JeusModuleType.WAR);
		EARDeployer ear = new EARDeployer();
		// The failing module is added ahead of the web module.
		ear.addModuleDeployer(ejb);
		ear.addModuleDeployer(web);
		ear.setState(ApplicationState.RUNNING);
		web.setState(ApplicationState.RUNNING);

		try {
			ear.undeploy();
			fail("the failure of the EJB module was not reported");
		} catch (Exception e) {
			// assertSame requires the exact exception object, so a wrapped or replaced exception
			// fails the test.
			assertSame(failure, e);
		}
		assertEquals(ApplicationState.INSTALLED, web.getState());
		assertEquals(ApplicationState.INSTALLED, ear.getState());
	}
}
