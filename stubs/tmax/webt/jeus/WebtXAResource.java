// Stand-in for the XA resource of the Tmax WebT client library (no registry serves it): keeps the transaction branches
// of a Tmax server in this JVM, shared by every connection to the same server address.
package tmax.webt.jeus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * end moves a branch from ACTIVE to IDLE, or to ROLLBACK_ONLY on TMFAIL, and prepare moves it from
 * IDLE to PREPARED. A branch leaves the map on commit, rollback, forget or a failed prepare. Calls
 * out of order throw XAER_PROTO, and an unknown xid throws XAER_NOTA. Xids are keyed by format id
 * and hex bytes, so distinct Xid objects with equal values find the same branch. recover ignores
 * its flag and lists the prepared branches.
 */
class WebtXAResource implements XAResource {
	private static final int ACTIVE = 0, IDLE = 1, ROLLBACK_ONLY = 2, PREPARED = 3;
	/** Branches by server address, then by xid. */
	private static final Map servers = new HashMap();

	private final String address;
	private final Map branches;
	private int timeout;

	WebtXAResource(String address, int timeout) {
		this.address = address;
		this.timeout = timeout;
		synchronized (servers) {
			Map m = (Map) servers.get(address);
			if (m == null)
				servers.put(address, m = new HashMap());
			branches = m;
		}
	}

	private static String key(Xid xid) {
		StringBuffer b = new StringBuffer().append(xid.getFormatId()).append(':');
		byte[] g = xid.getGlobalTransactionId(), q = xid.getBranchQualifier();
		for (int i = 0; i < g.length; i++)
			b.append(Integer.toHexString(g[i] & 0xff)).append('.');
		b.append(':');
		for (int i = 0; i < q.length; i++)
			b.append(Integer.toHexString(q[i] & 0xff)).append('.');
		return b.toString();
	}

	private static class Branch {
		final Xid xid;
		int state = ACTIVE;

		Branch(Xid xid) {
			this.xid = xid;
		}
	}

	private Branch branch(Xid xid) throws XAException {
		Branch b = (Branch) branches.get(key(xid));
		if (b == null)
			throw new XAException(XAException.XAER_NOTA);
		return b;
	}

	public void start(Xid xid, int flags) throws XAException {
		synchronized (branches) {
			if (flags == TMJOIN || flags == TMRESUME) {
				Branch b = branch(xid);
				if (b.state != IDLE)
					throw new XAException(XAException.XAER_PROTO);
				b.state = ACTIVE;
			} else {
				if (branches.containsKey(key(xid)))
					throw new XAException(XAException.XAER_DUPID);
				branches.put(key(xid), new Branch(xid));
			}
		}
	}

	public void end(Xid xid, int flags) throws XAException {
		synchronized (branches) {
			Branch b = branch(xid);
			b.state = flags == TMFAIL ? ROLLBACK_ONLY : IDLE;
		}
	}

	public int prepare(Xid xid) throws XAException {
		synchronized (branches) {
			Branch b = branch(xid);
			if (b.state == ROLLBACK_ONLY) {
				branches.remove(key(xid));
				throw new XAException(XAException.XA_RBROLLBACK);
			}
			if (b.state != IDLE)
				throw new XAException(XAException.XAER_PROTO);
			b.state = PREPARED;
			return XA_OK;
		}
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		synchronized (branches) {
			Branch b = branch(xid);
			if (onePhase ? b.state == PREPARED || b.state == ACTIVE : b.state != PREPARED)
				throw new XAException(XAException.XAER_PROTO);
			branches.remove(key(xid));
			if (onePhase && b.state == ROLLBACK_ONLY)
				throw new XAException(XAException.XA_RBROLLBACK);
		}
	}

	public void rollback(Xid xid) throws XAException {
		synchronized (branches) {
			branch(xid);
			branches.remove(key(xid));
		}
	}

	public void forget(Xid xid) throws XAException {
		synchronized (branches) {
			branch(xid);
			branches.remove(key(xid));
		}
	}

	/** The prepared branches of the server. */
	public Xid[] recover(int flag) throws XAException {
		List list = new ArrayList();
		synchronized (branches) {
			for (Iterator it = branches.values().iterator(); it.hasNext();) {
				Branch b = (Branch) it.next();
				if (b.state == PREPARED)
					list.add(b.xid);
			}
		}
		return (Xid[]) list.toArray(new Xid[list.size()]);
	}

	public boolean isSameRM(XAResource other) throws XAException {
		return other instanceof WebtXAResource && ((WebtXAResource) other).address.equals(address);
	}

	public int getTransactionTimeout() throws XAException {
		return timeout;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		timeout = seconds;
		return true;
	}
}
