package jeus.server.config;

import jeus.server.config.ConfigurationChange.RESULT;
import jeus.server.config.util.AbstractSimpleAddAndRemoveHandler;
import jeus.server.config.util.QueryFactory;
import jeus.xml.binding.jeusDD.DeployedApplicationType;

/**
 * Keeps the runtime list of deployed applications in step with the activated configuration. The
 * deployment itself is done by DomainApplicationManagementService before it saves the change.
 */
public class DeployedApplicationTypeAddAndRemoveHandler extends AbstractSimpleAddAndRemoveHandler<DeployedApplicationType> {
	public DeployedApplicationTypeAddAndRemoveHandler() {
		super(QueryFactory.getDeployedApplicationList(), "[id=%s]");
	}

	public String getId() {
		return "id";
	}

	protected RESULT doAdd(Observable observable, String id, DeployedApplicationType value) {
		return RESULT.ACTIVATED;
	}

	protected RESULT doRemove(Observable observable, String id, DeployedApplicationType value) {
		// the runtime entry is a copy: it goes by its id
		Utils.delete(observable.getRootObject(), getQuery() + "[" + getId() + "=" + id + "]");
		return RESULT.ACTIVATED;
	}
}
