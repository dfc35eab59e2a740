/*
 * Carries out, on this server, the steps another server requests for one global transaction. Each
 * instance handler except writeReply finds the local SubCoordinator by GTID, drives it, turns the
 * outcome into a reply byte and sends that byte with the caller's ltid over the link for the
 * requesting TMInfo. The static methods send nothing over a link: commitSubCoordinator returns its
 * byte to its caller, while rollback, registered and requestFlushResponse act only locally.
 */
package jeus.transaction.comm;

import java.io.IOException;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.sub.SubCoordinator;
import jeus.util.logging.JeusLogger;
import static jeus.util.message.JeusMessage_TM0.*;

public final class RootCoordinatorProxy {
    private final transient static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.transaction");

    /**
     * Resolves a TMInfo to the link that carries every reply. Only the instance methods use it.
     */
    private final TMLinkManager manager;

    public RootCoordinatorProxy(TMLinkManager manager) {
        if (logger.isLoggable(_2801_LEVEL))
            logger.logp(_2801_LEVEL, "RootCoordinatorProxy", "<init>", _2801);
    	this.manager = manager;
    }

    public void beforeCompletion(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2802_LEVEL))
            logger.logp(_2802_LEVEL, "RootCoordinatorProxy", "beforeCompletion", _2802, tmServer.getGTID(ltid));
        // An unknown GTID gets the same reply, 1, as a rollback-only coordinator.
        Coordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;
        if (coord != null) {
            // isRollbackOnly is read only after beforeCompletion has run, so the reply reflects
            // anything that step changed.
            coord.beforeCompletion();
            if (coord.isRollbackOnly()) {
                response = 1;
            } else {
                response = 0;
            }
        } else {
            if (logger.isLoggable(_2803_LEVEL))
                logger.logp(_2803_LEVEL, "RootCoordinatorProxy", "beforeCompletion", _2803, gtid);
            response = 1;
        }

        if (logger.isLoggable(_2804_LEVEL))
            logger.logp(_2804_LEVEL, "RootCoordinatorProxy", "beforeCompletion", _2804, TxStatus.getState(response));
        try {
            // A failed send is only logged, and the coordinator is left as it is.
            manager.getLink(tmServer).beforeCompletionResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2805_LEVEL))
                logger.logp(_2805_LEVEL, "RootCoordinatorProxy", "beforeCompletion", _2805, tmServer, ex);
        }
    }

    public void prepare(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2806_LEVEL))
            logger.logp(_2806_LEVEL, "RootCoordinatorProxy", "prepare", _2806, tmServer.getGTID(ltid));
        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;
        if (coord != null) {
			// If disableActiveTO returns false, prepare is not called and the reply is 4, the same
			// as for an unknown GTID.
			if (!coord.disableActiveTO()) {
				if (logger.isLoggable(_2807_LEVEL))
					logger.logp(_2807_LEVEL, "RootCoordinatorProxy", "prepare", _2807, gtid);
					
				response = 4;
			} else {
				// Otherwise the reply is whatever prepare returns, and that byte also decides the
				// cleanup below.
				response = coord.prepare();
			}
        } else {
            if (logger.isLoggable(_2808_LEVEL))
                logger.logp(_2808_LEVEL, "RootCoordinatorProxy", "prepare", _2808, gtid);

            response = 4;
        }
        if (logger.isLoggable(_2809_LEVEL))
            logger.logp(_2809_LEVEL, "RootCoordinatorProxy", "prepare", _2809, TxStatus.getState(response));

        try {
            manager.getLink(tmServer).prepareResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2810_LEVEL))
                logger.logp(_2810_LEVEL, "RootCoordinatorProxy", "prepare", _2810, tmServer, ex);

            // the root could not be told, so work still pending here is rolled back
            if (response != 2 && response != 4) {
                // A null coord always carries reply 4, so this branch runs only when a coordinator
                // exists. Returning skips the cleanup for reply 2, which cannot apply here anyway.
                coord.rollback();
                coord.destroy();
                return;
            }
        }

		// Reply 2 gets local cleanup whether or not the send succeeded: incomplete subtransactions
		// are removed, afterCompletion(3) runs and the coordinator is destroyed.
		if (coord != null && response == 2) {
			if (logger.isLoggable(_2811_LEVEL))
				logger.logp(_2811_LEVEL, "RootCoordinatorProxy", "prepare", _2811);
				
			coord.removeIncompletedSubTx();
			coord.afterCompletion(3);
			coord.destroy();
		}
	}
    
    public void commit(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2817_LEVEL))
            logger.logp(_2817_LEVEL, "RootCoordinatorProxy", "commit", _2817, tmServer.getGTID(ltid));
        // The local work happens in commitSubCoordinator. Its byte reaches the root as a boolean
        // that is true only for 3.
        byte response = commitSubCoordinator(gtid);

        // Only coord.commit() can return -2, since every other branch yields 3 or 4. That byte
        // sends no reply at all.
        if (response != -2) {
            try {
                manager.getLink(tmServer).commitResponse(ltid, response == 3);
            } catch (Exception ex) {
                if (logger.isLoggable(_2822_LEVEL))
                    logger.logp(_2822_LEVEL, "RootCoordinatorProxy", "commit", _2822, tmServer, ex);
            }
        }
    }

    public static byte commitSubCoordinator(GTID gtid) {
    	byte response;
        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        if (coord != null) {
            // If disablePreparedTO(8) fails, the method reports 3 without committing or destroying
            // the coordinator.
            if (coord.disablePreparedTO(8)) {
                response = coord.commit();
                coord.destroy();
            } else {
                if (logger.isLoggable(_2818_LEVEL))
                    logger.logp(_2818_LEVEL, "RootCoordinatorProxy", "commit", _2818, gtid);

                response = 3;
            }
        } else {
            if (logger.isLoggable(_2820_LEVEL))
                logger.logp(_2820_LEVEL, "RootCoordinatorProxy", "commit", _2820, gtid);
            try {
                // With no live coordinator, the recovery path decides the byte: true gives 3,
                // while false or a TMException gives 4.
                if (TMServer.completeRecoveredSubCoordinator(gtid, true)) {
                    response = 3;
                }
                else
                    response = 4;
            } catch (TMException e) {
                e.printStackTrace();
                response = 4;
            }
        }

        if (logger.isLoggable(_2821_LEVEL))
            logger.logp(_2821_LEVEL, "RootCoordinatorProxy", "commit", _2821, TxStatus.getState(response));
        return response;
    }

    /**
     * Sends no reply, so the outcome never goes back over a link.
     */
    public static void rollback(GTID gtid) {
        if (logger.isLoggable(_2823_LEVEL))
            logger.logp(_2823_LEVEL, "RootCoordinatorProxy", "rollback", _2823, gtid);
        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        if (coord == null) {
            if (logger.isLoggable(_2824_LEVEL))
                logger.logp(_2824_LEVEL, "RootCoordinatorProxy", "rollback", _2824, gtid);
            try {
                // The boolean result is ignored here, unlike in commitSubCoordinator.
                TMServer.completeRecoveredSubCoordinator(gtid, false);
            } catch (TMException e) {
                e.printStackTrace();
            }
            return;
        }

        // Which timer gets disabled depends on whether prepare was already called. If disabling
        // fails, the method returns and the coordinator is neither rolled back nor destroyed.
        if (!coord.isPreparedCalled()) {
            if (!coord.disableActiveTO()) {
                if (logger.isLoggable(_2825_LEVEL))
                    logger.logp(_2825_LEVEL, "RootCoordinatorProxy", "rollback", _2825);

                return;
            }
        } else if (!coord.disablePreparedTO(9)) {
            if (logger.isLoggable(_2826_LEVEL))
                logger.logp(_2826_LEVEL, "RootCoordinatorProxy", "rollback", _2826, gtid);

            return;
        }

        // rollback comes before destroy, the same order used in prepare and commitLocalXAResource.
        coord.rollback();
        coord.destroy();
    }

    public void onePhaseCommit(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2827_LEVEL))
            logger.logp(_2827_LEVEL, "RootCoordinatorProxy", "onePhaseCommit", _2827, tmServer.getGTID(ltid));
        Coordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;

        // timeouted is true only when coord was null, so destroy is called only on a coordinator
        // that exists.
        boolean timeouted = false;
        if (coord != null) {
            response = coord.onePhaseCommit();
        } else {
            if (logger.isLoggable(_2828_LEVEL))
                logger.logp(_2828_LEVEL, "RootCoordinatorProxy", "onePhaseCommit", _2828, gtid);

            response = 4;
            timeouted = true;
        }

        if (logger.isLoggable(_2829_LEVEL))
            logger.logp(_2829_LEVEL, "RootCoordinatorProxy", "onePhaseCommit", _2829, TxStatus.getState(response));
        try {
            manager.getLink(tmServer)
                    .onePhaseCommitResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2830_LEVEL))
                logger.logp(_2830_LEVEL, "RootCoordinatorProxy", "onePhaseCommit", _2830, tmServer, ex);
        }

        // destroy runs after the reply has been sent or its failure logged, never before.
        if (!timeouted)
            coord.destroy();
    }

    /**
     * Passes the registration result to the local coordinator. An unknown GTID is logged and
     * ignored, and nothing is sent back.
     */
    public static void registered(GTID gtid, boolean isSuccessful) {
        if (logger.isLoggable(_2831_LEVEL))
            logger.logp(_2831_LEVEL, "RootCoordinatorProxy", "registered", _2831, gtid);

        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        if (coord == null) {
            if (logger.isLoggable(_2832_LEVEL))
                logger.logp(_2832_LEVEL, "RootCoordinatorProxy", "registered", _2832, gtid);
            return;
        }
        coord.registered(isSuccessful);
    }

    public void commitLocalXAResource(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2833_LEVEL))
            logger.logp(_2833_LEVEL, "RootCoordinatorProxy", "commitLocalXAResource", _2833, gtid);

        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;
        if (coord != null) {
            response = coord.commitLocalXAResource();
        } else {
            if (logger.isLoggable(_2834_LEVEL))
                logger.logp(_2834_LEVEL, "RootCoordinatorProxy", "commitLocalXAResource", _2834, gtid);

            // An unknown GTID replies 1, which the code below reports as not committed.
            response = 1;
        }

        if (logger.isLoggable(_2835_LEVEL))
            logger.logp(_2835_LEVEL, "RootCoordinatorProxy", "commitLocalXAResource", _2835, TxStatus.getState(response));

        try {
            // Only bytes 9 and 0 count as committed; 1 or any other value sends false.
            boolean isCommitted = response == 9 || response == 0;
            manager.getLink(tmServer).commitLocalXAResourceResponse(ltid, isCommitted);
        } catch (Exception ex) {
            if (logger.isLoggable(_2836_LEVEL))
                logger.logp(_2836_LEVEL, "RootCoordinatorProxy", "commitLocalXAResource", _2836, tmServer, ex);
        }

        // Cleanup happens after the send and depends on the byte: 1 rolls back and destroys, 9
        // only destroys, and 0 or any other value leaves the coordinator alive.
        if (coord != null) {
            if (response == 1) {
                coord.rollback();
                coord.destroy();
            } else if (response == 9) {
                coord.destroy();
            }
        }
    }

    public void flush(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2837_LEVEL))
            logger.logp(_2837_LEVEL, "RootCoordinatorProxy", "flush", _2837, gtid);
        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;
        // Catching Throwable turns any error from flush_subcoordinator, not only exceptions, into
        // reply 1 instead of letting it escape to the caller.
        try {
            if (coord != null) {
                coord.flush_subcoordinator();
                response = 0;
            } else {
                if (logger.isLoggable(_2838_LEVEL))
                    logger.logp(_2838_LEVEL, "RootCoordinatorProxy", "flush", _2838, gtid);

                response = 1;
            }
        } catch (Throwable t) {
            if (logger.isLoggable(_2839_LEVEL))
                logger.logp(_2839_LEVEL, "RootCoordinatorProxy", "flush", _2839, gtid);

            response = 1;
        }

        if (logger.isLoggable(_2840_LEVEL))
            logger.logp(_2840_LEVEL, "RootCoordinatorProxy", "flush", _2840, TxStatus.getState(response));

        try {
            // Sent in every case, including after a failed flush or an unknown GTID.
            manager.getLink(tmServer).flushResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2841_LEVEL))
                logger.logp(_2841_LEVEL, "RootCoordinatorProxy", "flush", _2841, tmServer, ex);
        }
	}
	
	/**
	 * Hands a flush-request reply byte to the local coordinator and sends nothing. An unknown GTID
	 * or any Throwable from the coordinator is only logged.
	 */
	public static void requestFlushResponse(GTID gtid, byte response) {
        if (logger.isLoggable(_2842_LEVEL))
            logger.logp(_2842_LEVEL, "RootCoordinatorProxy", "requestFlushResponse", _2842, 
        			new Object[] {gtid, TxStatus.getState(response)});

		SubCoordinator coord = TMServer.getSubCoordinator(gtid);
		try {
			if (coord != null) {
                coord.requestFlushResponse(response);
			} else {
                if (logger.isLoggable(_2843_LEVEL))
                    logger.logp(_2843_LEVEL, "RootCoordinatorProxy", "requestFlushResponse", _2843, gtid);
			}
        } catch (Throwable t) {
            if (logger.isLoggable(_2844_LEVEL))
                logger.logp(_2844_LEVEL, "RootCoordinatorProxy", "requestFlushResponse", _2844, t);
        }
	}

    /**
     * Only IOException is caught and logged. Any other exception from getLink or writeReply
     * propagates to the caller.
     */
    public void writeReply(TMInfo socketID, Object msg) {
        try {
            manager.getLink(socketID).writeReply(msg);
        } catch (IOException ex) {
            if (logger.isLoggable(_2841_LEVEL))
                logger.logp(_2841_LEVEL, "RootCoordinatorProxy", "flush", _2841, socketID, ex);
        }
	}
}
