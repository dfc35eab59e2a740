package jeus.deploy.service;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;

/**
 * Cleans up what a component keeps for an application when the application is removed. Found by
 * ApplicationCleanerService through service discovery.
 */
public interface IApplicationCleaner {
	void cleanup(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception;
}
