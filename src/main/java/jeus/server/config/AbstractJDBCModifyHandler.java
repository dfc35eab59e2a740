package jeus.server.config;

import jeus.server.config.observer.Modify;
import jeus.server.config.observer.ModifyHandler;
import jeus.util.logging.JeusLogger;

/**
 * Base of the handlers of the settings of one data source (query is the element, queries its
 * properties). Their change records go under the data source's record.
 */
public abstract class AbstractJDBCModifyHandler implements ModifyHandler {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");

	protected final String dataSourceId;
	protected String query;
	protected String[] queries;

	public AbstractJDBCModifyHandler(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public String getQuery() {
		return query;
	}

	public String[] getQueries() {
		return queries;
	}

	/** The record of the property (relative query) under parent, made and added if there is none. */
	protected ConfigurationChange composeConfigurationChange(String childQuery, ConfigurationChange parent) {
		String fullQuery = Utils.join(parent.getQuery(), childQuery);
		ConfigurationChange change = parent.getChildChange(fullQuery);
		if (change == null) {
			change = new ConfigurationChange(fullQuery);
			parent.addChildChange(change);
		}
		return change;
	}

	protected void activated(ConfigurationChange change, Modify modify) {
		change.setActivated(modify.getOldValue(), modify.getNewValue(), modify.getNewValue());
	}

	protected void pending(ConfigurationChange change, Modify modify) {
		change.setPending(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
	}

	/**
	 * The values of the element's record: the old and new element (when the element itself changed)
	 * and the runtime element they resulted in.
	 */
	protected void determineConfigurationChangeValues(ConfigurationChange change, Modify thisModify, Object runtimeValue) {
		if (thisModify != null)
			change.setValues(thisModify.getOldValue(), thisModify.getNewValue(), runtimeValue);
		else
			change.setValues(runtimeValue, runtimeValue, runtimeValue);
	}
}
