/*
 * Applies each handler added to or removed from one logger through the log service. It records
 * each one as a child change under a single per-logger list record in the root change. A failed
 * add is logged and left pending with no resulting handler. A removal is marked activated once the
 * service call returns.
 */
package jeus.server.config;

import jeus.server.config.ConfigurationChange.ACTION;
import jeus.server.config.observer.ListHandler;
import jeus.server.service.internal.JeusLogService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.jeusDD.CommonHandlerType;

/**
 * Adds the handlers added to a logger's configuration to the logger, and removes the removed ones;
 * the handlers are matched by name.
 */
public class HandlerTypeListModifyHandler implements ListHandler<CommonHandlerType> {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");

	protected final String loggerName;

	public HandlerTypeListModifyHandler(String loggerName) {
		this.loggerName = loggerName;
	}

	public String getQuery() {
		// The logger name is the bracketed key, so each logger gets its own list record under the
		// root change.
		return "handler[" + loggerName + "]";
	}

	public String getId() {
		return "name";
	}

	public void add(Observable observable, String id, CommonHandlerType target) {
		ConfigurationChange change = record(observable, id, ACTION.ADD);
		try {
			JeusLogService.getInstance().addHandler(loggerName, target);
			change.setActivated(null, target, target);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
				logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(),
						"Adding the handler " + id + " failed.", e);
			}
			// The result value stays null because the handler was not attached to the logger.
			change.setPending(null, target, null);
		}
	}

	public void remove(Observable observable, String id, CommonHandlerType target) {
		ConfigurationChange change = record(observable, id, ACTION.REMOVE);
		JeusLogService.getInstance().removeHandler(loggerName, id);
		change.setActivated(target, null, null);
	}

	private ConfigurationChange record(Observable observable, String id, ACTION action) {
		ConfigurationChange root = observable.getChange();
		// The list record is reused when present, so all adds and removes for one logger in one
		// activation sit under the same record.
		ConfigurationChange list = root.getChildChange(getQuery());
		if (list == null) {
			list = new ConfigurationChange(getQuery());
			root.addChildChange(list);
		}
		ConfigurationChange change = new ConfigurationChange(getQuery() + "[name=" + id + "]", action);
		list.addChildChange(change);
		return change;
	}
}
