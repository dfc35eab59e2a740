/*
 * Records each step of a message's life in a durable subscription as a persisted relation. Each
 * method builds a relation ID from a short status code and the message, then either appends the
 * relation or marks it completed. The codes match those that
 * DurableTopicSubscriptionManager.recoveredConsume switches on. dispathced shares its code with
 * rollingback, and completed and expired share theirs with committing.
 */
package jeus.jms.server.manager;

import javax.jms.JMSException;

import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.RelationID;

public class DurableSubscriptionMessageManager extends SubscriptionMessageManager {

	public DurableSubscriptionMessageManager(EntityID entityID) {
		super(entityID);
	}
	
	public boolean arrived(ServerMessage msg, boolean supported) {

		RelationID rid = getRelationID((short) 113, msg);
		// The && short-circuits, so a message that is not persisted causes no write and the method
		// returns false.
		return (msg.isPersisted() && appendRelationIgnore(rid, supported));
	}
	
	public boolean preparing(ServerMessage msg, EntityID xid, boolean supported) throws JMSException {

		RelationID rid = getRelationID((short) 97, msg);
		return (msg.isPersisted() && appendRelation(rid, supported));
	}
	
	public boolean committing(ServerMessage msg, EntityID xid, boolean supported) {

		RelationID rid = getRelationID((short) 99, msg);
		return (msg.isPersisted() && relationCompleted(rid, supported));
	}
	
	public boolean rollingback(ServerMessage msg, EntityID xid, boolean supported) {

		RelationID rid = getRelationID((short) 100, msg);
		return (msg.isPersisted() && appendRelationIgnore(rid, supported));
	}
	
	public boolean dispathced(ServerMessage msg) {

		RelationID rid = getRelationID((short) 100, msg);
		return (msg.isPersisted() && appendRelationIgnore(rid, true));
	}
	
	public boolean completed(ServerMessage msg) {

		RelationID rid = getRelationID((short) 99, msg);
		return (msg.isPersisted() && relationCompleted(rid, true));
	}

	public boolean expired(ServerMessage msg) {

		RelationID rid = getRelationID((short) 99, msg);
		return (msg.isPersisted() && relationCompleted(rid, true));
	}
}
