/*
 * Walks one plan, p1, through the singleton DeploymentPlanManagementService. It installs p1, is
 * refused a non-forced reinstall, then marks app1 as applying it. While app1 applies it, a forced
 * replace and an uninstall are refused. After app1 is released, the forced replace succeeds, p1 is
 * uninstalled, and applying the removed plan is refused. The singleton carries state from step to
 * step, so the order matters: each refusal depends on what the step before left behind.
 */
package jeus.server.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import jeus.server.exceptions.DeploymentPlanManagementException;

import org.junit.Test;

/**
 * The deployment plans uploaded to the domain administration server: a plan of the same name is
 * replaced only forcibly, and never while an application uses it; nor is such a plan removed.
 */
public class DeploymentPlanManagementServiceTest {

	@Test
	public void planInUseIsNeitherReplacedNorRemoved() throws Exception {
		DeploymentPlanManagementService service = DeploymentPlanManagementService.getInstance();
		service.installDeploymentPlan("/plans/p1.xml", "p1", false);
		assertTrue(service.isDeploymentPlanInstalled("p1"));
		try {
			// Same name with force false is refused even though no application applies p1 yet.
			service.installDeploymentPlan("/plans/p1-new.xml", "p1", false);
			fail("replaced without force");
		} catch (DeploymentPlanManagementException expected) {
		}

		service.addApplicationDeploymentPlanApplied("p1", "app1");
		assertEquals(Arrays.asList("app1"), service.getApplicationsDeploymentPlanApplied("p1"));
		try {
			// Force does not override an application that still applies the plan.
			service.installDeploymentPlan("/plans/p1-new.xml", "p1", true);
			fail("replaced while applied");
		} catch (DeploymentPlanManagementException expected) {
		}
		try {
			service.uninstallDeploymentPlan("p1");
			fail("removed while applied");
		} catch (DeploymentPlanManagementException expected) {
		}

		// With app1 removed, nothing applies p1, so the forced install now replaces its path with
		// the new one.
		service.removeApplicationDeploymentPlanApplied("p1", "app1");
		service.installDeploymentPlan("/plans/p1-new.xml", "p1", true);
		assertEquals("/plans/p1-new.xml", service.getDeploymentPlanPath("p1"));
		service.uninstallDeploymentPlan("p1");
		assertFalse(service.isDeploymentPlanInstalled("p1"));
		try {
			service.addApplicationDeploymentPlanApplied("p1", "app1");
			fail("applied a plan that is not installed");
		} catch (DeploymentPlanManagementException expected) {
		}
	}
}
