/*
 * Listener attached to one WebtXAConnection. When the connection closes, it detaches itself and
 * passes the connection and its XAResource to the pool's disposableConnectionClosed; connection
 * errors are ignored.
 */
package jeus.external.tmax;

import javax.transaction.xa.XAResource;

import tmax.webt.WebtException;
import tmax.webt.jeus.WebtConnectionEventListener;
import tmax.webt.jeus.WebtXAConnection;

public class DisposableConnectionEventListenerImpl
    implements WebtConnectionEventListener {
    private WebtDataSourceImpl pool;
    private WebtXAConnection xaCon;
    private XAResource rsc;

    public DisposableConnectionEventListenerImpl(WebtDataSourceImpl pool, WebtXAConnection xaCon, XAResource rsc) {
        this.pool = pool;
        this.xaCon = xaCon;
        this.rsc = rsc;
    }

    public void connectionClosed() {
        // Removing itself first means later events on this connection no longer reach this
        // listener.
        xaCon.removeConnectionEventListener(this);
        pool.disposableConnectionClosed(xaCon, rsc);
    }

    public void connectionErrorOccurred(WebtException exception) { }
}
