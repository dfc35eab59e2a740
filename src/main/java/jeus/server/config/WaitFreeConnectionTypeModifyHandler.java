/*
 * Pushes edits of a data source's wait-free-connection settings, enableWait and waitTime, into the
 * running JDBC connection pool and into the descriptor's runtime object. applyChanges finds this
 * element's ConfigurationChange under the database and connection pool entries. For each changed
 * child it sends a one-entry property map to JDBCResourceInternal.updateCP and marks the child
 * activated or pending depending on the outcome. determineConfigurationChangeValues runs last,
 * with the root "_this_" modify.
 */
package jeus.server.config;

import java.util.HashMap;
import java.util.Map;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolNotCreatedException;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

public class WaitFreeConnectionTypeModifyHandler extends AbstractJDBCModifyHandler {
	public static final String ENABLE_WAIT = "enableWait";
	public static final String WAIT_TIME = "waitTime";

	/**
	 * Each instance is bound to one data source id, and only the two listed child names are
	 * treated as dynamic.
	 */
	public WaitFreeConnectionTypeModifyHandler(String dataSourceId) {
		super(dataSourceId);
		this.query = QueryFactory.getWaitFreeConnection(dataSourceId);
		this.queries = new String[] { ENABLE_WAIT, WAIT_TIME };
	}

	public void applyChanges(Observable observable, Map<String, Modify> changes) {
		WaitFreeConnectionType waitFreeConnectionTypeRuntime = (WaitFreeConnectionType) Utils.read(observable.getRootObject(),
				query);

		// The change is reached by walking from the database entry through its connection pool to
		// this element, so all three levels must already exist in the observable's change.
		ConfigurationChange waitFreeConnectionTypeConfigurationChange = observable.getChange()
				.getChildChange(QueryFactory.getDatabase(dataSourceId))
				.getChildChange(QueryFactory.getConnectionPool(dataSourceId))
				.getChildChange(query);

		JDBCResourceInternal jdbcResworkInternal = JDBCResourceInternal.getInstance();

		Map<String, Object> properties = new HashMap<String, Object>();

		for (String childQuery : changes.keySet()) {
			// The "_this_" entry describes the element as a whole and is left to the final
			// determineConfigurationChangeValues call.
			if (childQuery.equals("_this_")) {
				continue;
			}
			// The map is reused, so clearing it keeps each updateCP call to the single property of
			// the current child.
			properties.clear();
			Modify childModify = changes.get(childQuery);
			ConfigurationChange childConfigurationChange = composeConfigurationChange(childQuery,
					waitFreeConnectionTypeConfigurationChange);

			if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
				logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
						this.getClass().getSimpleName(), childModify);
			}

			if (childQuery.equals(ENABLE_WAIT)) {
				Object runtimeValue;
				if (childModify instanceof Delete) {
					// A deleted child falls back to the runtime object's default, so the pool is
					// reset rather than left with the old setting.
					runtimeValue = waitFreeConnectionTypeRuntime.getDefaultEnableWait();
				} else {
					runtimeValue = childModify.getNewValue();
				}
				// The pool receives the value as a string under "EnableWait", while the runtime
				// object keeps the typed Boolean.
				properties.put("EnableWait", runtimeValue.toString());
				try {
					jdbcResworkInternal.updateCP(dataSourceId, properties);
					// The runtime object is updated only after updateCP returns, so a pool failure
					// in the last catch leaves it at its previous value and marks the child
					// pending.
					waitFreeConnectionTypeRuntime.setEnableWait((Boolean) runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
					// When the pool has not been created yet, the change still counts as
					// activated, and the value is handed to JDBCModifyHandlerHelper.setProperty
					// instead of a live pool.
					waitFreeConnectionTypeRuntime.setEnableWait((Boolean) runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "EnableWait",
							runtimeValue);
				} catch (ConnectionPoolException connectionPoolException) {
					pending(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query,
								connectionPoolException);
					}
				}
			} else if (childQuery.equals(WAIT_TIME)) {
				Object runtimeValue;
				if (childModify instanceof Delete) {
					runtimeValue = waitFreeConnectionTypeRuntime.getDefaultWaitTime();
				} else {
					runtimeValue = childModify.getNewValue();
				}
				// This follows the same flow as enableWait, with the value sent under "WaitTime"
				// and cast to Long for the runtime object; a wait time of 5000 reaches the pool as
				// "5000".
				properties.put("WaitTime", runtimeValue.toString());
				try {
					jdbcResworkInternal.updateCP(dataSourceId, properties);
					waitFreeConnectionTypeRuntime.setWaitTime((Long) runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
					waitFreeConnectionTypeRuntime.setWaitTime((Long) runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "WaitTime", runtimeValue);
				} catch (ConnectionPoolException connectionPoolException) {
					pending(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query,
								connectionPoolException);
					}
				}
			} else {
				// Children other than the two known names cannot be applied while the server runs
				// and are only marked pending.
				pending(childConfigurationChange, childModify);
				if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
					logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
							"This is not a dynamic configuration.");
				}
			}
		}
		determineConfigurationChangeValues(waitFreeConnectionTypeConfigurationChange, changes.get("_this_"),
				waitFreeConnectionTypeRuntime);
	}
}
