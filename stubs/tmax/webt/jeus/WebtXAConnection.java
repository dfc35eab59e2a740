// Stand-in for the Tmax WebT client library's tmax.webt.jeus.WebtXAConnection (no registry serves it): a physical
// connection to a Tmax server with its XA resource. Each getConnection gives the application a new handle; closing
// the handle tells the listeners, closing this connection ends it.
package tmax.webt.jeus;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.xa.XAResource;

import tmax.webt.WebtConnection;

public class WebtXAConnection {
	private final WebtXADataSource source;
	private final int checkConnectTimeout;
	private final WebtXAResource xaResource;
	private final List listeners = new ArrayList();
	private volatile boolean closed;

	WebtXAConnection(WebtXADataSource source, int checkConnectTimeout) {
		this.source = source;
		this.checkConnectTimeout = checkConnectTimeout;
		this.xaResource = new WebtXAResource(source.getAddress(), source.getTxTimeout());
	}

	public XAResource getXAResource() {
		return xaResource;
	}

	public WebtConnection getConnection() {
		if (closed)
			throw new IllegalStateException("the WebT connection to " + source.getAddress() + " is closed");
		return new Handle();
	}

	public void addConnectionEventListener(WebtConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeConnectionEventListener(WebtConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Drops the replies of asynchronous calls not yet received. No call goes out through the
	 * stand-in, so none is ever pending.
	 */
	public void clearAcallQueue() {
	}

	public void close() {
		closed = true;
	}

	private void fireClosed() {
		WebtConnectionEventListener[] copy;
		synchronized (listeners) {
			copy = (WebtConnectionEventListener[]) listeners.toArray(new WebtConnectionEventListener[listeners.size()]);
		}
		for (int i = 0; i < copy.length; i++)
			copy[i].connectionClosed();
	}

	private class Handle extends WebtConnection {
		Handle() {
			super(source.getAddress(), checkConnectTimeout);
		}

		public boolean isClosed() {
			return super.isClosed() || closed;
		}

		/** A second close of the same handle does nothing. */
		public void close() {
			if (super.isClosed())
				return;
			super.close();
			fireClosed();
		}
	}
}
