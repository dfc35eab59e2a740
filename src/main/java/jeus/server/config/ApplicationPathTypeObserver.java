package jeus.server.config;

import jeus.server.config.util.QueryFactory;

/**
 * Puts the activated path of one deployed application into the runtime configuration; the
 * application is redeployed from it by DomainApplicationManagementService.
 */
public class ApplicationPathTypeObserver implements Observer<String> {
	private final String applicationId;

	public ApplicationPathTypeObserver(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getQuery() {
		return QueryFactory.getApplicationPath(applicationId);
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
		return o instanceof ApplicationPathTypeObserver && ((ApplicationPathTypeObserver) o).applicationId.equals(applicationId);
	}

	public int hashCode() {
		return getQuery().hashCode();
	}
}
