/*
 * Producer-side contract for a transactional destination: produce applies a send directly.
 * Prepare, commit and rollback carry a send through a transaction identified by txID, and
 * recoveredProduce handles one found during recovery.
 */
package jeus.jms.server.manager;

import javax.jms.JMSException;

import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;

public interface TransactedDestination extends TransactedEntity {

    public void produce(ServerMessage message) throws JMSException;

    public void prepareProduce(ServerMessage message, EntityID txID) throws JMSException;

    public void commitProduce(ServerMessage message, EntityID txID);

    public void rollbackProduce(ServerMessage message, EntityID txID, boolean dueToRecovery);

    public void recoveredProduce(ServerMessage message, int flag);

}
