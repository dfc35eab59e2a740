/*
 * Applies a change to a server's user-logging element both to the stored descriptor tree and to
 * the live logger named UserLogger.USER_LOGGER_NAME. update first diffs the old and new values,
 * then handles removal or addition of the whole element through the "_this_" entry. Afterwards it
 * walks each changed child query: level and useParentHandlers are pushed to JeusLogService at
 * once, and every other child is marked pending. Handler lists are delegated to
 * HandlerTypeListModifyHandler.
 */
package jeus.server.config;

import java.util.List;
import java.util.Map;

import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.JeusLogService;
import jeus.server.service.internal.JeusLogServiceMBean;
import jeus.util.UserLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.CommonHandlerType;
import jeus.xml.binding.jeusDD.LoggingLevelType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

public class UserLoggingTypeObserver extends AbstractModifyObserver implements Observer<SystemLoggingType> {
	/**
	 * QueryFactory.USER_LOGGING_SUBS fixes which child queries are diffed and so which ones reach
	 * the loop in update.
	 */
	public UserLoggingTypeObserver() {
		this.query = "userLogging";
		this.queries = QueryFactory.USER_LOGGING_SUBS;
	}

	@Override
	public void update(Observable observable, SystemLoggingType oldValue, SystemLoggingType newValue) {
		Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());

		ServerType serverType = (ServerType) Utils.read(observable.getRootObject(), getServerQuery());
		// The current element may be absent, as when user logging is being added, so a fresh empty
		// SystemLoggingType stands in to receive the child values.
		SystemLoggingType resultJaxb = (SystemLoggingType) Utils.read(observable.getRootObject(), getQuery());
		if (resultJaxb == null) {
			ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
			resultJaxb = objectFactory.createSystemLoggingType();
		}

		ConfigurationChange userLoggingChange = getObserverConfigurationChange(observable, oldValue, newValue,
				resultJaxb);

		Modify rootChange = changes.get("_this_");
		// On removal the logger is reset before its handlers go, with level null and
		// useParentHandlers true, so user log records still flow to the parent's handlers.
		if (rootChange instanceof Delete) {
			JeusLogServiceMBean jeusLogService = JeusLogService.getInstance();
			jeusLogService.setLogLevel(UserLogger.USER_LOGGER_NAME, null);
			jeusLogService.setUseParentHandlers(UserLogger.USER_LOGGER_NAME, true);

			// Handlers are read from the server tree before setUserLogging(null) below clears it;
			// doing these steps in the other order would leave nothing to remove.
			if (serverType.getUserLogging().getHandler() != null) {
				HandlerTypeListModifyHandler handlerTypeListModifyHandler = new HandlerTypeListModifyHandler(
						UserLogger.USER_LOGGER_NAME);
				List<CommonHandlerType> handlerList = serverType.getUserLogging().getHandler()
						.getFileHandlerOrSmtpHandlerOrSocketHandler();
				for (CommonHandlerType handlerType : handlerList) {
					handlerTypeListModifyHandler.remove(observable, handlerType.getName(), handlerType);
				}
			}

			observable.remove(QueryFactory.getUserLogHandlerList(serverName));
			serverType.setUserLogging(null);
			userLoggingChange.setActivated();
		} else if (rootChange instanceof Add) {
			if (newValue.isSetHandler()) {
				HandlerTypeListModifyHandler handlerTypeListModifyHandler = new HandlerTypeListModifyHandler(
						UserLogger.USER_LOGGER_NAME);
				List<CommonHandlerType> handlerList = newValue.getHandler().getFileHandlerOrSmtpHandlerOrSocketHandler();
				for (CommonHandlerType handlerType : handlerList) {
					handlerTypeListModifyHandler.add(observable, handlerType.getName(), handlerType);
				}
			}

			// Registers an observer for the user-log handler list so that later edits of that list
			// are handled dynamically; the Delete branch removes it through the matching query.
			observable.add(
					ObserverFactory.getObserver(new UserLogHandlerTypeListModifyHandler(UserLogger.USER_LOGGER_NAME)));
			userLoggingChange.setActivated();
		}

		for (String query : getQueries()) {
			Modify modify = changes.get(query);
			if (modify != null) {
				if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
					logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
							this.getClass().getSimpleName(), modify);
				}
				ConfigurationChange childChange = getObserverChildConfigurationChange(userLoggingChange, query);

				// Attaches resultJaxb to the server, which matters when it was just created above,
				// so that the changed child value lands in the tree.
				serverType.setUserLogging(resultJaxb);

				if (query.equals("level")) {
					LoggingLevelType levelType = (LoggingLevelType) modify.getNewValue();
					resultJaxb.setLevel(levelType);

					JeusLogServiceMBean jeusLogService = JeusLogService.getInstance();
					// A removed level arrives as a null new value and is passed to the log service
					// as null rather than as a level name.
					jeusLogService.setLogLevel(UserLogger.USER_LOGGER_NAME, levelType == null ? null : levelType.value());

					activate(modify, childChange);
				} else if (query.equals("useParentHandlers")) {
					Boolean useParentHandlers = (Boolean) modify.getNewValue();
					resultJaxb.setUseParentHandlers(useParentHandlers);

					JeusLogServiceMBean jeusLogService = JeusLogService.getInstance();
					jeusLogService.setUseParentHandlers(UserLogger.USER_LOGGER_NAME, useParentHandlers);

					activate(modify, childChange);
				} else {
					if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
						logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
								"This is not a dynamic configuration.");
					}
					// For non-dynamic children the new value is not copied into resultJaxb or the
					// logger; the change is only recorded as pending.
					pending(modify, childChange);
				}
			}
		}
	}
}
