/*
 * On a change of the naming server settings, records the element's change with the old value as
 * its result. If the pooling property differs, it logs that this is not dynamic and adds a pending
 * child record.
 */
package jeus.server.config;

import java.util.Map;

import jeus.server.config.observer.Modify;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.jeusDD.NamingServerType;

/**
 * Observes this server's naming server settings. Its thread pools are made when the naming server
 * starts, so every change waits for a restart.
 */
public class NamingServerTypeObserver extends AbstractModifyObserver implements Observer<NamingServerType> {
	public NamingServerTypeObserver() {
		query = "namingServer";
		queries = new String[] { "pooling" };
	}

	public void update(Observable observable, NamingServerType oldValue, NamingServerType newValue) {
		Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());
		ConfigurationChange change = getObserverConfigurationChange(observable, oldValue, newValue, oldValue);
		for (String query : getQueries()) {
			Modify modify = changes.get(query);
			if (modify != null) {
				if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
					logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
							"This is not a dynamic configuration.");
				}
				pending(modify, getObserverChildConfigurationChange(change, query));
			}
		}
		// When only the element itself changed, the element record is marked pending directly.
		// Otherwise its result stays NONE and follows from its pending children.
		if (changes.containsKey(Modify.THIS) && !(changes.size() > 1))
			change.setPending();
	}
}
