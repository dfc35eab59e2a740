/*
 * Writes subscription-side relations for queue messages: 97 on prepare, and 100 on rollback and on
 * dispatch.
 */
package jeus.jms.server.manager;

import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.RelationID;

public class QueueSubscriptionMessageManager extends SubscriptionMessageManager {
	public QueueSubscriptionMessageManager(EntityID entityID) {
		super(entityID);
	}

	public boolean preparing(ServerMessage message, EntityID transactionID, boolean sync) {
		RelationID relationID = getRelationID((short) 97, message);
		// Nothing is written for a message that is not persisted. Only the rollback relation
		// carries the transaction ID, and the dispatch record is never synchronous.
		return message.isPersisted() && appendRelationIgnore(relationID, sync);
	}

	public boolean rollingback(ServerMessage message, EntityID transactionID, boolean sync) {
		RelationID relationID = getRelationID((short) 100, message, transactionID);
		return message.isPersisted() && appendRelationIgnore(relationID, sync);
	}

	public boolean dispathced(ServerMessage message) {
		RelationID relationID = getRelationID((short) 100, message);
		return message.isPersisted() && appendRelationIgnore(relationID, false);
	}
}
