/*
 * Keeps managed connections grouped by connection request info in a fixed-size hash table whose
 * buckets each have their own lock, so callers for different keys seldom contend. put and get move
 * connections into and out of a per-key pool of idle connections, and getMatchingConnection lets
 * the factory pick one from that pool. waitForGet blocks for an idle one, or destroys an idle
 * connection of another key when the key has no pool. A shared count, size, is changed under its
 * own lock and read without one.
 */
package jeus.connector;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

public class PoolTable {
	/**
	 * Link in a bucket's chain; hash caches the key's hashCode so lookups call equals only when
	 * the hashes match.
	 */
	public static class Element {
		public Element	next;
		public ConnectionRequestInfo	key;
		public ManagedConnectionPool	pool;
		public int	hash;

		public Element(Element n, ConnectionRequestInfo	i, ManagedConnectionPool	p, int h) {
			next = n;
			key = i;
			pool = p;
			hash = h;
		}
	}
	
	private int degree;
	private Element[] lists;
	private Object[] syncs;
	private int max;
	private volatile int size=0;
	private final Object sizeSync = new Object();
	private long waitingTime;
	private ManagedConnectionFactory factory;

	public PoolTable(int numMax, long waitingTime, ManagedConnectionFactory factory) {
		max = numMax;
		this.waitingTime = waitingTime;
		this.factory = factory;
		// One bucket per five allowed connections, plus one so there is always a bucket: numMax 12
		// gives (12 - 2) / 5 + 1 = 3 buckets, and numMax 0 gives 1.
		degree = ((max - (max % 5)) / 5) + 1;
		lists = new Element[degree];
		syncs = new Object[degree];
		for(int i=0; i<degree; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}

	/**
	 * Only a null connection grows the shared count; it still creates the key's pool if missing
	 * but adds nothing to it, while a non-null connection joins the key's idle list.
	 */
	public void put(ConnectionRequestInfo key, ManagedConnection con) {
		if(con == null) { addSize(1); }
		
		int hash = key.hashCode();
		// Masking the sign bit keeps the index non-negative even for a negative hashCode, so it
		// always falls in 0 to degree - 1.
		int index = (hash & (0x7FFFFFFF)) % degree;
		synchronized(syncs[index]) {
			for(Element curr = lists[index]; curr != null; curr = curr.next) {
				if(hash == curr.hash && key.equals(curr.key)) {
					curr.pool.add(con);
					return;
				}
			}

			// same key not found
			ManagedConnectionPool mcp = new ManagedConnectionPool(waitingTime);
			mcp.add(con);
			Element e = new Element(lists[index], key, mcp, hash);
			lists[index] = e;
		}
	}

	public ManagedConnection get(ConnectionRequestInfo key, ManagedConnection con) {
		int hash = key.hashCode();
		int index = (hash & (0x7FFFFFFF)) % degree;
		synchronized(syncs[index]) {
			for(Element curr = lists[index]; curr != null; curr = curr.next)
				if(hash == curr.hash && key.equals(curr.key)) {
					return curr.pool.get(con);
				}
			// same key not found
			return null;
		}
	}

	public void remove(ConnectionRequestInfo key, ManagedConnection con) {
		// The count drops even when the key or connection is not found in the table.
		addSize(-1);
		int hash = key.hashCode();
		int index = (hash & (0x7FFFFFFF)) % degree;
		synchronized(syncs[index]) {
			for(Element curr = lists[index]; curr != null; curr = curr.next)
				if(hash == curr.hash && key.equals(curr.key)) {
					curr.pool.remove(con);
				}
		}
	}
	
	public ManagedConnection
		getMatchingConnection(ConnectionRequestInfo key, Subject sub) throws ResourceException {
		int hash = key.hashCode();
		int index = (hash & (0x7FFFFFFF)) % degree;
		synchronized(syncs[index]) {
			for(Element curr = lists[index]; curr != null; curr = curr.next)
				if(hash == curr.hash && key.equals(curr.key)) {
					// The factory sees a copy of the idle set taken under the pool lock; the
					// chosen connection is then removed from the idle list.
					ManagedConnection manCon = factory.matchManagedConnections(curr.pool.getSet(), sub, key);
					if(manCon != null) {
						curr.pool.get(manCon);
					}
					return manCon;
				}
			// same key not found
			return null;
		}
	}
	
	public ManagedConnection waitForGet(ConnectionRequestInfo key) throws ConnectorManagerException {
		int hash = key.hashCode();
		int index = (hash & (0x7FFFFFFF)) % degree;
		ManagedConnectionPool mcp = null;
		synchronized(syncs[index]) {
			for(Element curr = lists[index]; curr != null; curr = curr.next)
				if(hash == curr.hash && key.equals(curr.key)) {
					mcp = curr.pool;
				}
		}

		// Waiting happens after the bucket lock is released, so put on the same bucket can still
		// add a connection and wake this waiter.
		if (mcp != null)
			return mcp.waitForGet();

		// With no pool for the key, one idle connection of any key is destroyed and null is
		// returned with the count one lower; with nothing idle anywhere, it fails with 14045.
		for(int i=0; i<degree; i++) {
			synchronized(syncs[i]) {
				for(Element curr = lists[i]; curr != null; curr = curr.next) {
					if(curr.pool.destroyAny()) {
						addSize(-1);
						return null;
					}
				}
			}
		}
		throw new ConnectorManagerException(14045);
    }

	public void destroy() {
		for(int i=0; i<degree; i++) {
			synchronized(syncs[i]) {
				for(Element curr = lists[i]; curr != null; curr = curr.next) {
					curr.pool.destroy();
				}
			}
		}
		for(int i=0; i<degree; i++) {
			lists[i] = null;
			syncs[i] = null;
		}
	}

	public void shrink() {
		for(int i=0; i<degree; i++) {
			Element prev = null;
			synchronized(syncs[i]) {
				for(Element curr = lists[i]; curr != null; curr = curr.next) {
					// Every idle connection in the pool is destroyed and subtracted from the
					// count; pools left empty are unlinked, and prev advances only past pools that
					// stay.
					int deleted = curr.pool.shrink();
					addSize(-deleted);
					if(curr.pool.size() == 0) {
						// unlink the empty pool from this bucket
						if(prev != null) {
							prev.next = curr.next;
						}
						else {
							lists[i] = curr.next;
						}
					}
					else {
						prev = curr;
					}
				}
			}
		}
	}
	
	public int size() {
		return size;
	}

	private void addSize(int delta) {
		synchronized(sizeSync) {
			size += delta;
		}
	}
	
    /**
     * Buckets are locked one at a time, so the total is not taken at a single instant.
     */
    public int  getNumIdleConnections() {
	int numIdleConnections = 0;
	for(int i=0; i<degree; i++) {
	    synchronized(syncs[i]) {
		for(Element curr = lists[i]; curr != null; curr = curr.next) {
		    numIdleConnections += curr.pool.getNumIdleConnections();
		} // for
	    } // synchronized
	} // for
	return numIdleConnections;
    }

	/**
	 * The idle managed connections of one request key. A connection in use is not held here: get
	 * takes one out, add brings it back (null only makes sure the pool exists), and waitForGet
	 * waits up to the waiting time for one to come back. The connector's ManagedConnectionPool is
	 * another class; this one serves the table alone.
	 */
	static class ManagedConnectionPool {
		private final LinkedList idle = new LinkedList();
		private final long waitingTime;

		ManagedConnectionPool(long waitingTime) {
			this.waitingTime = waitingTime;
		}

		synchronized void add(ManagedConnection con) {
			if (con == null)
				return;
			idle.addLast(con);
			// Wakes one thread blocked in waitForGet on this pool.
			notify();
		}

		/**
		 * With null, any idle connection; otherwise that connection when it is idle.
		 */
		synchronized ManagedConnection get(ManagedConnection con) {
			if (con == null)
				return idle.isEmpty() ? null : (ManagedConnection) idle.removeFirst();
			// Removes the given connection only if it is idle, comparing with equals.
			return idle.remove(con) ? con : null;
		}

		synchronized void remove(ManagedConnection con) {
			idle.remove(con);
		}

		synchronized Set getSet() {
			return new HashSet(idle);
		}

		synchronized ManagedConnection waitForGet() throws ConnectorManagerException {
			// A fixed deadline means a wakeup with no connection waits only the time left: with
			// waitingTime 5000 and a wakeup after 2000, the next wait is 3000. A waitingTime of
			// zero or less fails at once on an empty pool, so wait(0), which has no limit, is
			// never reached.
			long end = System.currentTimeMillis() + waitingTime;
			while (idle.isEmpty()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new ConnectorManagerException(14045);
				try {
					wait(left);
				} catch (InterruptedException e) {
					throw new ConnectorManagerException(14045, e);
				}
			}
			return (ManagedConnection) idle.removeFirst();
		}

		/**
		 * Destroys one idle connection to free a place in the table; false when none is idle.
		 */
		synchronized boolean destroyAny() {
			if (idle.isEmpty())
				return false;
			destroy((ManagedConnection) idle.removeFirst());
			return true;
		}

		/**
		 * Destroys every idle connection and returns how many.
		 */
		synchronized int shrink() {
			int n = idle.size();
			while (!idle.isEmpty())
				destroy((ManagedConnection) idle.removeFirst());
			return n;
		}

		synchronized int size() {
			return idle.size();
		}

		int getNumIdleConnections() {
			return size();
		}

		void destroy() {
			shrink();
		}

		private static void destroy(ManagedConnection con) {
			// Failures while destroying are ignored so shrink and destroyAny keep going through
			// the list.
			try {
				con.destroy();
			} catch (Exception ignored) {
			}
		}
	}
}
