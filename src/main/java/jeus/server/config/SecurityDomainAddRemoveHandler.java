package jeus.server.config;

import jeus.server.admin.config.ConfigurationUtility;
import jeus.server.config.ConfigurationChange.RESULT;
import jeus.server.config.util.AbstractSimpleAddAndRemoveHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.ConfigurationType;
import jeus.xml.binding.jeusDD.SecurityDomainType;

/**
 * Adds security domains to and removes them from the domain: the accounts and policies files of
 * the security domain join or leave the configuration files that are edited and activated.
 */
public class SecurityDomainAddRemoveHandler extends AbstractSimpleAddAndRemoveHandler<SecurityDomainType> {
	public SecurityDomainAddRemoveHandler() {
		super(QueryFactory.getSecurityDomainList(), "[name=%s]");
	}

	public String getId() {
		return "name";
	}

	protected RESULT doAdd(Observable observable, String id, SecurityDomainType value) {
		ConfigurationUtility.addSecurityXml(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts, id));
		ConfigurationUtility.addSecurityXml(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies, id));
		return RESULT.ACTIVATED;
	}

	protected RESULT doRemove(Observable observable, String id, SecurityDomainType value) {
		ConfigurationUtility.removeSecurityXml(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts, id));
		ConfigurationUtility.removeSecurityXml(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies, id));
		// the runtime entry is a copy: it goes by its id
		Utils.delete(observable.getRootObject(), getQuery() + "[" + getId() + "=" + id + "]");
		return RESULT.ACTIVATED;
	}
}
