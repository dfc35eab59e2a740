/*
 * Consumer-side counterpart of TransactedDestination: consume acknowledges directly. Prepare,
 * commit and rollback run a consume under transaction txID, and recoveredConsume handles one found
 * during recovery.
 */
package jeus.jms.server.manager;

import javax.jms.JMSException;

import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;

public interface TransactedSubscription extends TransactedEntity {

    public void consume(ServerMessage message);

    public void prepareConsume(ServerMessage message, EntityID txID) throws JMSException;

    public void commitConsume(ServerMessage message, EntityID txID);

    public void rollbackConsume(ServerMessage message, EntityID txID, boolean dueToRecovery);

    public void recoveredConsume(ServerMessage message, int updated);

}
