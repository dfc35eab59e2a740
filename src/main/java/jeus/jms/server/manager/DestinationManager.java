/*
 * Base class for one JMS destination on the server. It accepts produced and recovered messages and
 * persists them through its DestinationMessageManager. It tracks memory usage against limit and
 * watermark thresholds, and hands queued messages to a serial executor that calls the subclass's
 * distribute. Messages report lifecycle events back through messageEvent, which sends each event
 * code to a handler that updates stats and the message store. The constructor only fixes identity
 * fields, so initialize must run before any produce, event or count call, because it creates the
 * executor, stats, counters and closed flag. Transaction branches enlist here so that
 * checkUpdatable can refuse changes while any branch is active.
 */
package jeus.jms.server.manager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.jms.TransactionInProgressException;
import javax.management.ObjectName;

import jeus.jms.common.destination.JeusDestination;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.SerialExecutor;
import jeus.jms.server.JMSClusterEntry;
import jeus.jms.server.comm.ClusteredPeer;
import jeus.jms.server.mbean.JMSDestinationResource;
import jeus.jms.server.mbean.JMSResource;
import jeus.jms.server.message.MessageEventTask;
import jeus.jms.server.message.MessageMonitor;
import jeus.jms.server.message.MessageStatsProvider;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.transaction.TransactionManager;
import jeus.jms.server.transaction.TransactionalWorks;
import jeus.jms.server.util.Entity;
import jeus.jms.server.util.ServerSerialExecutable;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public abstract class DestinationManager
	implements TransactedDestination, MessageMonitor
{
	/**
	 * basic information
	 */
	protected String managerName;

	/**
	 * mbean for this destination
	 */
	protected JMSDestinationResource resource;
	
	/**
	 * synchronized flag of releasing destination
	 */
	protected SynchronizedBoolean closed;

	/**
	 * transaction participant identity information
	 * 
	 * @see jeus.jms.server.transaction.TransactionalWorks
	 */
	private Set participating;

	/**
	 * high / low / limit mark
	 * 
	 */
	protected int highMark = Integer.MAX_VALUE;
	/**
	 * Until initialize runs, all three thresholds equal Integer.MAX_VALUE, since these
	 * initializers copy highMark after it is set.
	 */
	protected int lowMark = highMark;
	protected int limit = highMark;
  
	/**
	 * Running total of occupied message size. messageArrived adds each message's occupied(), and
	 * changeMemoryUsage accepts negative deltas to release it. The exceed* checks compare against
	 * this value.
	 */
	protected SynchronizedInt current;
  
	/**
	 * export info
	 * 
	 */
	protected final String exportName;
	/**
	 * Built in the constructor from a fixed kind byte plus the destination's type and ID.
	 * DestinationUtil indexes managers and archives destinations by it.
	 */
	protected final EntityID entityID;

	/**
	 * destination information
	 * 
	 */
	protected final JeusDestination destination;

	/**
	 * cluster callbacks for this destination
	 * 
	 * @see jeus.jms.server.manager.ClusterCallbackManager
	 */
	protected ClusterCallbackManager callbacks;

	/**
	 * destination executors
	 * 
	 * serial executor that runs the distribution of the queued messages
	 */
	protected DistributionExecutable executable;
	/**
	 * Runs executable on the shared thread pool. Both are created in initialize, so
	 * startDistribution and messageArrived need initialize to have run.
	 */
	protected SerialExecutor executor;
	 
	/**
	 * destination message monitor
	 * 
	 */
	protected MessageStatsProvider stats;

	/**
	 * destination messages manager
	 * 
	 * @see jeus.jms.server.manager.MessageManager
	 */
	protected DestinationMessageManager messages;

    /**
	 * global instance id for class type
	 * 
	 */
	private static volatile int _instanceIDS = 0;
	
	/**
	 * instance id for this class type
	 * 
	 */
    private int _instanceID;
    {
    	// Instance initializers run in textual order, so this block must stay above the logger
    	// field, which passes _instanceID when it is created.
    	_instanceID = _instanceIDS++;
    }
	
    /**
     * jeus logger
     */
	protected JeusLogger logger = 
		JMSLogger.getLogger(DestinationManager.class, _instanceID);

	/**
	 * Package-private, so managers are built inside this package. It sets only the final identity
	 * fields and leaves the rest null until initialize.
	 */
	DestinationManager(JeusDestination destination)
	{
		this.destination = destination;
		this.exportName = destination.getExportName();
		this.entityID = new EntityID(
			(byte) 68,
			destination.getType(),
			destination.getDestinationID());
	}

	/**
	 * 
	 * <br><br> initialization of destination
	 * 
	 */
	void initialize()
	{
		callbacks = new ClusterCallbackManager();

		executable = new DistributionExecutable();
		executor = new SerialExecutor(
			ThreadPoolManager.getThreadPool());
		
		stats = new MessageStatsProvider();

		current = new SynchronizedInt(0);
		closed = new SynchronizedBoolean(false);
		
		// A non-positive configured value means unbounded for limit and a derived default for the
		// marks. Example: limit 1000 with both marks unset gives lowMark 300 and highMark 700;
		// with limit also unset, the marks become about 30% and 70% of Integer.MAX_VALUE.
		limit = destination.getLimit() <= 0 ?
    		Integer.MAX_VALUE : destination.getLimit();
    	lowMark = destination.getLowMark() <= 0 ?
    		(int)(((float)limit) * 0.3F) : destination.getLowMark();
    	highMark = destination.getHighMark() <= 0 ?
    		(int)(((float)limit) * 0.7F) : destination.getHighMark();
	}

	/**
	 * 
	 * @param subscription subscription manager
	 * <br><br> empty function for activate when addSubscriber statement
	 * 
	 */
    void activated(SubscriptionManager subscription)
    {
    }

    /**
     * 
     * @param type requested destination type
     * @throws JMSException destination is in a transaction or its type differs
     * 
     * <br><br> check possibility to update the destination
     */
    public void checkUpdatable(byte type) 
		throws JMSException
	{
		// The transaction check runs first, so a destination in a transaction reports
		// TransactionInProgressException even when the type also differs.
		checkTransacted();
		
		if (destination.getType() != type)
		{
			throw new InvalidDestinationException(
				"not possible to change existing destination type");
		}
	}
	
	/**
	 * <br><br> empty function for check sync when validation check
	 * 
	 */
	public void checkUpperLayer()
	{
	}

	/**
	 * 
	 * @param _destination new destination
	 * @throws JMSException
	 * <br><br> update of the destination configuration
	 */
	public void update(JeusDestination _destination)
		throws JMSException
	{
		/* nothing to do */
	}
	
	/**
	 * For each relay peer name except the local broker, asks the subclass for a
	 * SubscriptionManager and registers it with that cluster peer. A null or empty relay list does
	 * nothing, and a name listed twice gets two subscriptions.
	 */
	public void setupRelay()
		throws JMSException
	{
		List relays = destination.getRelays();
		if (relays != null && !relays.isEmpty())
		{
			byte relayType = destination.getRelayType();
			for (Iterator it = relays.iterator(); it.hasNext(); )
			{
				String peerName = (String)it.next();
				if (peerName.equals(ClusterManager.LOCAL_BROKER_NAME))
					continue;
				
				SubscriptionManager subscriber = 
					createSubscriptionManager(relayType, peerName);
				ClusteredPeer peer = ClusterManager.getClusterPeer(peerName);
				peer.addClusteredSubscription(subscriber);
			}
		}
	}
	
	abstract SubscriptionManager createSubscriptionManager(
		byte relayType, String peerName)
		throws JMSException;
	abstract void registerMBean(JMSResource parent)
		throws JMSException;

	abstract boolean distribute(ServerMessage message);

	abstract boolean needPersistent(ServerMessage message);

	/**
	 * 
	 * @param message
	 * <br><br> enqueue a message without transaction; a failure is only logged
	 * 
	 */
	public void enqueue(ServerMessage message)
	{
		// Unlike produce, a failure here is only logged. Event 1 fires for a scheduled message,
		// otherwise 0, only once preparation succeeded.
		try
		{
			prepareProduce(message, TransactionManager.NO_TRANSACTION);
			message.messageEvent(
				message.isScheduled() ? (byte) 1 : (byte) 0);
		}
		catch (JMSException ex)
		{
			logger.log(ex.getMessage());
		}
	}
	
	public void startDistribution()
	{
		// Once closed is set, no new distribution run is queued.
		if (!closed.get())
			executor.execute(executable);
	}
	
	/**
	 * 
	 * @param message
	 * @throws JMSException
	 * <br><br> message produce from producers with local producing policy
	 * 
	 */
	public void produce(ServerMessage message)
		throws JMSException
	{
		if (logger.isLoggable(JeusLevel.DEV))
		{
			logger.debug(" -- [DestinationManager/produce] " + message);
		}

		// Unlike enqueue, a closed destination or full capacity throws to the caller. A scheduled
		// message fires event 8 instead of event 1; event 8 is the same code recoveredProduce
		// gives Scheduler for relation 115.
		prepareProduce(message, TransactionManager.NO_TRANSACTION);
		message.messageEvent(
			message.isScheduled() ? (byte) 8 : (byte) 0);
  }

	public void recoveredProduce(ServerMessage message, int relation)
	{
		if (logger.isLoggable(JeusLevel.DEV))
		{
			logger.debug(" -- [DestinationManager/recoveredProduce] " +
				Entity.getRelation(relation) + " : " + message);
		}

		// The listener is set first so that every event the message fires after recovery comes
		// back to this manager.
		message.setDestinationEventListener(this);

		// The relation codes match those DestinationMessageManager writes: 113 for an unscheduled
		// message at prepare or commit, or after messageScheduled; 115 for a scheduled one; and
		// 100 once dispatched. A dispatched message is therefore queued again as redelivered, and
		// a scheduled one is rescheduled for its original time. Codes not listed are ignored.
		switch (relation)
		{
		case 99 :
			executable.dequeueMessage(message);
			break;
		case 100 :
			message.endDistribute();
			message.setJMSRedelivered(true);
			executable.enqueueWork(message);
			break;
		case 113 :
			executable.startWork(message);
			break;
		case 115 :
			Scheduler.scheduleMessageEventTo(
				message, 
				(byte) 8, 
				message.getScheduledTime());
			break;
		case 116 :
			message.endDistribute();
			break;
		default :
			break;
		}
	}

	/**
	 * 
	 * @param message
	 * @param transactionID
	 * @throws JMSException
	 * <br><br> working before commit / rollback produced message when prepare log write
	 * 
	 */
	public void prepareProduce(
		ServerMessage message, EntityID transactionID)
		throws JMSException
	{
		if (logger.isLoggable(JeusLevel.DEV))
		{
			logger.debug(
				" ---- [DestinationManager/prepareProduce] " +
				message + " in txID " + transactionID);
		}

		// The closed and capacity checks come before the message gets an ID or listener, so a
		// rejected message is left untouched.
		checkClosed();
		// exceedLimit uses a strict comparison on usage before this message is counted. With limit
		// 1000, usage 1000 still passes and 1001 fails, and an accepted message can push usage
		// past the limit.
		checkCapacity();

		message.setEntityID(
			StorageManager.getNextMessageID(message.getMessageType()));
		message.setDestinationEventListener(this);
		message.setQueuedTime(System.currentTimeMillis());
    
		// An already persisted message is not written again. Otherwise the subclass's
		// needPersistent decides, and the write is synchronous.
		if (!message.isPersisted() &&
			needPersistent(message))
		{
    		messages.preparing(message, transactionID, true);
    	}
	}

	/**
	 * 
	 * @param message
	 * @param transactionID
	 * <br><br> completed produce request when commit log write
	 * 
	 */
	public void commitProduce(ServerMessage message, EntityID transactionID)
	{
		if (logger.isLoggable(JeusLevel.DEV))
		{
			logger.debug(
				" ---- [DestinationManager/commitProduce] " +
				message.getMessageID() + " in txID " + transactionID);
		}
		
		// The store write is not synchronous here. committing fires the arrival or schedule event
		// itself in a finally block, so the event still fires even if the write fails.
		messages.committing(message, transactionID, false);
	}

	/**
	 * 
	 * @param message
	 * @param transactionID
	 * @param client
	 * <br><br> completed produce request when rollback log write
	 * 
	 */
	public void rollbackProduce(
		ServerMessage message, EntityID transactionID, boolean client)
	{
		if (logger.isLoggable(JeusLevel.DEV))
		{
			logger.debug(
				" ---- [DestinationManager/rollbackProduce] " +
				message.getMessageID());
		}
    	
    	messages.rollingback(message);
	}

	/**
	 * 
	 * @param message
	 * @param event
	 * <br><br> message event
	 * 
	 */
	public void messageEvent(ServerMessage message, byte event)
	{
		if (logger.isLoggable(JeusLevel.DEV))
		{
			logger.debug(
				" ------ [DestinationManager/messageEvent] " +
				MessageEventTask.getEventType(event) + ":" +
				message.getMessageID() + " to " +
				this);
		}
		
		// Event codes without a case, including any other value, are ignored.
		switch (event)
		{
		case 0 :
			messageArrived(message);
			break; 
		case 1 :
			messageScheduled(message);
			break; 
		case 2 :
			messageDistributed(message);
			break;
		case 3 :
			messageNotDistributed(message);
			break; 
		case 4 :
			messageDispatched(message);
			break; 
		case 20 :
			messageExpired(message);
			break; 
		case 6 :
			messageCompleted(message);
			break; 
		case 40 :
			messageFailed(message);
			break; 
		case 7 :
			messageNotDistributedLocal(message);
			break;
		default:
			break; 
		}
	}

	void messageArrived(ServerMessage message)
	{
		// Everything below works on the object getShallowCopy returns rather than the message
		// passed in. Its occupied size is charged to current before it is queued.
		message = message.getShallowCopy();

		changeMemoryUsage(message.occupied());

		stats.messageArrived(message);
	    executable.enqueueWork(message);
	    // Each arrival triggers a run of the serial executor to drain the queued work.
	    executor.execute(executable);
	}

	void messageScheduled(ServerMessage message)
	{
		messages.scheduled(message);
	}

	void messageDispatched(ServerMessage message)
	{
		stats.messageDispatched(message);

		messages.dispatched(message);
	}

	void messageCompleted(ServerMessage message)
	{
		messages.completed(message);
	}

	void messageDistributed(ServerMessage message)
	{
		messages.distributed(message);
	}

	void messageNotDistributed(ServerMessage message)
	{
	}

	void messageNotDistributedLocal(ServerMessage message)
	{
	}

	void messageExpired(ServerMessage message)
	{
		messages.expired(message);

		stats.messageExpired(message);
	}

	void messageFailed(ServerMessage message)
	{
		// Failed messages go to the dead letter queue named JEUS_JMS_DLQ through enqueue, so a
		// failure there is only logged.
		DestinationManager dlq =
			DestinationUtil.getDeadLetterQueue();
		dlq.enqueue(message);
	}

	abstract SubscriptionManager addSubscriber(
		EntityID subscriberID,
		String subscriptionID,
		boolean noLocal,
		boolean persistent)
		throws JMSException;
		
	abstract void removeSubscriber(EntityID subscriberID);

	public abstract boolean isQueue();

	public abstract List getJMSConsumers();

	public abstract byte getDistributionPolicy();

	public abstract void refresh();

	public abstract void shutdown();

	public abstract void shutdownForced();

	void clearResources()
	{
		// Unbinds the export name before removing the MBean.
		unbindDestination();
		destroyMBean();
		
	}
	
	void bindDestination()
		throws JMSException
	{
		ContextManager.rebind(exportName, destination);
	}

	void unbindDestination()
	{
		ContextManager.unbindForced(exportName);
	}
	
	private void destroyMBean()
	{
		if (resource != null)
		{
			resource.destroyMBean();
			// Clearing the reference makes a second call do nothing.
			resource = null;
		}	
	}

	public void registerCallback(int senderSvid, JMSClusterEntry callback)
	{
		callbacks.registerCallback(senderSvid, callback);
	}

	public boolean receiverRegistable()
	{
		return true;
	}
	
	public synchronized void enlisted(TransactionalWorks branch)
	{
		// Created lazily on first enlistment. Because it is a set, enlisting the same branch twice
		// leaves one entry, which a single delisted call removes.
		if (participating == null)
		{
			participating = new HashSet();
		}
		participating.add(branch);
	}

	public synchronized void delisted(TransactionalWorks branch)
	{
		if (participating == null)
		{
			return;
		}
		participating.remove(branch);
	}

	/**
	 * Synchronized on this manager like enlisted and delisted, so it sees a consistent
	 * participating set.
	 */
	private synchronized void checkTransacted()
		throws TransactionInProgressException
	{
		if (participating != null &&
			!participating.isEmpty())
		{
			throw new TransactionInProgressException(
				"destination is particiating in transaction");
		}
	}

	public void changeMemoryUsage(int delta)
	{
		if (logger.isLoggable(JeusLevel.DEV))
		{
			logger.debug(
				" ------ [DestinationManager/changeMemoryUsage] " +
				current.get() + (delta > 0 ? " + " : " - ") +
				Math.abs(delta) + " = " +
				(current.get() + delta));
		}

		current.add(delta);
	}

	public boolean exceedLowMark()
	{
		return current.get() > lowMark;		
	}

	public boolean exceedHighMark()
	{
		return current.get() > highMark;		
	}

	public boolean exceedLimit()
	{
		return current.get() > limit;		
	}

	public void checkClosed()
		throws InvalidDestinationException
	{
		if (closed.get())
		{
			throw new InvalidDestinationException(
				"Destination is already closed");
		}
	}

	public void checkCapacity()
		throws ResourceAllocationException
	{
		if (exceedLimit())
		{
			throw new ResourceAllocationException(
				"destinaion " + this + " is overflowing limit capacity " + limit);
		}
	}

    /**
     * <br><br> destination information function provider
     */
    public JeusDestination getDestination()
    {
    	return destination;
    }
    
    public String getDestinationName()
    {
    	return destination.getLocalName();
    }
    
    public EntityID getEntityID()
    {
    	return entityID;
    }
    public ObjectName getObjectName()
    {
		return resource.getObjectName();
    }

    public boolean isCosed()
    {
    	return closed.get();
    }

    public long getPendingMessageCount()
    {
    	// stats is null before initialize, which gives 0. Otherwise refresh lets the subclass
    	// update its counts before the pending count is read.
    	if (stats != null)
    	{
    		refresh();
    		return stats.getPendingMessageCount().getCount();
    	}

    	return 0;
    }
    
    public long getMessageCount()
    {
		return stats.getMessageCount().getCount();
    }
    
    public long getExpiredMessageCount()
    {
		return stats.getExpiredMessageCount().getCount();
    }
    
    public long getMessageWaitMaxTime()
    {
    	return stats.getMessageWaitTime().getMaxTime();
    }
    
    public long getMessageWaitMinTime()
    {
    	return stats.getMessageWaitTime().getMinTime();
    }
    
    public long getMessageWaitTotalTime()
    {
    	return stats.getMessageWaitTime().getTotalTime();
    }
 
    /**
     * <br><br> destination object equals
     * 
     */
    public boolean equals(Object object)
    {
    	if (!(object instanceof DestinationManager))
    		return false;
    
    	DestinationManager another = (DestinationManager)object;
    
    	// Two managers are equal when their destinations are equal, whatever their concrete
    	// subclass.
    	return this.destination.equals(another.destination);
    }

    /**
     * <br><br> destination toString for digest
     * 
     */
    public String toString()
    {
    	return managerName;
    }
    
	/**
	 * Adapter that the serial executor runs: each queued message goes to the enclosing manager's
	 * distribute.
	 */
	class DistributionExecutable extends ServerSerialExecutable
	{
		public boolean execute(ServerMessage message)
		{
			return DestinationManager.this.distribute(message);
		}

		public void postExecution(ServerMessage message, int errnum)
		{
			// errnum 0 fires event 2, which messageEvent routes to messageDistributed. Any other
			// value fires event 3, whose handler does nothing in this class.
			message.messageEvent(
				errnum == 0 ? (byte) 2 : (byte) 3);

			super.postExecution(message, errnum);
		}
	}

    /**
     * Logs the state of this destination.
     */
    public void dumpStatus()
    {
        // Calling getPendingMessageCount here also triggers refresh.
        logger.debug(" ---- [DestinationManager/dumpStatus] " + this + ", pending messages: "
                + getPendingMessageCount() + ", consumers: " + getJMSConsumers().size());
    }
}
