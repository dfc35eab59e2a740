/*
 * The operations ServerDeploymentService offers through its MBean. Batch forms take descriptions
 * in a map and return one ServerDeploymentResult per entry, failures included, while the single
 * forms for start, stop and redeploy throw instead.
 */
package jeus.server.service.internal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.ServerDeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.server.service.JEUSServiceMBean;

/**
 * The deployment of applications on one server, as the domain administration server directs it:
 * distribute (prepare), start, stop, undeploy and redeploy, by application id.
 */
public interface ServerDeploymentServiceMBean extends JEUSServiceMBean {
	/**
	 * Passed to createMBean to name the registered service.
	 */
	String J2EE_TYPE = "JeusService";
	String JEUS_TYPE = "ServerDeploymentService";

	/**
	 * The implementation uses the map's values in order and each value's own application id; the
	 * keys are not read.
	 */
	List<ServerDeploymentResult> distribute(Map<String, ApplicationDeploymentDescription> deploymentDescriptions,
			boolean concurrently);

	List<ServerDeploymentResult> start(Map<String, ApplicationDeploymentDescription> deploymentDescriptions,
			boolean concurrently);

	void start(ApplicationDeploymentDescription deploymentDescription) throws Exception;

	List<ServerDeploymentResult> stop(Map<String, ApplicationDeploymentDescription> deploymentDescriptions,
			boolean concurrently);

	void stop(ApplicationDeploymentDescription deploymentDescription) throws Exception;

	List<ServerDeploymentResult> undeploy(Map<String, ApplicationDeploymentDescription> deploymentDescriptions,
			boolean concurrently);

	void redeploy(ApplicationDeploymentDescription deploymentDescription) throws Exception;

	/**
	 * Null when the id is not deployed on this server.
	 */
	ApplicationState getApplicationState(String applicationId);

	/**
	 * A null description, or one without an id, returns every deployed application.
	 */
	Collection<DeployedApplicationInformation> getApplicationInformations(
			ApplicationDeploymentDescription deploymentDescription);

	/**
	 * Takes only a type, unlike the domain-level queries that also take targets; a null type
	 * matches every module.
	 */
	Collection<TargetModuleID> getAvailableModules(JeusModuleType moduleType);

	Collection<TargetModuleID> getNonRunningModules(JeusModuleType moduleType);

	Collection<TargetModuleID> getRunningModules(JeusModuleType moduleType);
}
