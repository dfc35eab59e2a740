/*
 * Records the consume-prepare (97) and rollback (100) relations for queue messages, writing to the
 * store only for messages that are already persisted.
 */
package jeus.jms.server.manager;

import javax.jms.JMSException;

import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.RelationID;

public class QueueMessageManager extends DestinationMessageManager {

	public QueueMessageManager(EntityID entityID) {
		super(entityID);
	}

	public boolean prepareConsume(ServerMessage message, EntityID transactionID, boolean sync) throws JMSException {
		RelationID relationID = getRelationID((short) 97, message, transactionID);
		// The prepare relation carries the transaction ID; the rollback relation does not.
		return message.isPersisted() && appendRelation(relationID, sync);
	}

	public boolean rollbackConsume(ServerMessage message, boolean sync) {
		RelationID relationID = getRelationID((short) 100, message);
		return message.isPersisted() && appendRelationIgnore(relationID, sync);
	}
}
