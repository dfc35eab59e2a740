package jeus.server.config;

import jeus.server.config.util.QueryFactory;

/**
 * Puts the activated plan of one deployed application into the runtime configuration; the
 * application is redeployed from it by DomainApplicationManagementService.
 */
public class DeploymentPlanTypeObserver implements Observer<String> {
	private final String applicationId;

	public DeploymentPlanTypeObserver(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getQuery() {
		return QueryFactory.getDeploymentPlan(applicationId);
	}

	public void update(Observable observable, String oldValue, String newValue) {
		ConfigurationChange change = new ConfigurationChange(getQuery());
		observable.getChange().addChildChange(change);
		if (Utils.read(observable.getRootObject(), QueryFactory.getDeployedApplication(applicationId)) == null) {
			// the application is not in the runtime configuration (yet): nothing to apply to
			change.setPending(oldValue, newValue, oldValue);
			return;
		}
		if (newValue == null)
			Utils.delete(observable.getRootObject(), getQuery());
		else
			Utils.update(observable.getRootObject(), getQuery(), newValue);
		change.setActivated(oldValue, newValue, newValue);
	}

	public boolean equals(Object o) {
		return o instanceof DeploymentPlanTypeObserver && ((DeploymentPlanTypeObserver) o).applicationId.equals(applicationId);
	}

	public int hashCode() {
		return getQuery().hashCode();
	}
}
