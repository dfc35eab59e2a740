/*
 * Adds an acknowledgment map to the serial executable, holding messages by message ID until they
 * are acknowledged. Messages enter through enqueueAcknowledge or through recoverAcknowledge(s) on
 * recovery, and are found and removed by ID. returnUnackedMessages hands the whole map back to the
 * message queue, while clearAcknowledges discards it. Every access locks ackQueue itself, not the
 * queue monitor.
 */
package jeus.jms.server.manager;

import jeus.jms.common.message.MessageID;
import jeus.jms.server.message.ServerMessage;
import jeus.util.LinkedHashMap;
import jeus.util.logging.JeusLevel;

abstract class HashedReliableExecutable extends HashedSerialExecutable {
	/**
	 * Maps MessageID to ServerMessage; guarded by its own monitor.
	 */
	final LinkedHashMap ackQueue = new LinkedHashMap();

	public HashedReliableExecutable() {
	}

	void enqueueAcknowledge(ServerMessage msg) {
        synchronized (ackQueue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug((new StringBuffer()).append(" ------ [MessageQueue/enqueueAcknowledge] ").append(msg.getMessageID()).append(" -> ").append(ackQueue.keySet()).toString());
			ackQueue.put(msg.getMessageID(), msg);
		}
	}
	
	void recoverAcknowledge(ServerMessage msg) {
        synchronized (ackQueue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug((new StringBuffer()).append(" ------ [MessageQueue/recoverAcknowledge] ").append(msg.getMessageID()).append(" -> ").append(ackQueue.keySet()).toString());
			ackQueue.recover(msg.getMessageID(), msg);
		}
	}
	
	void recoverAcknowledges(LinkedHashMap recoveredQueue) {
        synchronized (ackQueue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug((new StringBuffer()).append(" ------ [MessageQueue/recoverAcknowledges] ").append(recoveredQueue.keySet()).append(" -> ").append(ackQueue.keySet()).toString());
			ackQueue.recover(recoveredQueue);
		}
	}

	ServerMessage findAcknowledge(MessageID messageID) {
        synchronized (ackQueue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug((new StringBuffer()).append(" ------ [MessageQueue/findAcknowledge] ").append(messageID).append(" <- ").append(ackQueue.keySet()).toString());
			
			return (ServerMessage) ackQueue.get(messageID);
		}
	}

	ServerMessage removeAcknowledge(MessageID messageID) {
        synchronized (ackQueue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug((new StringBuffer()).append(" ------ [MessageQueue/removeAcknowledge] ").append(messageID).append(" <- ").append(ackQueue.keySet()).toString());
			
			return (ServerMessage) ackQueue.remove(messageID);
		}
	}

	void returnUnackedMessages() {
        synchronized (ackQueue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug((new StringBuffer()).append(" ------ [MessageQueue/returnUnackedMessages] ").append(ackQueue.keySet()).append(" -> ").append(queue.keySet()).toString());
			
			// The map is handed back before it is cleared; clearing first would lose every
			// unacknowledged message.
			recoverMessages(ackQueue);
			ackQueue.clear();
		}
	}

	void clearAcknowledges() {
        synchronized (ackQueue) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug((new StringBuffer()).append(" ------ [MessageQueue/clearAcknowledges] ").append(ackQueue.keySet()).toString());

			ackQueue.clear();
		}
	}

	int clearAll() {
		logger.dev(" ------ [MessageQueue/clearAll]");

		// Acknowledgments are cleared first; the returned count comes only from
		// clearQueuedMessage, so entries cleared from ackQueue are not counted.
		clearAcknowledges();
		return clearQueuedMessage();
	}
}
