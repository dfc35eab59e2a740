package jeus.transaction.client;

import jeus.transaction.TMServer;
import jeus.transaction.Terminator;
import jeus.transaction.comm.TMLink;
import jeus.transaction.root.RootCoordinator;
import jeus.util.Logger;

/**
 * This class implements remote transaction control's model.     
 * 
 */
public class TMClientProxy {

	/**
	 * This class implements remote transaction completion control's model.
	 * 
	 * @param ltid the unique transaction identifier
	 * @param isCommit true if it is a commit
	 * @param link the communication manager of TMServer
	 */
	public static void remoteCommit(long ltid, boolean isCommit, TMLink link) {
		// Always answers on the link with one byte: 1 if no coordinator is known for ltid, the
		// commit result for a commit, and 0 after a rollback. If anything throws, it is only
		// logged, and no reply follows.
		try {
			byte response = (byte) 0;
			RootCoordinator coord = TMServer.getRootCoordinator(ltid);

			if (coord == null) {
				response = 1;
			} else if (isCommit) {
				response = Terminator.commit(coord);
			} else {
				Terminator.rollback(coord);
			}

			link.remoteResponse(ltid, response);
		} catch (Throwable t) {
			Logger.log(6165, Long.toString(ltid), t, 3);
		}
	}

	/**
	 * This class implements remote transaction prepare control's model
	 * for an XA transaction.
	 * 
	 * @param ltid the unique transaction identifier
	 * @param link the communication manager of TMServer
	 */
	public static void remoteXAPrepare(long ltid, TMLink link) {
		// Same pattern for the XA prepare step, but an unknown ltid is answered with 106.
		try {
			byte response = (byte) 0;
			RootCoordinator coord = TMServer.getRootCoordinator(ltid);

			if (coord == null) {
				response = 106;
			} else {
				response =
					Terminator.prepareForXA(coord);
			}

			link.remoteResponse(ltid, response);
		} catch (Throwable t) {
			Logger.log(6165, Long.toString(ltid), t, 3);
		}
	}

	/**
	 * This class implements remote transaction completion control's model
	 * for an XA transaction.
	 * 
	 * @param ltid the unique transaction identifier
	 * @param isCommit true if it is a commit
	 * @param link the communication manager of TMServer
	 */
	public static void remoteXACommit(long ltid, boolean isCommit, TMLink link) {
		// XA counterpart of remoteCommit: the same replies, but a commit goes through commitForXA.
		try {
			byte response = (byte) 0;
			RootCoordinator coord = TMServer.getRootCoordinator(ltid);

			if (coord == null) {
				response = 1;
			} else if (isCommit) {
				response =
					Terminator.commitForXA(coord);
			} else {
				Terminator.rollback(coord);
			}

			link.remoteResponse(ltid, response);
		} catch (Throwable t) {
			Logger.log(6165, Long.toString(ltid), t, 3);
		}
	}
}
