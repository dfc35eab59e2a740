package jeus.server.config;

import jeus.server.JeusEnvironment;
import jeus.server.config.util.QueryFactory;

/**
 * The handlers of the user logger in this server's user-logging configuration.
 */
public class UserLogHandlerTypeListModifyHandler extends HandlerTypeListModifyHandler {
	public UserLogHandlerTypeListModifyHandler(String loggerName) {
		super(loggerName);
	}

	public String getQuery() {
		return QueryFactory.getUserLogHandlerList(JeusEnvironment.getCurrentServerName());
	}
}
