package jeus.jms.server.transaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.XidWrapper;
import jeus.jms.server.manager.StorageManager;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.TransactionArchive;
import jeus.util.logging.JeusLogger;

/**
 * This class manages the transaction contexts and branches that are
 * involved in distributed transactions.
 * 
 * The TransactionManager class works with the TransactionBranch class which
 * manges work between units of transactions.
 * 
 */
public class TransactionManager
{
	/**
	 * The transaction id for the transaction which has no transaction context.
	 */
	public static final EntityID NO_TRANSACTION = new EntityID((byte) 84, -1L);

	public static final EntityID LOCAL_TRANSACTION = new EntityID((byte) 84, -2L);

	// singleton for this class
	private static final TransactionManager instance = new TransactionManager();

	/**
	 * Static fields initialize in textual order and instance is created first, so the constructor
	 * must not use txArchive.
	 */
	private static final TransactionArchive txArchive = StorageManager.getTransactionStorage();

	//transaction context to list of branch
	private final Map tansactions;

	//saved branches by entity ID.
	private final Map branches;

	/**
	 * transactionmanagers' logger.
	 */
	private final JeusLogger logger = JMSLogger.getLogger(TransactionManager.class);

	private TransactionManager()
	{
		tansactions = new HashMap();
		branches = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton instance of this class.
	 */
	public static TransactionManager getInstance()
	{
		return instance;
	}

	/**
	 * Returns the TransactionBranch for the give xid, if it find this transaction branch.
	 * 
	 * @param jxid an unique id which identifies current.
	 * @return the transaction branch for the given xid.
	 */
	public TransactionBranch getTransactionBranch(XidWrapper jxid) throws XAException
	{
		// A missing context gives XAER_NOTA, but a known context without this branch returns null.
		TransactionContext context;
		synchronized (this)
		{
			context = peekContext(jxid);
		}
		if (context == null)
		{
			throw new XAException(XAException.XAER_NOTA);
		}
		return context.getBranchContext(jxid);
	}

	/**
	 * Performs the start operation for the given transaction branch(a given xid).
	 * 
	 * @param jxid an unique id which identifies current jms transaction.
	 * @param flags the flags specifying how the transaction branch is started.
	 * @return the transaction branch for the given xid.
	 * @throws XAException if an error occurrs while getting a new transaction or 
	 *  getting a registered transaction for the given xid.
	 */
	public synchronized TransactionBranch startTransaction(XidWrapper jxid, int flag) throws XAException
	{
		// Synchronized so that checking and creating the context cannot interleave with another
		// start for the same xid.
		TransactionContext context = peekContext(jxid);
		if (context == null)
		{
			if (flag != XAResource.TMNOFLAGS)
			{
				throw new XAException(XAException.XAER_NOTA);
			}
			context = createContext(jxid);
		}
		
		logger.debug(" ------ [TransactionManager/startTransaction] " + jxid);
		return context.start(jxid, flag);
	}

	/**
	 * Performs the prepare operation for the given branch(a given xid).
	 * 
	 * @param jxid an unique id which identifies current jms transaction.
	 * @return the result of the prepare operation of the branch.
	 * @throws XAException if an given xid can not be found or an error occurrs.
	 */
	public byte prepare(XidWrapper jxid) throws XAException
	{
		logger.debug(" ------ [TransactionManager/prepare]" + jxid);
		TransactionContext context = getContext(jxid);
		return context.prepare(jxid);
	}

	/**
	 * Performs the rollback operation for the given branch(a given xid).
	 * 
	 * @param jxid an unique id which identifies current jms transaction.
	 * @throws XAException if an error has occurred during the rolledback operation.
	 */
	public void rollback(XidWrapper jxid, boolean client) throws XAException
	{
		logger.debug(" ------ [TransactionManager/rollback]" + jxid);
		TransactionContext context = getContext(jxid);
		context.rolllback(jxid, client);
	}

	/**
	 * Returns the xids of the prepared branches registered in this jms instance.
	 */
	public synchronized XidWrapper[] getRecoveredXids(int flag) throws XAException
	{
		// The flag is only validated. Every accepted flag returns the full list, so a scan never
		// resumes from an earlier position.
		switch (flag)
		{
			case XAResource.TMNOFLAGS :
			case XAResource.TMSTARTRSCAN :
			case XAResource.TMENDRSCAN :
			case XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN :
				break;
			default :
				throw new XAException(XAException.XAER_INVAL);
		}

		Vector v = new Vector();
		Iterator it = tansactions.values().iterator();
		while (it.hasNext())
		{
			TransactionContext context = (TransactionContext)it.next();
			Collection branches = context.getTransactionBranches();
			Iterator it2 = branches.iterator();
			while(it2.hasNext())
			{
				TransactionBranch branch = (TransactionBranch)it2.next();
				// state 2 : prepared
				if(branch.getState() == 2)
				{
					XidWrapper xid = branch.getTransactionID();
					v.add(xid);
				}
			}
		}
		// Returns an empty array when no branch is prepared.
		return (XidWrapper[])v.toArray(new  XidWrapper[0]);
	}

	/**
	 * Forgets the given branch(a given xid) by removing it from its transaction context.
	 * 
	 * @param jxid an unique id which identifies a given jms transaction.
	 * @throws XAException if an given xid can not be found or an error occurrs.
	 */
	public void forgetGlobalTx(XidWrapper jxid) throws XAException
	{
		logger.debug(" ------ [TransactionManager/forgetGlobalTx] " + jxid);
		TransactionContext context = getContext(jxid);
		context.forget(jxid);
	}

	/**
	 * Performs the commit operation for the given branch(a given xid).
	 * 
	 * @param jxid an unique id which identifies a given jms transaction.
	 * @param onePhase if true, the resource manager should use a one-phase
	 *  commit protocol to commit the work done on behalf a given xid.
	 * @throws XAException if an error has occurred during commit process
	 * 	while doing a 2pc.
	 */
	public void commitGlobalTx(XidWrapper jxid, boolean onePhase) throws XAException
	{
		logger.debug(" ------ [TransactionManager/commitGlobalTx] " + jxid);
		TransactionContext context= getContext(jxid);
		context.commit(jxid, onePhase);
	}

	/**
	 * Gets the transaction context for the given xid.
	 */
	private synchronized TransactionContext getContext(XidWrapper jxid) throws XAException
	{
		TransactionContext context = peekContext(jxid);
		if(context == null)
		{
			throw new XAException(XAException.XAER_NOTA);
		}
		return context;
	}

	/**
	 * Creates and registers a transaction context for the given xid.
	 * 
	 * @return the new transaction context.
	 */
	private TransactionContext createContext(XidWrapper xid)
	{
		TransactionContext context = new TransactionContext(xid);
		// Replaces any context already registered under xid, so callers check with peekContext
		// first.
		tansactions.put(xid, context);
		return context;
	}

	/**
	 * Returns the transaction context for the given xid.
	 */
	private TransactionContext peekContext(XidWrapper jxid)
	{
		return (TransactionContext)tansactions.get(jxid);
	}

	synchronized TransactionContext removeContext(XidWrapper jxid)
	{
		return (TransactionContext)tansactions.remove(jxid);
	}

	/**
	 * Restore the entity(transaction) mapped with the given EntityID.
	 * This method is called when recovering from the archive.
	 * 
	 * @exception IOException if an error occurs.
	 */
	public void restoreEntity(EntityID key, XidWrapper jxid) throws IOException
	{
		TransactionContext context = peekContext(jxid);
		if (context == null)
		{
			context = createContext(jxid);
		}
		// The branch is built with its initial state and is added neither to the branches registry
		// nor to the archive, so findTransactionBranch does not return it.
		TransactionBranch branch = new TransactionBranch(key, context, jxid);
		context.addBranchContext(jxid, branch);

	}

	/**
	 * Returns the new key for the new transaction entity.
	 */
	public EntityID createTransactionID() throws IOException, SQLException
	{
		return txArchive.createTransactionID();
	}

	/**
	 * Registers the given TransactionBranch and writes it into a persistent storage.
	 */
	public void saveBranch(EntityID id, TransactionBranch branch)
	{
		// The branch is registered in memory before it is written, and removeBranch undoes both.
		branches.put(id, branch);
		txArchive.write(id, branch);
	}

	/**
	 * Removes the branch from the registry and from the persistent storage.
	 */
	public void removeBranch(EntityID id)
	{
		branches.remove(id);
		txArchive.remove(id);
	}

	/**
	 * Returns the branch saved under the given entity ID.
	 */
	public TransactionBranch findTransactionBranch(EntityID entityID)
	{
		return (TransactionBranch)branches.get(entityID);
	}

	/**
	 * Handles the normal shutdown of the memory for a given jms instance.
	 */
	public synchronized void shutdown()
	{
		Iterator it = tansactions.values().iterator();
		while (it.hasNext())
		{
			TransactionContext ctx = (TransactionContext)it.next();
			// we should take care of non-prepared cases only
			if (!ctx.isPrepared())
			{
				ctx.rollbackAll();
			}
		}
	}
}
