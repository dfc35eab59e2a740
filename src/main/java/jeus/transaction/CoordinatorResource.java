/*
 * Stands for a transaction branch held by another transaction manager. Each operation gets the
 * link to that TM from the TMLinkManager and forwards the call with the stored ltid, so callers
 * see only TMException.
 */
package jeus.transaction;

import jeus.net.ConnectorException;
import jeus.transaction.comm.TMLink;
import jeus.transaction.comm.TMLinkManager;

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
		// The link is fetched again on every call through link().
		link().prepare(ltid);
	}

	public void commit() throws TMException {
		link().commit(ltid);
	}

	public void rollback(boolean forced) throws TMException {
		link().rollback(ltid, forced);
	}

	public void onePhaseCommit() throws TMException {
		link().onePhaseCommit(ltid);
	}

	public void registered() throws TMException {
		link().registered(ltid);
	}

	public void commitLocalXAResource() throws TMException {
		link().commitLocalXAResource(ltid);
	}

	public void beforeCompletion() throws TMException {
		link().beforeCompletion(ltid);
	}

	public void flush() throws TMException {
		link().flush(ltid);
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
