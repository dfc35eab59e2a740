package jeus.jms.server.transaction;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.XidWrapper;
import jeus.jms.server.persistent.EntityID;
import jeus.util.logging.JeusLogger;

/**
 * This class provides the list of transaction branch info. This class provides information it takes
 * to manage a JTA transaction.
 * 
 */
public class TransactionContext
{
	private boolean rollbackOnly;
	/**
	 * This is set in prepare's finally block, so it becomes true even when prepare throws.
	 */
	private boolean prepared;		// set once prepare has been called.
	private XidWrapper jxid;						// to identify global transaction
	/**
	 * Keys are the xid's branch qualifier object, while TransactionManager keys contexts by the
	 * whole XidWrapper.
	 */
	private HashMap branches;		// Collection of BranchContext.
	// for debugging
	private static volatile int _instanceIDS = 0;
	private int _instanceID = _instanceIDS ++;
	
	private JeusLogger logger = JMSLogger.getLogger(TransactionContext.class, _instanceID);
	

	/**
	 * Default constructor for used in externalization.
	 */
	public TransactionContext()
	{
	}

	/**
	 * Creates a transaction context instance that will
	 * hold branch(internal transaction branch) context information.
	 * 
	 * @param jxid unique id(Xid) that identifies this transaction.
	 */
	TransactionContext(XidWrapper jxid)
	{
		this.jxid = jxid;
		branches = new HashMap(3);
	}

	/**
	 * Performs the start operation for the given branch(a given xid).
	 * 
	 * @exception XAException an error has occurred during the start operation.
	 */
	TransactionBranch start(XidWrapper jxid, int flag) throws XAException
	{
		logger.debug(" ------ [TransactionContext/start]");
		TransactionBranch branch = getBranchContext(jxid);
		if (branch == null)
		{
			// Only TMNOFLAGS may create a branch; a join or resume for an unknown branch gets
			// XAER_NOTA.
			if (flag != XAResource.TMNOFLAGS)
			{
				throw new XAException(XAException.XAER_NOTA);
			}
			branch = createTransactionBranch(jxid);
		}
		branch.start(flag);
		return branch;
	}

	/**
	 * Performs the end operation for the given branch(a given xid).
	 * 
	 * @exception XAException an error has occurred during the end operation.
	 */
	void end(XidWrapper jxid, int flag) throws XAException
	{
		logger.debug(" ------ [TransactionContext/end]");
		TransactionBranch branch = getBranchContext(jxid);
		if (branch == null)
		{
			throw new XAException(XAException.XAER_NOTA);
		}
		branch.end(flag);
	}

	/**
	 * Performs the prepare operation for the given branch(a given xid).
	 * 
	 * @exception XAException an error has occurred during the prepare operation.
	 */
	byte prepare(XidWrapper jxid) throws XAException
	{
		// The rollback-only check comes before branch lookup, so an unknown xid in a rollback-only
		// context still reports XAER_PROTO.
		if(rollbackOnly)
		{
			throw new XAException(XAException.XAER_PROTO);
		}
		// This stays -1 if prepare throws. A failed prepare keeps the branch in this context, but
		// only a branch prepared with XA_OK stays in the registry and the log for commit or rollback.
		byte result = (byte) -1;
		TransactionBranch branch = null;
		try 
		{
			logger.debug(" ------ [TransactionContext/prepare]");
			branch = getBranchContext(jxid);
			if (branch == null)
			{
				throw new XAException(XAException.XAER_NOTA);
			}
			result = branch.prepare();
			return result;
		}
		finally
		{
			prepared = true;
			// XA_RDONLY (3) means there is nothing to commit, so the branch is dropped now and
			// commit will not be called for it.
			if(result == XAResource.XA_RDONLY)
			{
				removeBranchContext(jxid);
			}
			clear(result == XAResource.XA_OK ? null : branch);
		}
	}

	/**
	 * It is possible for a resource manager to return XAException or 
	 * Exception. must clear up the memory for this case.(finally)
	 */
	void commit(XidWrapper jxid, boolean onePhase) throws XAException
	{
		if(rollbackOnly)
		{
			// Rolls the branch back with client=false and then reports XA_RBROLLBACK. If the
			// branch is unknown, rollback's XAER_NOTA is thrown instead.
			rolllback(jxid, false);
			throw new XAException(XAException.XA_RBROLLBACK);
		}
		TransactionBranch branch = null;
		try 
		{
			logger.debug(" ------ [TransactionContext/commit]");
			// The branch is removed before commit runs, so even a throwing commit leaves it out of
			// this context.
			branch = removeBranchContext(jxid);
			if (branch == null)
			{
				throw new XAException(XAException.XAER_NOTA);
			}
			branch.commit(onePhase);
		}
		finally
		{
			clear(branch);
		}
	}

	/**
	 * There is possibility of the exception here 
	 */
	void rolllback(XidWrapper jxid, boolean client) throws XAException
	{
		TransactionBranch branch = null;
		try 
		{
			logger.debug(" ------ [TransactionContext/rolllback]");
			branch = removeBranchContext(jxid);
			if (branch == null)
			{
				throw new XAException(XAException.XAER_NOTA);
			}
			branch.rollback(client);
		}
		finally
		{
			clear(branch);
		}
	}

	/**
	 * Forgets the given branch(a given xid) by removing it from this context.
	 */
	void forget(XidWrapper jxid)
	{
		removeBranchContext(jxid);
	}

	/**
	 * Clear up the data.
	 */
	private void clear(TransactionBranch branch)
	{
		if (branch != null)
		{
			TransactionManager.getInstance().removeBranch(branch.getEntityID());
		}
		// When the last branch is gone, the whole context is removed from the manager. This also
		// happens when branch is null, i.e. the xid was not found.
		if (branches.size() == 0)
		{
			TransactionManager.getInstance().removeContext(jxid);
		}
	}

	/**
	 * Creates a new branch for the given xid, registers it and saves it.
	 * 
	 * @return the new transaction branch.
	 */
	private TransactionBranch createTransactionBranch(XidWrapper jxid) throws XAException
	{
		try 
		{
			EntityID entityID = TransactionManager.getInstance().createTransactionID();
			TransactionBranch branch = new TransactionBranch(entityID, this, jxid);
			addBranchContext(jxid, branch);
			TransactionManager.getInstance().saveBranch(entityID, branch);
			return branch;
		}
		catch (Exception e)
		{
			// Any failure in id creation or storage reaches the caller as XAER_RMERR.
			throw new XAException(XAException.XAER_RMERR);
		}
	}

	synchronized TransactionBranch getBranchContext(XidWrapper xidWrapper)
	{
		return (TransactionBranch) branches.get(xidWrapper.getBranchQualifierObject());
	}

	synchronized TransactionBranch removeBranchContext(XidWrapper xidWrapper)
	{
		return (TransactionBranch) branches.remove(xidWrapper.getBranchQualifierObject());
	}

	synchronized void addBranchContext(XidWrapper xidWrapper, TransactionBranch branch)
	{
		branches.put(xidWrapper.getBranchQualifierObject(), branch);
	}

	/**
	 * Rolls back all the branches of this context.
	 * Used by TransactionManager.shutdown
	 */
	synchronized void rollbackAll()
	{
		Iterator it = branches.values().iterator();
		while (it.hasNext())
		{
			TransactionBranch branch = (TransactionBranch)it.next();
			branch.rollback(false);
		}
		branches.clear();
	}

	/**
	 * @return true if prepare has been called on this context, false otherwise.
	 */
	synchronized boolean isPrepared()
	{
		return prepared;
	}

	/**
	 * Returns the collection of the transaction branches in this transaction context.
	 * 
	 * @return the collection of the branches in this transaction context.
	 */
	synchronized Collection getTransactionBranches()
	{
		// This returns the map's live values view, not a copy.
		return branches.values();
	}

	/**
	 * Sets the rollbackOnly flag. When the rollbackOnly flag has been set,
	 * prepare fails and commit rolls the branch back instead.
	 */
	synchronized void setRollbackOnly()
	{
		this.rollbackOnly = true;
	}

	/**
	 * Returns the string representing the xid of this transaction context.
	 * 
	 * @return the string representing this transaction context.
	 */
	public String toString()
	{
		return "xid: " + jxid + ", " + super.toString();
	}

}
