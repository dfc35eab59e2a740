package jeus.server.config;

import java.util.Map;

import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.server.ServerContext;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ObjectFactory;

/**
 * Base of the observers of one element of this server's configuration: query is the element's
 * path below the server (getQuery() joins them), queries are the properties it applies.
 */
public abstract class AbstractModifyObserver {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");

	protected static final ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();

	protected String query;

	protected String[] queries;

	protected String serverName;

	protected AbstractModifyObserver() {
		Server server = Server.getInstance();
		if (server != null) {
			serverName = server.getServerName();
		} else {
			ServerContext context = JeusEnvironment.currentServerContext();
			serverName = context == null ? null : context.getServerName();
		}
	}

	public String getQuery() {
		return Utils.join(getServerQuery(), query);
	}

	public String[] getQueries() {
		return queries;
	}

	protected String getServerQuery() {
		return QueryFactory.getServer(serverName);
	}

	protected Map<String, Modify> trackingChanges(Object oldValue, Object newValue, String[] queries) {
		return ConfigurationChangeDetector.trackingChanges(oldValue, newValue, queries);
	}

	/**
	 * The change record of this observer's element under the root record (made and added if there
	 * is none yet), with the values given.
	 */
	protected ConfigurationChange getObserverConfigurationChange(Observable observable, Object oldValue, Object newValue,
			Object resultValue) {
		ConfigurationChange rootChange = observable.getChange();
		ConfigurationChange change = rootChange.getChildChange(getQuery());
		if (change == null) {
			change = new ConfigurationChange(getQuery(), oldValue == null ? ConfigurationChange.ACTION.ADD
					: newValue == null ? ConfigurationChange.ACTION.REMOVE : ConfigurationChange.ACTION.MODIFY);
			rootChange.addChildChange(change);
		}
		change.setValues(oldValue, newValue, resultValue);
		return change;
	}

	/** The record of the property (relative query) under parent, made and added if there is none. */
	protected ConfigurationChange getObserverChildConfigurationChange(ConfigurationChange parent, String childQuery) {
		String fullQuery = Utils.join(parent.getQuery(), childQuery);
		ConfigurationChange change = parent.getChildChange(fullQuery);
		if (change == null) {
			change = new ConfigurationChange(fullQuery);
			parent.addChildChange(change);
		}
		return change;
	}

	protected void activate(Modify modify, ConfigurationChange change) {
		change.setActivated(modify.getOldValue(), modify.getNewValue(), modify.getNewValue());
	}

	protected void pending(Modify modify, ConfigurationChange change) {
		change.setPending(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && getQuery().equals(((AbstractModifyObserver) o).getQuery());
	}

	public int hashCode() {
		return getQuery().hashCode();
	}
}
