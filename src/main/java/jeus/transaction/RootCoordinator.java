package jeus.transaction;

import jeus.net.ConnectorException;
import jeus.transaction.comm.TMLink;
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
		link().replayCompletion(ltid, tmServer.getTime());
	}

	public void registerResource() throws TMException {
		link().registerResource(ltid);
	}

	public TMInfo getTMInfo() {
		return tmServer;
	}

	public void requestFlush() throws TMException {
		link().requestFlush(ltid);
	}

	/** The link to the other TM; a connection failure is reported as a TMException. */
	private TMLink link() throws TMException {
		try {
			return manager.getLink(tmServer);
		} catch (ConnectorException e) {
			throw new TMException(e);
		}
	}
}
