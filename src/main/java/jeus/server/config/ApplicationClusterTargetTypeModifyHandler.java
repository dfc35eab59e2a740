package jeus.server.config;

import jeus.server.config.ConfigurationChange.RESULT;
import jeus.server.config.util.AbstractSimpleAddAndRemoveHandler;
import jeus.server.config.util.QueryFactory;
import jeus.xml.binding.jeusDD.ServerTargetType;

/**
 * Keeps the runtime cluster targets of one deployed application in step with the activated
 * configuration; DomainApplicationManagementService distributes or undeploys the application
 * before it saves the change.
 */
public class ApplicationClusterTargetTypeModifyHandler extends AbstractSimpleAddAndRemoveHandler<ServerTargetType> {
	public ApplicationClusterTargetTypeModifyHandler(String applicationId) {
		super(QueryFactory.getTargetsOfDeployedApplication("%s", true), "[name=%s]", applicationId);
	}

	public String getId() {
		return "name";
	}

	protected RESULT doAdd(Observable observable, String id, ServerTargetType value) {
		return RESULT.ACTIVATED;
	}

	protected RESULT doRemove(Observable observable, String id, ServerTargetType value) {
		// the runtime entry is a copy: it goes by its id
		Utils.delete(observable.getRootObject(), getQuery() + "[" + getId() + "=" + id + "]");
		return RESULT.ACTIVATED;
	}
}
