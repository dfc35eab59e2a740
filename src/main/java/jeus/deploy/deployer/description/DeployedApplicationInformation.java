package jeus.deploy.deployer.description;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import jeus.deploy.deployer.state.ApplicationState;

/**
 * What a server reports about an application deployed in it: its deployment description and
 * state, and the other deployed versions of the same application.
 */
public class DeployedApplicationInformation implements Serializable {
	private final ApplicationDeploymentDescription deploymentDescription;

	private final ApplicationState applicationState;

	private final Collection<DeployedApplicationInformation> otherApplicationInformations = new ArrayList<DeployedApplicationInformation>();

	public DeployedApplicationInformation(ApplicationDeploymentDescription deploymentDescription, ApplicationState applicationState) {
		this.deploymentDescription = deploymentDescription;
		this.applicationState = applicationState;
	}

	public ApplicationDeploymentDescription getDeploymentDescription() {
		return deploymentDescription;
	}

	public String getApplicationID() {
		return deploymentDescription.getApplicationId();
	}

	public ApplicationState getApplicationState() {
		return applicationState;
	}

	/**
	 * The other deployed versions of the application, such as the old one during a graceful
	 * redeployment.
	 */
	public Collection<DeployedApplicationInformation> getOtherApplicationInformations() {
		return otherApplicationInformations;
	}
}
