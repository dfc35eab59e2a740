/*
 * Routes messages from sub-coordinators on other transaction managers to the local root
 * coordinator of the transaction named by a local id (ltid). Each handler looks up the
 * RootCoordinator through TMServer and, if there is none, logs and drops the message. Registration
 * is an exception: it can still send a negative acknowledgement. A late prepare reply is the other
 * exception: it makes the sender roll back. One CoordinatorResource per TMInfo is kept in a static
 * map shared by every proxy, so each peer is registered with the XA resource machinery once.
 * Outgoing replies go through the TMLinkManager link for the peer.
 */
package jeus.transaction.comm;

import java.io.IOException;
import java.util.HashMap;

import javax.naming.Reference;

import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.transaction.Coordinator;
import jeus.transaction.RecoveryThread;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.logging.CoordinatorXAResourceFactory;
import jeus.transaction.root.CoordinatorResource;
import jeus.transaction.root.RootCoordinator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM0;
import jeus.util.message.JeusMessage_TM1;
import jeus.util.message.JeusMessage_TM2;

final class SubCoordinatorProxy
{
	/**
	 * Shared by every instance; each log call is guarded by isLoggable, so arguments such as GTID
	 * lookups are only built when that level is on.
	 */
	private final static transient JeusLogger logger =
			(JeusLogger)JeusLogger.getLogger("jeus.transaction");
	/**
	 * Maps a ltid to its global id for log messages and supplies the link to a peer for outgoing
	 * replies.
	 */
	private final TMLinkManager manager;
	/**
	 * Static cache from TMInfo to its CoordinatorResource, guarded by synchronizing on the map
	 * itself; nothing in this class removes entries.
	 */
	private final static HashMap coordinatorResourceMap = new HashMap();

	public SubCoordinatorProxy(TMLinkManager manager)
	{
		if(logger.isLoggable(JeusMessage_TM0._2901_LEVEL)) {
			logger.logp(JeusMessage_TM0._2901_LEVEL, "SubCoordinatorProxy", "<init>", JeusMessage_TM0._2901);
		}
		this.manager = manager;
	}

	/**
	 * Handles a sub-coordinator joining transaction ltid. The resource is fetched, and created on
	 * first use, before the coordinator check so that an acknowledgement can go out even when the
	 * transaction is gone. With needAck true, the peer always gets one reply: false when there is
	 * no root coordinator, otherwise the value registerSubCoordinatorResource returned.
	 */
	public void registerResource(long ltid, TMInfo tmServer, boolean needAck)
	{
		if(logger.isLoggable(JeusMessage_TM0._2902_LEVEL)) {
			logger.logp(JeusMessage_TM0._2902_LEVEL, "SubCoordinatorProxy", "registerResource", JeusMessage_TM0._2902, new Object[] {tmServer, manager.getGTID(ltid)});
		}

		CoordinatorResource resource = this.getCoordinatorResource(tmServer);
		RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null)
		{
		    if(logger.isLoggable(JeusMessage_TM0._2903_LEVEL)) {
				logger.logp(JeusMessage_TM0._2903_LEVEL, "SubCoordinatorProxy", "registerResource", JeusMessage_TM0._2903, manager.getGTID(ltid));
			}
		    if (needAck) {
		        sendRegAck(resource, ltid, false);
		    }
		    return;
		}
		
		if(logger.isLoggable(JeusMessage_TM2._4001_LEVEL)) {
			logger.logp(JeusMessage_TM2._4001_LEVEL, "CoordinatorResource", "<init>", JeusMessage_TM2._4001, new Object[] {tmServer, manager.getGTID(ltid)});
		}

		// needAck is passed on as well, and the boolean returned here is what the peer is told.
		boolean result = coord.registerSubCoordinatorResource(resource, needAck);
		
		if (needAck) {
		    sendRegAck(resource, ltid, result);
		}

		if(logger.isLoggable(JeusMessage_TM0._2904_LEVEL)) {
			logger.logp(JeusMessage_TM0._2904_LEVEL, "SubCoordinatorProxy", "registerResource", JeusMessage_TM0._2904, tmServer);
		}
	}
	
	/**
	 * Sends the registration outcome to the sub-coordinator; any Throwable, errors included, is
	 * logged and swallowed so the registering caller carries on.
	 */
	private void sendRegAck(CoordinatorResource resource, long ltid, boolean result)
	{
	    if(logger.isLoggable(JeusMessage_TM1._3609_LEVEL)) {
            logger.logp(JeusMessage_TM1._3609_LEVEL, "Coordinator", "registerResource", JeusMessage_TM1._3609, new Object[] {resource, String.valueOf(ltid), String.valueOf(result)});
        }
        
        try
        {
            // Acknowledge the registration to the sub coordinator.
            resource.registered(ltid, result);
        }
        catch(Throwable t)
        {
            if(logger.isLoggable(JeusMessage_TM1._3610_LEVEL)) {
                logger.logp(JeusMessage_TM1._3610_LEVEL, "Coordinator", "registerResource", JeusMessage_TM1._3610, new Object[] {resource, String.valueOf(ltid)}, t);
            }
            return;
        }
	}
	
	/**
	 * Returns the single CoordinatorResource for tmServer. The lookup, creation, reference
	 * registration and put all run in one synchronized block, so two first calls for the same
	 * server cannot both register a reference.
	 */
	private CoordinatorResource getCoordinatorResource(TMInfo tmServer)
	{
		CoordinatorResource resource;

		synchronized (coordinatorResourceMap)
		{
			resource = (CoordinatorResource)coordinatorResourceMap.get(tmServer);
			if (resource == null)
			{
				resource = new CoordinatorResource(manager, tmServer);
				// Same reference shape that replayCompletion builds, so the registered factory and
				// a recovery run describe the peer the same way.
				Reference ref = makeCoordinatorResourceReference(tmServer);
	       	    TMServer.registerXAResourceReference(new CoordinatorXAResourceFactory(ref), null);
				coordinatorResourceMap.put(tmServer, resource);
			}
		}

		return resource;
	}

	/**
	 * Builds a JNDI Reference that names the resource class and the factory class, with no factory
	 * location, and carries tmServer as a serializable address "tmInfo" at index 0.
	 */
	private static Reference makeCoordinatorResourceReference(TMInfo tmServer)
	{
		Reference ref = new Reference("jeus.transaction.CoordinatorResource",
            						  "jeus.transaction.CoordinatorResourceFactory",
            						  null);
	    ref.add(0, new SerializableRefAddr("tmInfo", tmServer));
		
		return ref;
	}

	/**
	 * Forwards a prepare vote. If the transaction is no longer known here, the sub-coordinator is
	 * told to roll back ltid instead; a failure of that send is only printed.
	 */
	public void prepareResponse(long ltid, TMInfo subCoord, byte response)
	{
		if(logger.isLoggable(JeusMessage_TM0._2905_LEVEL)) {
			logger.logp(JeusMessage_TM0._2905_LEVEL, "SubCoordinatorProxy", "prepareResponse", JeusMessage_TM0._2905, new Object[] {subCoord, TxStatus.getState(response)});
		}

		RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null)
		{
		    if(logger.isLoggable(JeusMessage_TM0._2906_LEVEL)) {
				logger.logp(JeusMessage_TM0._2906_LEVEL, "SubCoordinatorProxy", "prepareResponse", JeusMessage_TM0._2906, manager.getGTID(ltid));
			}
            
            try
            {
                manager.getLink(subCoord).rollback(ltid);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
		    return;
		}
		
		coord.prepareResponse(subCoord, response);
	}

	/**
	 * Runs recovery for tmServer on a daemon RecoveryThread, so it works in the background and
	 * does not keep the JVM alive; it builds a fresh reference and does not use the cache.
	 */
	public static void replayCompletion(TMInfo tmServer)
	{
		if(logger.isLoggable(JeusMessage_TM0._2907_LEVEL)) {
			logger.logp(JeusMessage_TM0._2907_LEVEL, "SubCoordinatorProxy", "replayCompletion", JeusMessage_TM0._2907, tmServer);
		}

		Reference ref = makeCoordinatorResourceReference(tmServer);
		RecoveryThread t = new RecoveryThread(new CoordinatorXAResourceFactory(ref));
		t.setDaemon(true);
		t.start();
	}


    /**
     * Writes msg on the link for socketID; an IOException goes to the caller.
     */
    public void writeReply(TMInfo socketID, TxControlMessage msg)
    throws IOException
    {
        manager.getLink(socketID).writeReply(msg);
    }
    
    
    /**
     * Passes the commit outcome to the root coordinator, or drops it when the transaction is
     * unknown.
     */
    public void commitResponse(long ltid, boolean done)
	{
	    if(logger.isLoggable(JeusMessage_TM0._2914_LEVEL)) {
			logger.logp(JeusMessage_TM0._2914_LEVEL, "SubCoordinatorProxy", "commitResponse", JeusMessage_TM0._2914, done ? "done" : "fail");
		}
	    
	    RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null)
		{
		    if(logger.isLoggable(JeusMessage_TM0._2915_LEVEL)) {
				logger.logp(JeusMessage_TM0._2915_LEVEL, "SubCoordinatorProxy", "commitResponse", JeusMessage_TM0._2915, manager.getGTID(ltid));
			}
		    return;
		}
		
		coord.commitResponse(done);
	}
	
	
	/**
	 * Only the Coordinator type is needed here, since onePhaseCommitResponse is all that is
	 * called.
	 */
	public void onePhaseCommitResponse(long ltid, byte response)
	{
	    if(logger.isLoggable(JeusMessage_TM0._2916_LEVEL)) {
			logger.logp(JeusMessage_TM0._2916_LEVEL, "SubCoordinatorProxy", "onePhaseCommitResponse", JeusMessage_TM0._2916, TxStatus.getState(response));
		}

		Coordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null)
		{
		    if(logger.isLoggable(JeusMessage_TM0._2917_LEVEL)) {
				logger.logp(JeusMessage_TM0._2917_LEVEL, "SubCoordinatorProxy", "onePhaseCommitResponse", JeusMessage_TM0._2917, manager.getGTID(ltid));
			}
			return;
		}
		
		coord.onePhaseCommitResponse(response);
	}
	
	
    /**
     * Passes the local XA resource's commit flag on to the root coordinator.
     */
    public void commitLocalXAResourceResponse(long ltid, boolean commit)
	{
	    if(logger.isLoggable(JeusMessage_TM0._2918_LEVEL)) {
			logger.logp(JeusMessage_TM0._2918_LEVEL, "SubCoordinatorProxy", "commitLocalXAResourceResponse", JeusMessage_TM0._2918, new Object[] {Boolean.valueOf(commit), manager.getGTID(ltid)});
		}
	    
	    RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null)
		{
		    if(logger.isLoggable(JeusMessage_TM0._2919_LEVEL)) {
				logger.logp(JeusMessage_TM0._2919_LEVEL, "SubCoordinatorProxy", "commitLocalXAResourceResponse", JeusMessage_TM0._2919, manager.getGTID(ltid));
			}
		    return;
		}
		
		coord.commitLocalXAResourceResponse(commit);
	}
    

    /**
     * Passes the sub-coordinator's beforeCompletion status on to the root coordinator.
     */
    public void beforeCompletionResponse(long ltid, byte response)
	{
	    if(logger.isLoggable(JeusMessage_TM0._2920_LEVEL)) {
			logger.logp(JeusMessage_TM0._2920_LEVEL, "SubCoordinatorProxy", "beforeCompletionResponse", JeusMessage_TM0._2920, TxStatus.getState(response));
		}
	    
	    RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null)
		{
		    if(logger.isLoggable(JeusMessage_TM0._2921_LEVEL)) {
				logger.logp(JeusMessage_TM0._2921_LEVEL, "SubCoordinatorProxy", "beforeCompletionResponse", JeusMessage_TM0._2921, manager.getGTID(ltid));
			}
		    return;
		}
		
		coord.beforeCompletionResponse(response);
	}
    
    
    /**
     * Delivers the result of a flush this side asked for; requestFlush below handles the other
     * direction.
     */
    public void flushResponse(long ltid, byte b)
    {
        if(logger.isLoggable(JeusMessage_TM0._2922_LEVEL)) {
		    logger.logp(JeusMessage_TM0._2922_LEVEL, "SubCoordinatorProxy", "flushResponse", JeusMessage_TM0._2922, TxStatus.getState(b));
        }

		RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null) {
		    if(logger.isLoggable(JeusMessage_TM0._2923_LEVEL)) {
				logger.logp(JeusMessage_TM0._2923_LEVEL, "SubCoordinatorProxy", "flushResponse", JeusMessage_TM0._2923, manager.getGTID(ltid));
			}
			return;
		}
	
		coord.flushResponse(b);
    }
    
    
    /**
     * Runs a flush on the local coordinator at a peer's request. The reply is 0 on success or 1 if
     * flush throws TMException; other exceptions propagate. If the coordinator is missing, no
     * reply is sent at all.
     */
    public void requestFlush(long ltid, TMInfo tmServer)
    {
        if(logger.isLoggable(JeusMessage_TM0._2924_LEVEL)) {
		    logger.logp(JeusMessage_TM0._2924_LEVEL, "SubCoordinatorProxy", "requestFlush", JeusMessage_TM0._2924, tmServer);
        }

		Coordinator coord = TMServer.getRootCoordinator(ltid);
		if (coord == null) {
		    if(logger.isLoggable(JeusMessage_TM0._2925_LEVEL)) {
				logger.logp(JeusMessage_TM0._2925_LEVEL, "SubCoordinatorProxy", "requestFlush", JeusMessage_TM0._2925, manager.getGTID(ltid));
			}
			return;
		}
		
		byte response = (byte)0;
		
		try {
		    coord.flush();
		}
		catch(TMException ex) {
		    response = (byte)1;
		}
		
		if(logger.isLoggable(JeusMessage_TM0._2926_LEVEL)) {
		    logger.logp(JeusMessage_TM0._2926_LEVEL, "SubCoordinatorProxy", "requestFlush", JeusMessage_TM0._2926, TxStatus.getState(response));
        }
		
		// A failure to send the reply is logged and ignored; the flush itself is not undone.
		try {
		    manager.getLink(tmServer).flushRequestResponse(ltid, response);
		}
		catch(Exception ex) {
		    if(logger.isLoggable(JeusMessage_TM0._2927_LEVEL)) {
				logger.logp(JeusMessage_TM0._2927_LEVEL, "SubCoordinatorProxy", "requestFlush", JeusMessage_TM0._2927, tmServer, ex);
			}
		    return;
		}
    }
}
