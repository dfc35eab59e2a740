package jeus.server.config;

import jeus.server.admin.ManagedServerManager;
import jeus.server.config.ConfigurationChange.RESULT;
import jeus.server.config.util.AbstractSimpleAddAndRemoveHandler;
import jeus.server.config.util.QueryFactory;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * Adds servers to and removes them from the domain at runtime. A server that is running can not be
 * removed until it is down, so its removal stays pending.
 */
public class ServerAddRemoveHandler extends AbstractSimpleAddAndRemoveHandler<ServerType> {
	public ServerAddRemoveHandler() {
		super(QueryFactory.getServerList(), "[name=%s]");
	}

	public String getId() {
		return "name";
	}

	protected RESULT doAdd(Observable observable, String id, ServerType value) {
		ManagedServerManager.addServer(id);
		return RESULT.ACTIVATED;
	}

	protected RESULT doRemove(Observable observable, String id, ServerType value) {
		if (ManagedServerManager.isRunning(id))
			return RESULT.PENDING;
		ManagedServerManager.removeServer(id);
		// the runtime entry is a copy: it goes by its id
		Utils.delete(observable.getRootObject(), getQuery() + "[" + getId() + "=" + id + "]");
		return RESULT.ACTIVATED;
	}
}
