/*
 * Maps each stage of a destination message's life to a relation record in the message store, using
 * the entity ID passed to MessageManager. A write happens only for a persisted message, because
 * the && short-circuits before appendRelationIgnore or messageCompleted; an unpersisted message
 * just returns false.
 */
package jeus.jms.server.manager;

import java.io.IOException;

import javax.jms.JMSException;

import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.RelationID;

public abstract class DestinationMessageManager extends MessageManager
{
	public DestinationMessageManager(EntityID entityID)
	{
		super(entityID);
	}

	public boolean preparing(
		ServerMessage message,
		EntityID transactionID,
		boolean sync)
		throws JMSException
	{
    	RelationID relationID = preparing(message, transactionID);
    	try 
    	{
			// composite stores the relation together with the message. An IOException becomes a
			// JMSException carrying only its text.
			message.stored(msgArchive.composite(relationID, message, sync));
	    	return message.isPersisted();
		}
		catch (IOException ioex)
		{
			throw new JMSException(ioex.toString());
		}
	}
	
	public boolean committing(
		ServerMessage message,
		EntityID transactionID, 
		boolean sync)
	{
		try
		{
			RelationID relationID = committing(message, transactionID);
	    	return message.isPersisted() &&
	    		appendRelationIgnore(relationID, sync);
		}
		finally
		{
			// The finally block fires event 1 or 0 even if the relation write throws, so the
			// committed message still reaches the destination.
			message.messageEvent(
				message.isScheduled() ? (byte) 1 : (byte) 0);
		}
	}

	public boolean rollingback(ServerMessage message)
	{
		return message.isPersisted() &&
			messageCompleted(message.getEntityID(), true);
	}

	public boolean scheduled(ServerMessage message)
	{
		try
		{
			RelationID relationID = getRelationID(
					(short) 113, message);
			return message.isPersisted() && 
				appendRelationIgnore(relationID, false);
		}
		finally
		{
			// Always fires event 0 afterward, which DestinationManager routes to messageArrived,
			// queuing the formerly scheduled message.
			message.messageEvent((byte) 0);
		}
	}

	public boolean distributed(ServerMessage message)
	{
		return false;
	}

	public boolean dispatched(ServerMessage message)
	{
		RelationID relationID = getRelationID(
			(short) 100, message);
		return message.isPersisted() &&
			appendRelationIgnore(relationID, false);
	}

	public boolean completed(ServerMessage message)
	{
		message.clearResource();
		return message.isPersisted() &&
			messageCompleted(message.getEntityID(), true);
	}

	public boolean expired(ServerMessage message)
	{
		message.clearResource();
		return message.isPersisted() &&
			messageCompleted(message.getEntityID(), true);
	}

	private RelationID preparing(
		ServerMessage message, EntityID transactionID)
	{
		// Example: a transactional ID gives relation 112 carrying that ID. Without a transaction,
		// a scheduled message gives 115 and any other gives 113.
		if (transactionID.isTransactional())
		{
			return getRelationID(
				(short) 112, message, transactionID);
		}
		else if (message.isScheduled())
		{
			return getRelationID(
				(short) 115, message);
		}
		else
		{
			return getRelationID(
				(short) 113, message);
		}
	}
	
	private RelationID committing(
		ServerMessage message, EntityID transactionID)
	{
		if (message.isScheduled())
		{
			return getRelationID(
				(short) 115, message, transactionID);
		}
		else
		{
			return getRelationID(
				(short) 113, message, transactionID);
		}
	}

}
