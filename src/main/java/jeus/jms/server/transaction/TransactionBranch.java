package jeus.jms.server.transaction;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.jms.JMSException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.ISerializable;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.util.XidWrapper;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.QueueManager;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.manager.TransactedSubscription;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.RelationID;
import jeus.util.logging.JeusLogger;

/**
 * Represents a branch of a global transaction.
 * This class is managed by the TransactionManager.
 * 
 */
public class TransactionBranch extends TransactionalWorks implements ISerializable
{
	/**
	 * Only the state and the wrapped xid are written by writeExternal; the transient fields are
	 * not part of the stored form.
	 */
	public static final int MAX_SIZE = 160;
	private XidWrapper jxid;							// xid is wrapped to jxid for externalization.
	private transient EntityID entityID;				// unique id
	private transient int endState;						// the state of the end opertation.
	private transient TransactionContext context;
	private transient JeusLogger logger = JMSLogger.getLogger(TransactionContext.class);

	/**
	 * Creates an instance of this class.
	 * 
	 * @param entityID unique id.
	 * @param context context.
	 * @param jxid :the Jeus xid to identify transaction.
	 */
	public TransactionBranch(EntityID entityID, TransactionContext context, XidWrapper jxid)
	{
		this.entityID = entityID;
		this.context = context;
		this.jxid = jxid;
		initialize();
	}

	/**
	 * Initializes all fields of this class.
	 */
	public void initialize()
	{
		// State 6 is the only state from which start accepts TMNOFLAGS, and endState -1 means end
		// has not been called yet.
		setState(6);
		endState = -1;
	}

	/**
	 * Returns the string represtenting the end status.
	 * 
	 * @return the string representing the end status.
	 */
	public String getEndStatusString()
	{
		return getString(endState);
	}

	/**
	 * Returns the entityID which identifies this branch.
	 * 
	 * @return the entityID which identifies this branch.
	 */
	public EntityID getEntityID()
	{
		return entityID;
	}

	/**
	 * Returns the unique transction id of this transaction branch.
	 * 
	 * @return the unique transction id of this transaction branch.
	 */
	public XidWrapper getTransactionID()
	{
		return jxid;
	}

	/**
	 * Sets the transction id of this transaction branch.
	 * 
	 * @param jxid the transction id of this transaction branch.
	 */
	public void setTransactionID(XidWrapper jxid)
	{
		this.jxid = jxid;
	}

	/**
	 * Sets the rollBackOnly state to this branch and its parent transaction.
	 */
	public void setRollbackOnly()
	{
		super.setRollbackOnly();
		// Marking the parent context means every other branch of the same transaction is also
		// affected: its prepare then fails with XAER_PROTO, and its commit rolls it back.
		context.setRollbackOnly();
	}

	/**
	 * Performs the start operation of this branch.
	 * 
	 * @param flag the flag specifying how the transaction branch is started.
	 *  TMNOFLAGS : starts a new branch.
	 *  TMJOIN : joins a branch that has been ended.
	 *  TMRESUME : resumes a branch that has been suspended.
	 *  
	 * @throws XAException if an error occurrs while perfoming the start operation in this branch.
	 */
	public void start(int flag) throws XAException
	{
		// State 6 moves to 0 only on TMNOFLAGS. State 0 accepts only a join or a resume, and that
		// must match how the branch was last ended. Any other state is a protocol error.
		switch (getState())
		{
			case 0 :
				// TMJOIN is tested for equality but TMRESUME as a bit, so a flag carrying TMRESUME
				// plus other bits still resumes. A join is accepted only after end with TMSUCCESS
				// or TMNOFLAGS, which set endState 10.
				if(flag == XAResource.TMJOIN)
				{
					// CASE JOIN : it's in an idle or ended state.
					if(endState == 10)
						break;
					throw new XAException(XAException.XAER_PROTO);
				}
				else if((flag & XAResource.TMRESUME) != 0)
				{
					// CASE RESUME : it's suspended.
					if(endState == 12)
						break;
					throw new XAException(XAException.XAER_PROTO);
				}
				// TMNOFLAGS or an unknown flag on an already started branch lands here.
				throw new XAException(XAException.XAER_INVAL);
			
			case 6 :
				if (flag != XAResource.TMNOFLAGS)
				{
					throw new XAException(XAException.XAER_INVAL);
				}
				// endState is left as it is, so after a join or resume it still records the
				// previous end.
				setState(0);
				break;
				
			default :
				throw new XAException(XAException.XAER_PROTO);
		}
	}

	/**
	 * Performs the end operation of this branch.
	 * 
	 * @param flag the flags specifying how the transaction branch is ended.
	 *  TMSUCESS : specifies that the transaction branch was successfully completed.
	 *  TMFAIL : specifies that the transaction branch has failed.
	 *  TMSUSPEND : specifies that the transaction branch is temporarily suspended in an incomplete
	 *  state.
	 * <pre>
	 * 		 If TMSUSPEND is specified, the subsequent call to start must
	 * 		 have TMRESUME specified.
	 * </pre>
	 * 
	 * @exception XAException if an error occurres while perfoming the end
	 *  operation.
	 */
	public void end(int flag) throws XAException
	{
		switch (getState())
		{
			// end is accepted only in state 0. The state is left at 0 for suspend and success, so
			// start may follow with TMRESUME or TMJOIN.
			case 0 :
				if (flag == XAResource.TMSUSPEND)
				{
					endState = 12;
				}
				else if (flag == XAResource.TMSUCCESS || flag == XAResource.TMNOFLAGS)
				{
					endState = 10;
				}
				else if (flag == XAResource.TMFAIL)
				{
					endState = 11;
					// After TMFAIL the state leaves 0, so any later start or end fails with
					// XAER_PROTO.
					setState(1); 
				}
				else
				{
					throw new XAException(XAException.XAER_INVAL);
				}
				break;
			default :
				throw new XAException(XAException.XAER_PROTO); 
		}
	}

	/**
	 * Adds the ServerMessage to which is assigned the database messageID with the
	 * producer operation information(transaction id, destination id to produce a message).
	 * 
	 * @param serverMessage ServerMessage to produce.
	 * @param manager manager to attend to the message.
	 */
	public void addProducer(ServerMessage serverMessage, DestinationManager manager)
	{
		logger.debug(" ---- [TransactionBranch/addProducer] " + serverMessage);
		super.addProducer(serverMessage, manager, entityID);
	}

	/**
	 * Adds the message ID to be consumed with the consumer operation information
	 * (identifiers of transaction and consumer).
	 * 
	 * @param id MessageID to be consumed.
	 * @param manager manager who attends to consume the message.
	 * @throws JMSException if an error occurrs while performing the consume operation.
	 */
	public void addConsumer(MessageID id, SubscriptionManager manager) throws JMSException
	{
		logger.debug(" ---- [TransactionBranch/addConsumer] " + id);
		super.addConsumer(id, manager, entityID);
	}

	/**
	 * Recovers messages that has been produced. This method is called while recovering.
	 * 
	 * @param serverMessage serverMessage to be produced.
	 * @param manager manager who attends to produce the message.
	 * @param relation the relation for this messageID (for producer relation).
	 */
	public void recoveredProduce(ServerMessage serverMessage, DestinationManager manager, RelationID relation)
	{
		logger.debug(" ---- [TransactionBranch/recoveredProduce] " + this + " + " + relation);
		// Relation code 97 is replayed as a consume on the queue's anonymous subscription, so the
		// manager must then be a QueueManager or the cast fails.
		if (relation.getRelation() == 97)
		{
			QueueManager qm = (QueueManager)manager;
			// the recovered consumer for producer info is anonymous consumer.
			recoveredConsume(serverMessage, qm.getAnonymousSubscription(), relation);
		}
		else
		{
			addProducer(serverMessage, manager);
		}
	}

	/**
	 * Recovers messages that has been consumed. This method is called while recovering.
	 * 
	 * @param serverMessage serverMessage to be consumed.
	 * @param manager manager who attends to consume the message.
	 * @param relation the relation for this messageID (for consumer relation).
	 */
	public void recoveredConsume(ServerMessage serverMessage,
			TransactedSubscription manager, RelationID relation)
	{
		logger.debug(" ---- [TransactionBranch/recoveredConsume] " + this + " + " + relation);
		manager.recoveredConsume(serverMessage, relation.getRelation());
		// Registers the consume again so that commit or rollback of this branch covers the
		// recovered message.
		TransactionalWork consumer = new TransactedConsumer(serverMessage, manager, entityID);
		addWork(consumer);
	}

	/**
	 * Writes the state and the xid of this branch to the given output.
	 * 
	 * @param out DataOutput stream.
	 * @throws IOException if an error occurrs while writing to the output.
	 */
	public void writeExternal(DataOutput out) throws IOException
	{
		// The field order must match readExternal: the state int first, then the xid.
		out.writeInt(getState());
		jxid.writeExternal(out);
	}

	/**
	 * Reads the state and the xid of this branch from the given input.
	 * 
	 * @param in DataInput stream.
	 * @throws IOException if an I/O error occurrs.
	 */
	public void readExternal(DataInput in) throws IOException
	{
		// jxid must already be non-null, because the xid is read into the existing wrapper rather
		// than a new one.
		setState(in.readInt());
		jxid.readExternal(in);
	}

	/**
	 * Returns hash code for this branch.
	 */
	public int hashCode()
	{
		// Identity rests only on entityID, which must be non-null, so two branches with the same
		// xid but different entity ids are not equal.
		return entityID.hashCode();
	}

	/**
	 * This is used to distinguish identical branches.
	 * EntityID is a unique identifier for a branch.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof TransactionBranch))
			return false;
		TransactionBranch another = (TransactionBranch)o;
		return entityID.equals(another.entityID);
	}

	/**
	 * Returns the string representing the state of this class.
	 */
	public String toString()
	{
		return getStatusString() + "::" + entityID;
	}
}
