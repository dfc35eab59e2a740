/*
 * Tracks which client IDs are in use on the server and maps each to its client entry; every method
 * synchronizes on the class, so each check and its update happen together.
 */
package jeus.jms.server.manager;

import java.util.HashMap;

import javax.jms.InvalidClientIDException;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.server.JMSClientEntry;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class ConnectionManager {
	private static HashMap clientIDs = new HashMap();
	private static JeusLogger logger = JMSLogger.getLogger(ConnectionManager.class);
	
	public static synchronized void registerClientID(String clientID, JMSClientEntry entry) throws InvalidClientIDException {
		// A duplicate is rejected unless RI_COMPATIBLE is set, in which case the new entry
		// replaces the old one.
		if (clientIDs.containsKey(clientID) && !JMSServerEntry.RI_COMPATIBLE) {
			logger.log(" ---- [ConnectionManager/registerClientID] clientID [" + clientID + "] is already registered to " + clientIDs.get(clientID));
			throw new InvalidClientIDException("clientID [" + clientID + "] is already registered to " + clientIDs.get(clientID));
		}
		
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [ConnectionManager/registerClientID] clientID [" + clientID + "] is regitered to " + entry);
		}
		clientIDs.put(clientID, entry);
	}
	
	public static synchronized boolean unregisterClientID(String clientID) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [ConnectionManager/unregisterClientID] unregister clientID [" + clientID + "]");
		}
		return clientIDs.remove(clientID) != null;
	}
	
	public static synchronized boolean isClientIDActive(String clientID) {
		return clientIDs.containsKey(clientID);
	}
	
	public static synchronized void updateClientID(String prev, String current, JMSClientEntry entry) throws InvalidClientIDException {
		// Keeping the same ID does nothing; with a null prev nothing is unregistered.
		if (prev != null && prev.equals(current)) return;
		// This check ignores RI_COMPATIBLE, so moving to an ID already in use always fails. It
		// runs before prev is released, so a failure leaves the old registration intact.
		if (clientIDs.containsKey(current)) {
			throw new InvalidClientIDException("clientID [" + current + "] is already registered to " + clientIDs.get(current));
		}
		if (prev != null) unregisterClientID(prev);
		registerClientID(current, entry);
	}
}
