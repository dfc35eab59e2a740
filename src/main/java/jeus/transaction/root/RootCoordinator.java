/*
 * Drives the root side of a two-phase commit across subordinate coordinators, each registered as a
 * CoordinatorResource. Each phase has a pre step and a post step. The pre step sends a request to
 * every subordinate. The post step blocks on that phase's response collector, which the public
 * ...Response methods fill as answers arrive. postPrepare stores the subordinates that prepared in
 * remotePrepared, and the commit steps and any rollback after prepare address only that list, so
 * the prepare steps must run first. At most one one-phase local resource may take part, and it is
 * committed just before the global commit. The global decision byte, the commit and done log
 * records, and an optional OTS decision timer link the outcome to the LogManager and to OTS.
 */
package jeus.transaction.root;

import static jeus.util.message.JeusMessage_TM1.*;

import java.util.Vector;

import javax.transaction.xa.Xid;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.JTAStatisticsProvider;
import jeus.transaction.TMConfig;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMNotAvailableException;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.collector.BeforeCompletionResponseCollector;
import jeus.transaction.collector.CommitResponseCollector;
import jeus.transaction.collector.FlushResponseCollector;
import jeus.transaction.collector.LocalXACommitResponseCollector;
import jeus.transaction.collector.PrepareResponseCollector;
import jeus.transaction.logging.LogManager;
import jeus.transaction.ots.OtsDecisionWaitingTimer;
import jeus.transaction.ots.impl.CoordinatorImpl;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.ots.jta.JTAResource;
import jeus.transaction.resources.LocalResource;

import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.otid_t;

/**
 * Apart from the protected phase steps, its public ...Response methods are the way subordinates
 * report back, each one feeding the collector that the matching post step waits on.
 */
public final class RootCoordinator extends Coordinator {

    /**
     * Copied from TMConfig.commitTO when the coordinator is built, so a later change to that
     * setting does not reach this instance; used only as the wait limit in postCommit.
     */
    private final long commitTO = TMConfig.commitTO;
    /**
     * Local transaction id read from the GTID; it goes with every request sent to subordinates,
     * with every log record, and to TMServer.removeCoordinator.
     */
    private final long ltid;

    // the list for bottom-level coordinator resources
    private Vector coordResources = new Vector(5);

    /**
     * One collector per phase: the send step sets how many answers to expect, each ...Response
     * call adds one answer, and the post step waits on it.
     */
    private final BeforeCompletionResponseCollector bCollector = new BeforeCompletionResponseCollector();
    private final PrepareResponseCollector pCollector = new PrepareResponseCollector();
    private final LocalXACommitResponseCollector localXACollector = new LocalXACommitResponseCollector();
    private final CommitResponseCollector cCollector = new CommitResponseCollector();
    private final FlushResponseCollector fCollector = new FlushResponseCollector();
    /**
     * Starts as the GTID's external Xid and can be replaced by setExternalXid. When non-null it
     * refuses the one-phase optimization and is written with the commit and incomplete-transaction
     * records. It also makes preRollback write a done record after a logged commit.
     */
    private Xid externalXid;
    /**
     * Null until postPrepare fills it, with an empty Vector when there are no subordinates.
     * preCommit, postCommit, isNoResource and a rollback after prepare read its size, so
     * postPrepare must have run first. Entries are TMInfo values, mapped back to resources by
     * getCoordinatorResource.
     */
    private Vector remotePrepared;
    
    /**
     * Holds -1 until setGlobalDecision or setDone assigns it; setDone stores 3, and
     * replayCompletion and getGlobalDecision return whatever is current.
     */
    private byte globalDecision = -1;
    
    private final CoordinatorImpl coorImpl;
    /**
     * Set to true only after logManager.logCommit succeeds in setGlobalDecision; preRollback
     * combines it with a non-null externalXid to decide whether to write a done record.
     */
    private boolean doesLogCommit;
    private final LogManager logManager;
    
    /*****************************
     * OTS related parameters: begin
    ******************************/  
    private ResourceImpl otsResource;
    /**
     * Created and started in setGlobalDecision only when an OTS resource is set, and cancelled at
     * the start of preCommit and preRollback; otherwise it stays null, hence the null checks
     * there.
     */
    private OtsDecisionWaitingTimer otsDecisionTimer;
    /*****************************
     * OTS related parameters: end
     ******************************/  
     
    public RootCoordinator(GTID gtid, LogManager logManager, long timeout) throws TMNotAvailableException {
	    super(gtid, timeout);

	    if (logger.isLoggable(_3601_LEVEL)) {
	        logger.logp(_3601_LEVEL, "Coordinator", "<init>", 
	                _3601, new Object[]{"root", gtid, String.valueOf(timeout)});
	    }

	    // ltid and externalXid are read from the GTID once, and coorImpl is built with a reference
	    // to this coordinator.
	    this.ltid = gtid.getLTID();
	    this.externalXid = gtid.getExternalXid();
        this.logManager = logManager;
	    this.coorImpl = new CoordinatorImpl(gtid, timeout, this);
    }

    /**
     * THIS IS FOR SUBORDINATES!!!
     * Registers the coordinator resource of a subordinate coordinator to this root coordinator
     * so that it receives notification when the root coordinator is committed or rolled back.
     * 
     * @param   resource the remote coordinator 
     * @return  true: resource is registered to this coordinator,
     *          false: resource is not registered to this coordinator,
     *                     (e.g. when the status of this is not appropriate to register a resource)
     */
    public boolean registerSubCoordinatorResource(CoordinatorResource resource, boolean needAck) {
        if (logger.isLoggable(_3607_LEVEL)) {
            logger.logp(_3607_LEVEL, "Coordinator", "registerResource",
                    _3607, new Object[]{resource, gtid});
        }

        // The status check and the add run under statusSync, so a resource cannot be added once
        // the status has left the running state, yet registration is still accepted while
        // beforeCompletion runs. There is no duplicate check: a resource added twice gets each
        // request twice and counts twice in every collector total.
        synchronized (statusSync) {
            if (isNotRunningTransaction() && (!isInBeforeCompletion)) {
                if (logger.isLoggable(_3608_LEVEL)) {
                    logger.logp(_3608_LEVEL, "Coordinator", "registerResource",
                            _3608, new Object[]{gtid, TxStatus.getState(status)});
                }

                return false;
            }

            coordResources.add(resource);
        }

        if (logger.isLoggable(_3611_LEVEL)) {
            logger.logp(_3611_LEVEL, "Coordinator", "registerResource",
                    _3611, new Object[]{resource, gtid});
        }

        return true;
    }

    /** 
     * Sends beforeCompletion to all registered bottom coordinator resources.
     * A resource that fails to receive the request marks the transaction rollback-only.
     */
    protected void preBeforeCompletion() {
        if (logger.isLoggable(_3634_LEVEL)) {
            logger.logp(_3634_LEVEL, "Coordinator", "beforeCompletion", 
                    _3634, gtid);
        }

        //Step 1. send beforeCompletion to all bottom resource
        final int len_remoteResources = this.coordResources.size();
        // With no subordinates the collector total is left untouched, and postBeforeCompletion
        // returns early for the same reason.
        if (len_remoteResources == 0)
            return;

        // The expected total is set before any request goes out, so every later
        // beforeCompletionResponse is counted against it.
        this.bCollector.setTotalNum(len_remoteResources);

        for (int i = 0; i < len_remoteResources; i++) {
            CoordinatorResource rsc = (CoordinatorResource) this.coordResources.elementAt(i);
            try {
        	    if (logger.isLoggable(_3635_LEVEL))
        	        logger.logp(_3635_LEVEL, "Coordinator", "beforeCompletion", _3635, new Object[] {rsc, gtid});

        		rsc.beforeCompletion(ltid);

            }
            catch (TMException ex) {
        	    // A failed send lowers the expected total by one, because that subordinate will
        	    // never answer, and marks the transaction rollback-only; the loop still sends to
        	    // the remaining subordinates.
        	    if (logger.isLoggable(_3636_LEVEL))
        	        logger.logp(_3636_LEVEL, "Coordinator", "beforeCompletion", _3636, new Object[] {rsc, gtid}, ex);

                // all of these bottom-level resources do not need to be recovered.
                // therefore, do not log any of these.

        		this.bCollector.reduceTotal(1);
        	    setRollbackOnly();
        	}
        }
    }

    protected void postBeforeCompletion() {
        //Step 2. wait for responses from bottom-level resources. check the result.

        final int len_remoteResources = this.coordResources.size();
        if (len_remoteResources == 0)
            return;
        try {
            //waiting for the responses...
            if (logger.isLoggable(_3641_LEVEL)) {
                logger.logp(_3641_LEVEL, "Coordinator", "beforeCompletion", _3641, new Object[] {String.valueOf(prepareTO), gtid});
            }

            // The wait is bounded by prepareTO, the same limit used for prepare and flush. A
            // timeout here also raises the prepare-timeout counter, even though this is the
            // beforeCompletion phase.
            boolean rollback = this.bCollector.waiting(this.prepareTO);
            if (rollback) {                                     // if rollback signal arrived, check it
        	if (logger.isLoggable(_3642_LEVEL))
        	    logger.logp(_3642_LEVEL, "Coordinator", "beforeCompletion", _3642, gtid);

                setRollbackOnly();
            }
        }
        catch (TMException ex) { // means that at least one timeout occurs
            if (logger.isLoggable(_3643_LEVEL))
        	    logger.logp(_3643_LEVEL, "Coordinator", "beforeCompletion", _3643, gtid, ex);
        	JTAStatisticsProvider.incrementPrepareTimeOutCount();
            handleCommonTimeOut();
            setRollbackOnly();
        }
    }

    /**
     * Sends the prepare request to all the bottom coordinator resources.
     *
     * @return true if at least one resource failed to receive the request
     */
    protected boolean prePrepare() {
        if (logger.isLoggable(_3646_LEVEL)) {
            logger.logp(_3646_LEVEL, "Coordinator", "prepare", 
                    _3646, gtid);
        }

        boolean rollback = false;

        //Step 1. send prepare request to all bottom resource managers
        int len_remoteResources = coordResources.size();
        // Unlike preBeforeCompletion, the total is set even with no subordinates, so pCollector is
        // given zero.
        this.pCollector.setTotalNum(len_remoteResources);
        if (len_remoteResources == 0) {
            return rollback;
        }

        // Each failed send drops the expected total by one and sets the returned flag, but sending
        // goes on. Example: with three subordinates where the second send throws, pCollector waits
        // for two answers and true is returned to be passed into postPrepare.
        for (int i = 0; i < len_remoteResources; i++) {
            CoordinatorResource rsc = (CoordinatorResource) this.coordResources.elementAt(i);
            try {
    	        if (logger.isLoggable(_3647_LEVEL))
    	            logger.logp(_3647_LEVEL, "Coordinator", "prepare", _3647, new Object[] {rsc, gtid});

                rsc.prepare(ltid);

            }
            catch (TMException ex) {
        	    if (logger.isLoggable(_3648_LEVEL))
    		        logger.logp(_3648_LEVEL, "Coordinator", "prepare", _3648,
    		                new Object[] {rsc, gtid}, ex );

                // all of these bottom-level resources do not need to be recovered.
                //  therefore, do not log any of these.

        		this.pCollector.reduceTotal(1);
        		rollback = true;
        	}
        }

        return rollback;
    }

    protected boolean postPrepare(boolean rollback) {
        try {
            //Step 2. wait for responses from bottom-level resources. check the result.

    	    if (logger.isLoggable(_3656_LEVEL))
    	        logger.logp(_3656_LEVEL, "Coordinator", "prepare", _3656, new Object[] {String.valueOf(prepareTO), gtid});

    		int len_remoteResources = this.coordResources.size();
    		// Storing an empty list here means later size checks on remotePrepared see zero rather
    		// than null.
    		if (len_remoteResources == 0) {
    		    //Just assign empty list
    		    this.remotePrepared = new Vector();
    		}
    		else {
    		    try {
        			// waiting returns false when some subordinate did not prepare. That result is
        			// ORed with the send-failure flag from prePrepare, so either source forces
        			// rollback.
        			final boolean isSubCoordinatorNotPrepared = !pCollector.waiting(prepareTO);
        			rollback = isSubCoordinatorNotPrepared || rollback;
        			if (isSubCoordinatorNotPrepared && logger.isLoggable(_3657_LEVEL)) {
        			    logger.logp(_3657_LEVEL, "Coordinator", "prepare", _3657, gtid);                                
        			}

        		}
        		catch (TMException ex) {
        	        // A timeout counts as a prepare timeout, runs handleCommonTimeOut and forces
        	        // rollback. The prepared list is still collected below, so preRollback can
        	        // reach the subordinates that did prepare.
        	        if (logger.isLoggable(_3658_LEVEL))
        	            logger.logp(_3658_LEVEL, "Coordinator", "prepare", _3658, gtid, ex);
        	    	JTAStatisticsProvider.incrementPrepareTimeOutCount();
        		    handleCommonTimeOut();
        		    rollback = true;
        		}

    		    //Get the list of BottomLevelCoordinator 
    		    this.remotePrepared = this.pCollector.getPreparedList(ltid);
    		}

    		/*****************************
    		 *   Step 3: local resource optimization
    		 ******************************/
        	if (rollback)
        		return rollback;	//if rollback occurs, no optimization is needed.
        	else
        		return handleLocalResourceOptimization();
        }
        finally {
            // Set in finally, so even if this method throws, a later preRollback works from
            // remotePrepared instead of every registered subordinate.
            this.isPrepareCalled = true;
        }
    }

    /**
     * Commits a single local (one-phase) resource, if there is one.
     *
     * @return true if the transaction has to be rolled back
     */
    private boolean handleLocalResourceOptimization() {

        // Let n be the size of pCollector.getLocalXAList() and L this coordinator's
        // localXAResource. With n = 0 and no L, it returns false at once. With n > 1, or n = 1 and
        // L set, it rolls back; otherwise a non-null externalXid also rolls back. In the remaining
        // cases, n = 1 asks that subordinate to commit its local resource, and n = 0 commits L
        // here.
        boolean rollback = false;

        if (logger.isLoggable(_3659_LEVEL)) {
            logger.logp(_3659_LEVEL, "Coordinator", "prepare", 
                _3659, gtid);
        }

        //get the list of all bottom resources that require local resource optimization
        final Vector localXArscs = pCollector.getLocalXAList();

        //Perform optimization for local resource
        if ((localXArscs.size() > 0) || (this.localXAResource != null)) {

            //We cannot complete a transaction with two or more one-phase commit resources.
    	    if ((localXArscs.size() > 1) || (localXArscs.size() == 1 && this.localXAResource != null)) {
        	    // Example: n = 1 with L set, or n = 2 with L null, both arrive here and roll back.
        	    if (logger.isLoggable(_3660_LEVEL)) {
        	        logger.logp(_3660_LEVEL, "Coordinator", "prepare", 
                        _3660, gtid);
    		    }

    		    rollback = true;
    	    }
    	    else if (this.externalXid != null) {
    	        // Reached with exactly one one-phase participant while an external Xid is present;
    	        // the optimization is refused and the transaction rolls back.
    	        if (logger.isLoggable(_3793_LEVEL)) {
    	            logger.logp(_3793_LEVEL, "Coordinator", "prepare", 
                        _3793, gtid);
     	        }

    	        rollback = true;
    	    }
    	    else {
        	    if (localXArscs.size() == 1) {	//in this case, localXAResource should be null
            		CoordinatorResource crsc = null;
            		if (logger.isLoggable(_3661_LEVEL)) 
        			    logger.logp(_3661_LEVEL, "Coordinator", "prepare", _3661, gtid);

            		// The subordinate is found from its TMInfo; getCoordinatorResource throws when
            		// none matches, and the Throwable handler below turns that into a rollback.
            		try {
            			//ask the rm to commit
            			crsc = getCoordinatorResource((TMInfo)localXArscs.elementAt(0)); 
                		if (logger.isLoggable(_3662_LEVEL)) {
                		    logger.logp(_3662_LEVEL, "Coordinator", "prepare", 
                                _3662, new Object[]{crsc, gtid});
  		    	    	}

            			// The answer comes back through commitLocalXAResourceResponse into
            			// localXACollector. Any non-zero result of waiting within prepareTO is
            			// treated as failure and rolls back.
            			crsc.commitLocalXAResource(ltid);

            			//waiting Local Resource's completion
    		    	    if (this.localXACollector.waiting(this.prepareTO) != 0) {
    		    		    if (logger.isLoggable(_3663_LEVEL)) {
    		    			    logger.logp(_3663_LEVEL, "Coordinator", "prepare", 
                                    _3663, new Object[]{crsc, gtid});
   				    		}

    		    		    rollback = true;	
    				    }
        		    }
            		catch (Throwable t) {
            		    if (logger.isLoggable(_3664_LEVEL)) {
            			    logger.logp(_3664_LEVEL, "Coordinator", "prepare", 
                                _3664, new Object[]{crsc, gtid}, t);
              		    }

        		    	// Every failure here counts as a prepare timeout and runs
        		    	// handleCommonTimeOut, including a failed lookup or send and not only a
        		    	// timeout.
        		    	JTAStatisticsProvider.incrementPrepareTimeOutCount();
        		    	handleCommonTimeOut();
        			    rollback = true;
            		} finally {
            		    // crsc can still be null here if the lookup failed; the state given to
            		    // TxStatus.getState is 1 when rollback is set and 0 otherwise.
            		    if (logger.isLoggable(_3665_LEVEL)) {
        		    	    logger.logp(_3665_LEVEL, "Coordinator", "prepare", 
                                _3665, new Object[]{gtid, TxStatus.getState((byte)(rollback ? 1 : 0)), crsc});
            		    }
            		}
    	        }
    	        else {	//localXArscs.size() == 0
    	    		
    	        	if (logger.isLoggable(_3666_LEVEL))
    	        		logger.logp(_3666_LEVEL, "Coordinator", "prepare", _3666, gtid);

    	        	try {
        	    		if (logger.isLoggable(_3667_LEVEL))
        	    			logger.logp(_3667_LEVEL, "Coordinator", "prepare", _3667, 
        	    					new Object[]{localXAResource, gtid});

        	    		// Any result other than XA_OK, or any Throwable from the call, makes the
        	    		// transaction roll back.
        	    		if (localXAResource.onePhaseCommit() != javax.transaction.xa.XAResource.XA_OK) {
        	    			if (logger.isLoggable(_3668_LEVEL))
        	    				logger.logp(_3668_LEVEL, "Coordinator", "prepare", _3668, 
        	    						new Object[]{localXAResource, gtid});
        	    			rollback = true;
        	    		}
    	        	} catch (Throwable ex) {
    	            	if (logger.isLoggable(_3669_LEVEL)) {
        	    			logger.logp(_3669_LEVEL, "Coordinator", "prepare", 
                                _3669, new Object[]{localXAResource, gtid}, ex);
        	    		}
        	    		rollback = true;
    		    	} finally {
             	        if (logger.isLoggable(_3670_LEVEL))
            	            logger.logp(_3670_LEVEL, "Coordinator", "prepare", 
            	                    _3670, new Object[]{localXAResource, gtid, TxStatus.getState((byte)(rollback ? 1 : 0))});

        	    		// Cleared in finally whatever the outcome, so the local resource gets a
        	    		// single attempt and later steps no longer see it.
        	    		localXAResource = null;
    		    	}		    	
	            }	//end of localXArscs.size == 0
	        } //end of single phase commit optimization
        }	// end of if localXAResource != null || localXArscs.size() > 0

        return rollback;
    }

    protected byte preCommit(byte response) throws TMException {
        if (logger.isLoggable(_3697_LEVEL)) {
            logger.logp(_3697_LEVEL, "Coordinator", "commit", 
                    _3697, gtid);
        }

        // The OTS decision timer started in setGlobalDecision is cancelled before any commit is
        // sent.
        if (otsDecisionTimer != null)
            otsDecisionTimer.cancelOtsDecisionWaitingTimer();

        // Reads remotePrepared, so postPrepare must have run; with nothing prepared the incoming
        // response is returned unchanged.
        final int len_remotePrepared = this.remotePrepared.size();
        if (len_remotePrepared == 0)
    	    return response;

        this.cCollector.setTotalNum(len_remotePrepared);
        
        for (int i = 0; i < len_remotePrepared; i++) {	//send commit to all bottom
            // getCoordinatorResource sits outside the try, so a TMInfo with no matching registered
            // resource makes the whole method throw and skips the remaining sends.
            CoordinatorResource rsc = getCoordinatorResource((TMInfo)this.remotePrepared.elementAt(i));
            try {
        	    if (logger.isLoggable(_3698_LEVEL)) {
        		    logger.logp(_3698_LEVEL, "Coordinator", "commit", 
                        _3698, new Object[]{rsc, gtid});
	    	    }

                rsc.commit(ltid);

            }
            catch (TMException ex) {
        	    if (logger.isLoggable(_3699_LEVEL)) {
        		    logger.logp(_3699_LEVEL, "Coordinator", "commit", 
                        _3699, new Object[]{rsc, gtid}, ex);
          	    }

        	    // A failed send sets the response to 4 and lowers the expected total, and the loop
        	    // continues. Example: with three prepared subordinates and one failed send,
        	    // cCollector waits for two answers and 4 is returned.
        	    response = 4;

        	    //No log
        	    cCollector.reduceTotal(1);		//just reduce
        	}
        }

        return response;
    }

    protected byte postCommit(byte response) {
        //Step 2. wait for responses from bottom-level resources
        final int len_remotePrepared = this.remotePrepared.size();

        if (len_remotePrepared > 0) {
            //waiting for the responses...
            if (logger.isLoggable(_3704_LEVEL)) {
                logger.logp(_3704_LEVEL, "Coordinator", "commit", 
                        _3704, new Object[] {String.valueOf(commitTO), gtid});
            }

 	        try {
 	            // A false result from waiting downgrades the response to 4 only when it was 3;
 	            // other values pass through. A timeout sets 4 whatever came in and raises both the
 	            // commit-timeout and the general timeout counters.
 	            boolean result = this.cCollector.waiting(commitTO);
                if (response == 3 &&
                        result == false) {
                    //at least 1 bottom resource has not yet finished
                    if (logger.isLoggable(_3705_LEVEL)) {
                        logger.logp(_3705_LEVEL, "Coordinator", "commit", 
                                _3705, gtid);
                    }

                    response = 4;
                }
            }
            catch (TMException ex) {		//exception is timeout
                if (logger.isLoggable(_3706_LEVEL)) {
                    logger.logp(_3706_LEVEL, "Coordinator", "commit", 
                            _3706, gtid, ex);
                }

                JTAStatisticsProvider.incrementCommitTimeOutCount();
                JTAStatisticsProvider.incrementTimeOutCount();
                
                response = 4;
            }
        }
            
        if (logger.isLoggable(_3707_LEVEL)) {
            logger.logp(_3707_LEVEL, "Coordinator", "commit", 
                    _3707, gtid);
        }

        // Any response other than 4 writes the done record. With 4, the transaction is recorded as
        // incomplete with the server start time, the current time, the external Xid and the OTS
        // resource; a failure to record it is only logged.
        if (response != 4) {
            if (logger.isLoggable(_3708_LEVEL)) {
                logger.logp(_3708_LEVEL, "Coordinator", "commit", 
                        _3708, gtid);
            }
            setDone();
        }
        else {
            if (logger.isLoggable(_3709_LEVEL)) {
                logger.logp(_3709_LEVEL, "Coordinator", "commit", 
                        _3709, gtid);
            }
            
            /**
             * if 1 or more resources is delayed, add this transaction to
             * IncompletedTX table.
             */
            try {
                logManager.addIncompletedTX(ltid, 
                        TMServer.getStartTime(), System.currentTimeMillis(), this.externalXid, this.otsResource); 
            }
            catch (Throwable ex) {
                if (logger.isLoggable(_3756_LEVEL))
                    logger.logp(_3756_LEVEL, "Coordinator", 
                            "setGlobalDecision", _3756, ex);
            }                        
        }

        return response;
    }
    
    /**
     * Writes the done record for ltid, then sets globalDecision to 3; a logging failure is only
     * logged and the decision is still set.
     */
    private void setDone() {
        try {
            if (logger.isLoggable(_3754_LEVEL)) {
                logger.logp(_3754_LEVEL, "Coordinator", "setGlobalDecision", 
                        _3754, gtid);
            }
            logManager.logDone(ltid);
        }
        catch (Throwable ex) {
            if (logger.isLoggable(_3756_LEVEL))
                logger.logp(_3756_LEVEL, "Coordinator", "setGlobalDecision", 
                        _3756, ex);
        }
        this.globalDecision = 3;
    }

    /**
     * Starts from response 1 and returns 4 if a rollback could not be sent to any subordinate; a
     * failed send does not stop the loop.
     */
    protected byte preRollback() throws TMException {
        if (otsDecisionTimer != null)
            otsDecisionTimer.cancelOtsDecisionWaitingTimer();
        
        byte response = 1;
        // When a commit record was written for a transaction with an external Xid, a done record
        // is written before rolling back.
        if (this.externalXid != null && doesLogCommit) setDone();

        //only the bottom-resources called prepare are rolled back
    	if (logger.isLoggable(_3716_LEVEL))
            logger.logp(_3716_LEVEL, "Coordinator", "rollback", 
                    _3716, new Object[]{(isPrepareCalled?"requiring":"all"), gtid});

        int len_remotePrepared;
        // Before prepare, every registered subordinate is addressed. After postPrepare only those
        // in remotePrepared are, looked up through getCoordinatorResource, whose TMException is
        // not caught here and ends the loop.
        if (isPrepareCalled) {
            len_remotePrepared = this.remotePrepared.size();
        } else len_remotePrepared = this.coordResources.size();

        for (int i = 0; i < len_remotePrepared; i++) {
            CoordinatorResource rsc;
            if (isPrepareCalled) {
                rsc = getCoordinatorResource((TMInfo)this.remotePrepared.elementAt(i));
            } else rsc = (CoordinatorResource)this.coordResources.elementAt(i);
    	    if (logger.isLoggable(_3717_LEVEL))
    	        logger.logp(_3717_LEVEL, "Coordinator", "rollback", _3717, new Object[] {rsc, gtid});

        	try {
                rsc.rollback(ltid);
		    } catch (TMException ex) {
			    if (logger.isLoggable(_3718_LEVEL))
				    logger.logp(_3718_LEVEL, "Coordinator", "rollback", _3718,
		                        new Object[]{rsc, gtid}, ex);
			    response = 4;
		    }
        }

        return response;
    }

    /**
     * Finds the registered coordinator resource of the given TM server.
     */
    private CoordinatorResource getCoordinatorResource(TMInfo tmInfo) throws TMException {
	// Linear search comparing each resource's getTMServer() with tmInfo by equals; the first match
	// is returned, and no match throws a TMException naming tmInfo.
	for (int i = 0; i < coordResources.size(); i++) {
	    CoordinatorResource coordinatorResource = (CoordinatorResource)coordResources.get(i);
	    if (coordinatorResource.getTMServer().equals(tmInfo)) {
		return coordinatorResource;
	    }
	}
	throw new TMException("the coordinator resource does not exist : " + tmInfo);
    }

    // Destroys this coordinator and removes it from TMServer.
    protected void innerDestroy() {
    	// Removes the TMServer entry keyed by ltid, disconnects the context and destroys the OTS
    	// coordinator object.
    	TMServer.removeCoordinator(ltid);
        
        TMServer.disconnectContext();

        // With both lists nulled, any later call that reads them throws NullPointerException, so
        // this must be the last use of the coordinator.
        this.coordResources = null;
        this.remotePrepared = null;

        this.coorImpl.destroy();
    }

    protected void innerFlush() throws TMException {
        if (logger.isLoggable(_3774_LEVEL)) {
    	    logger.logp(_3774_LEVEL, "Coordinator", "flush", 
                    _3774, gtid);
        }

        int len_remoteResources = this.coordResources.size();
        if (len_remoteResources == 0)
    	    return;

        this.fCollector.setTotalNum(len_remoteResources);

        // The first failed send is rethrown at once: later subordinates get no flush and the
        // collector's expected total is not lowered.
        for (int i = 0; i < len_remoteResources; i++) {	//send flush to all bottom
    		CoordinatorResource rsc = (CoordinatorResource)this.coordResources.elementAt(i);
    		if (logger.isLoggable(_3775_LEVEL)) {
    			logger.logp(_3775_LEVEL, "Coordinator", "flush", _3775,
                        new Object[] {rsc, gtid});
    		}
    		try {
                rsc.flush(ltid);
    		} catch (TMException ex) {
    			if (logger.isLoggable(_3776_LEVEL)) {
    				logger.logp(_3776_LEVEL, "Coordinator", "flush", _3776,
                            new Object[] {rsc, gtid}, ex);
                }
    			throw ex;
    		}
        }
    	// flush_subcoordinator runs only after every send succeeded and before the wait for
    	// answers.
    	flush_subcoordinator();
    	
    	//waiting for the flush responses
    	boolean result = false;
		try {
	        if (logger.isLoggable(_3777_LEVEL)) {
	            logger.logp(_3777_LEVEL, "Coordinator", "flush", _3777,
                        new Object[] {String.valueOf(this.prepareTO), gtid});
	        }
			// A timeout is rethrown as a TMException carrying the gtid, and a true result is also
			// turned into one. The method returns normally only when waiting returns false.
			result = this.fCollector.waiting(this.prepareTO);
		} catch (TMException ex) {
			throw new TMException(_3778, gtid.toString(), ex);
		}
		if (result) {
		        throw new TMException(_3779, gtid.toString());
		}
    }
    
    protected boolean isNoResource() {
    	// Reads remotePrepared, so it needs postPrepare to have run; it is true only when nothing
    	// prepared remotely and the base check also holds.
    	return (this.remotePrepared.size() == 0) && super.isNoResource();
    }
    
    /**
     * Returns the fixed value 2. setCommitStatus below returns 0, the same value for which
     * setGlobalDecision writes a commit record.
     */
    protected byte setReadOnlyStatus() {
        return 2;
    }

    protected byte setCommitStatus() {
        if (logger.isLoggable(_3674_LEVEL)) {
            logger.logp(_3674_LEVEL, "Coordinator", "prepare", 
                    _3674, new Object[] {"root", gtid});
    	}

        return 0;
    }
    
    /**
     * receive the prepare  response from one of subcoordinators
     */
    public void prepareResponse(TMInfo subCoord, byte response) {
        if (logger.isLoggable(_3679_LEVEL)) {
            logger.logp(_3679_LEVEL, "Coordinator", "prepareResponse", 
                    _3679, new Object[] {subCoord, TxStatus.getState(response)});
    	}
    	// pCollector keeps each subordinate's TMInfo with its vote, which is where getPreparedList
    	// and getLocalXAList get their entries.
    	pCollector.received(subCoord, response);
    }

    public void setExternalXid(Xid xid) {
        if (logger.isLoggable(_3790_LEVEL)) {
            logger.logp(_3790_LEVEL, "Coordinator", "setExternalXid", 
                    _3790, new Object[] {gtid, xid});
    	}

        // Replaces the Xid taken from the GTID. It affects only the steps that read externalXid
        // after this call: the one-phase check, the commit and incomplete records, and
        // preRollback.
        externalXid = xid;
    }

    public byte replayCompletion() {
        if (logger.isLoggable(_3695_LEVEL)) {
            logger.logp(_3695_LEVEL, "Coordinator", "replayCompletion",
                    _3695, new Object[] {gtid, TxStatus.getState(this.globalDecision)});
    	}
    
    	// Returns -1 while no decision has been set.
    	return this.globalDecision;
    }
    
    /**
     * @param done whether the subcoordinator finished the commit
     */
    public void commitResponse(boolean done) {
        // receive the commit response from the subcoordinator/resource
        if (logger.isLoggable(_3713_LEVEL))
            logger.logp(_3713_LEVEL, "Coordinator", "commitResponse", 
                    _3713, new Object[] {(done?"done" :"fail"), gtid});
        // Each call supplies one of the answers postCommit waits for after preCommit set the
        // total.
        cCollector.received(done);
    }
    
    /**
     * @param done the beforeCompletion result of the subcoordinator
     */
    public void beforeCompletionResponse(byte done) {
        if (logger.isLoggable(_3714_LEVEL))
            logger.logp(_3714_LEVEL, "Coordinator", "beforeCompletionResponse", 
                        _3714, new Object[] {TxStatus.getState(done), gtid});
        // Each call supplies one answer to bCollector, which postBeforeCompletion waits on.
        bCollector.received(done);
    }
    
    /**
     * called to notify the result of the local resource commit
     * @param commit commit or rollback
     */
    public void commitLocalXAResourceResponse(boolean commit) {
    	if (logger.isLoggable(_3746_LEVEL)) {
            logger.logp(_3746_LEVEL, "Coordinator", "commitLocalXAResourceResponse", 
                    _3746, new Object[] {(commit? "commit" : "rollback"), gtid});
    	}
        // Supplies the answer handleLocalResourceOptimization waits for after asking a subordinate
        // to commit its local resource.
        localXACollector.received(commit);
    }

    public int getNumResources() {
        // Subcoordinator itself is not included
        if (coordResources.size() != 0) {
            if (logger.isLoggable(_3747_LEVEL))
                logger.logp(_3747_LEVEL, "Coordinator", "getNumResources", 
                        _3747, gtid);
            // With any subordinate registered, the fixed value 2 is returned without counting;
            // otherwise it returns the number of local resources, which may be 0.
            return 2;
        }

        int size = localResources.size();
        if (logger.isLoggable(_3748_LEVEL))
            logger.logp(_3748_LEVEL, "Coordinator", "getNumResources", 
                    _3748, new Object[] {String.valueOf(size), gtid});
        
        return size;
    }

    public long getLTID() {
	if (logger.isLoggable(_3762_LEVEL))
	        logger.logp(_3762_LEVEL, "Coordinator", "getLTID", 
                    _3762, new Object[] {String.valueOf(this.ltid), gtid});
	    return ltid;
    }    

    public void flushResponse(byte response) {
	if (logger.isLoggable(_3788_LEVEL))
	        logger.logp(_3788_LEVEL, "Coordinator", "flushResponse", 
                    _3788, TxStatus.getState(response));
        // Supplies one of the answers innerFlush waits for; the byte is passed to fCollector
        // unchanged.
        this.fCollector.received(response);
    }
    
    public Xid getExternalXid() {
        if (logger.isLoggable(_3791_LEVEL)) {
            logger.logp(_3791_LEVEL, "Coordinator", "getExternalXid", 
                    _3791, this.externalXid);
    	}

        return this.externalXid;
    }

    
	public org.omg.CosTransactions.Coordinator getOTSCoordinator() {
		// Returns the CORBA coordinator held by coorImpl; createTransIdentity also places it in
		// the identity it builds.
		return coorImpl.object();
	}
    
	/**
	 * Builds the OTS transaction id by placing the global transaction id and then the branch
	 * qualifier in one array, with the qualifier's length stored beside it and no terminator.
	 * Example: an 8-byte global id and a 4-byte qualifier give a 12-byte tid with bqual_length 4.
	 */
	private TransIdentity createTransIdentity(Xid xid) {
		//Construct otid_t
		byte[] gtid = xid.getGlobalTransactionId();
		byte[] bqual = xid.getBranchQualifier();
		byte[] trid = new byte[gtid.length + bqual.length];
		System.arraycopy(gtid, 0, trid, 0, gtid.length);
		System.arraycopy(bqual, 0, trid, gtid.length, bqual.length);
		
		//Construct TransIdentity
		TransIdentity ti = new TransIdentity();
		ti.coord = getOTSCoordinator();
		ti.term = null;
		ti.otid = new otid_t(xid.getFormatId(), bqual.length, trid);
		
		return ti;
	}

    public byte getGlobalDecision() {
	    if (logger.isLoggable(_3757_LEVEL))
	        logger.logp(_3757_LEVEL, "Coordinator", "getGlobalDecision", 
                    _3757, new Object[] { gtid, TxStatus.getState(globalDecision)});
    	return globalDecision;
    }
    
    public void setGlobalDecision(byte decision) throws TMException {
    	if (logger.isLoggable(_3749_LEVEL))
            logger.logp(_3749_LEVEL, "Coordinator", "setGlobalDecision", 
                    _3749, new Object[] {"global ", gtid, TxStatus.getState(decision)});

        // The decision is stored before logging. If logCommit fails, getGlobalDecision and
        // replayCompletion already see the new value while the TMException reaches the caller and
        // no OTS timer is started.
        this.globalDecision = decision;

        // Only decision 0 writes a commit record and sets doesLogCommit.
        if (decision == 0) {
            try {
                if (logger.isLoggable(_3750_LEVEL))
                    logger.logp(_3750_LEVEL, "Coordinator", "setGlobalDecision",
                            _3750, gtid);
                logManager.logCommit(ltid, this.externalXid, otsResource);
                doesLogCommit = true;
            }
            catch (Throwable ex) {
                throw new TMException(_3752, ex);
            }
        }
        
        // A new timer is created each time this point is reached with an OTS resource set;
        // preCommit and preRollback cancel it.
        if (otsResource != null) {
            otsDecisionTimer = new OtsDecisionWaitingTimer();
            otsDecisionTimer.startOtsDecisionWaitingTimer(otsResource);
        }
    }

    /**
     * Must be set before setGlobalDecision for the commit record to include it and for the OTS
     * timer to start; postCommit also passes it to addIncompletedTX.
     */
    public void setOTSResource(ResourceImpl rsc) {
        otsResource = rsc;
    }
    
    public ResourceImpl getOTSResource() {
        return otsResource;
    }

	/**
	 * Adapts a CORBA OTS Resource by wrapping it in a JTAResource and a LocalResource with a fresh
	 * XID from createXID and the flag false. The result goes to the registerResource overload that
	 * accepts that type.
	 */
	public final void registerResource(Resource rs) {
		registerResource(new LocalResource(new JTAResource(rs), createXID(), false));
	}	
}
