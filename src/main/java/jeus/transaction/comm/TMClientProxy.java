/*
 * Static handlers that carry out a remote client's commit, rollback, XA prepare or XA commit for a
 * transaction on this server. Each one finds the RootCoordinator by ltid and substitutes a fixed
 * byte when it is missing. Otherwise it delegates to Terminator. The resulting byte always goes
 * back through remoteCommitResponse on the client's link, and failures are logged, never rethrown.
 */
package jeus.transaction.comm;

import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.Terminator;
import jeus.transaction.root.RootCoordinator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM0;

final class TMClientProxy
{
	private final static transient JeusLogger logger =
			(JeusLogger)JeusLogger.getLogger("jeus.transaction");

	/**
	 * A missing coordinator answers 1. TMException is caught apart from other Throwables only to
	 * log a different message; in both cases, if Terminator or the send throws, the client gets no
	 * response.
	 */
	public static void remoteCommit(long ltid, boolean isCommit, TMInfo socketID)
	{
		if(logger.isLoggable(JeusMessage_TM0._1401_LEVEL)) {
			logger.logp(JeusMessage_TM0._1401_LEVEL, "TMClientProxy", "remoteCommit", JeusMessage_TM0._1401, new Object[] {socketID, isCommit ? "commit" : "rollback", String.valueOf(ltid)});
		}

		try
		{
			RootCoordinator coord = TMServer.getRootCoordinator(ltid);
			byte response;
			
			if (coord == null)
			{
			    if(logger.isLoggable(JeusMessage_TM0._1402_LEVEL)) {
				logger.logp(JeusMessage_TM0._1402_LEVEL, "TMClientProxy", "remoteCommit", JeusMessage_TM0._1402);
				}
				response = (byte)1;
			}
			else
			{	
				if (isCommit) {
					response = Terminator.commit(coord);
				}
				else {
					response = Terminator.rollback(coord);
				}
			}
			TMServer.linkManager.getLink(socketID).remoteCommitResponse(ltid, response);
		}
		catch (TMException tms) {
		    if(logger.isLoggable(JeusMessage_TM0._1403_LEVEL)) {
			logger.logp(JeusMessage_TM0._1403_LEVEL, "TMClientProxy", "remoteCommit", JeusMessage_TM0._1403, socketID, tms);
			}
		}
		catch(Throwable t) {
		    if(logger.isLoggable(JeusMessage_TM0._1404_LEVEL)) {
			logger.logp(JeusMessage_TM0._1404_LEVEL, "TMClientProxy", "remoteCommit", JeusMessage_TM0._1404, new Object[] {isCommit ? "committing" : "rolling back", String.valueOf(ltid)}, t);
			}
		}
	}
	
	/**
	 * A missing coordinator answers 106 here, not the 1 used by the commit handlers; the reply
	 * still goes through remoteCommitResponse.
	 */
	public static void remoteXAPrepare(long ltid, TMInfo socketID)
	{
	    if(logger.isLoggable(JeusMessage_TM0._1405_LEVEL)) {
			logger.logp(JeusMessage_TM0._1405_LEVEL, "TMClientProxy", "remoteXAPrepare", JeusMessage_TM0._1405);
		}

		try {
			RootCoordinator coord = TMServer.getRootCoordinator(ltid);
			byte response;
			
			if (coord == null) {
				response = (byte)106;
			}
			else {
				response = Terminator.prepareForXA(coord);
			}
			
			TMServer.linkManager.getLink(socketID).remoteCommitResponse(ltid, response);
		}
		catch(Throwable t) {
		    if(logger.isLoggable(JeusMessage_TM0._1406_LEVEL)) {
				logger.logp(JeusMessage_TM0._1406_LEVEL, "TMClientProxy", "remoteXAPrepare", JeusMessage_TM0._1406, t);
			}
		}
	}
	
	/**
	 * The commit path uses commitForXA, while rollback uses the same Terminator.rollback as
	 * remoteCommit; a missing coordinator answers 1.
	 */
	public static void remoteXACommit(long ltid, boolean isCommit, TMInfo socketID)
	{
	    if(logger.isLoggable(JeusMessage_TM0._1407_LEVEL)) {
			logger.logp(JeusMessage_TM0._1407_LEVEL, "TMClientProxy", "remoteXACommit", JeusMessage_TM0._1407);
		}

		try {
			RootCoordinator coord = TMServer.getRootCoordinator(ltid);
			byte response;
			
			if (coord == null) {
				response = (byte)1;
			}
			else {
				if (isCommit) {
					response = Terminator.commitForXA(coord);
				}
				else {
					response = Terminator.rollback(coord);
				}
			}
			
			TMServer.linkManager.getLink(socketID).remoteCommitResponse(ltid, response);
        }
		catch(Throwable t) {
		    if(logger.isLoggable(JeusMessage_TM0._1408_LEVEL)) {
				logger.logp(JeusMessage_TM0._1408_LEVEL, "TMClientProxy", "remoteXACommit", JeusMessage_TM0._1408, t);
			}
		}
	}
}
