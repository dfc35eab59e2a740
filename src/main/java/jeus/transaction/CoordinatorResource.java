package jeus.transaction;

import jeus.transaction.comm.TMLinkManager;

/**
 * Forwards each call for one branch to the remote TM. The link is looked up anew on every call and
 * passed the stored ltid.
 */
public class CoordinatorResource {
	private TMLinkManager manager;
	private TMInfo tmServer;
	private long ltid;
	
	public CoordinatorResource(TMLinkManager manager, TMInfo tmServer, long ltid) {
		this.manager = manager;
		this.tmServer = tmServer;
		this.ltid = ltid;
	}

	public TMInfo getTMServer() {
		return tmServer;
	}

	public void prepare() throws TMException {
		manager.getLink(tmServer).prepare(ltid);
	}

	public void commit() throws TMException {
		manager.getLink(tmServer).commit(ltid);
	}

	public void rollback(boolean forced) throws TMException {
		manager.getLink(tmServer).rollback(ltid, forced);
	}

	public void onePhaseCommit() throws TMException {
		manager.getLink(tmServer).onePhaseCommit(ltid);
	}

	public void registered() throws TMException {
		manager.getLink(tmServer).registered(ltid);
	}

	public void commitLocalXAResource() throws TMException {
		manager.getLink(tmServer).commitLocalXAResource(ltid);
	}

	public void beforeCompletion() throws TMException {
		manager.getLink(tmServer).beforeCompletion(ltid);
	}

	public void flush() throws TMException {
		manager.getLink(tmServer).flush(ltid);
	}
}
