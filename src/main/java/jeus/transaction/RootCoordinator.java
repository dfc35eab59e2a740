package jeus.transaction;

import jeus.transaction.comm.TMLinkManager;

/**
 * This class contains information concerned with the
 * remote coordinator.
 */
public final class RootCoordinator {
	/** LinkManager object */
	private TMLinkManager manager;

	/** Other TM's identification information */
	private TMInfo tmServer;

	/** Transaction identifier */
	private long ltid;

	/**
	 * Starts at -1; nothing in this class changes it.
	 */
	private byte replayed = -1;

	/**
	 * Constructs RootCoordinator object.
	 *
	 * @param tmServer other TM's identification information
	 * @param ltid transaction identifier
	 * @param manager LinkManager object
	 */
	public RootCoordinator(TMInfo tmServer, long ltid, TMLinkManager manager) {
		this.tmServer = tmServer;
		this.ltid = ltid;
		this.manager = manager;
	}

	/**
	 * Each call fetches the link for the remote TM from the manager and sends the request for
	 * ltid; replayCompletion also sends that TM's time. Link failures surface as TMException.
	 */
	public void replayCompletion() throws TMException {
		manager.getLink(tmServer).replayCompletion(ltid, tmServer.getTime());
	}

	public void registerResource() throws TMException {
		manager.getLink(tmServer).registerResource(ltid);
	}

	public TMInfo getTMInfo() {
		return tmServer;
	}

	public void requestFlush() throws TMException {
		manager.getLink(tmServer).requestFlush(ltid);
	}
}
