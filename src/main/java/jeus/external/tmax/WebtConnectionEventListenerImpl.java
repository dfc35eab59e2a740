/*
 * Event listener tied to one pooled WebtXAConnection and its XAResource. A close returns both to
 * the pool through connectionClosed, and an error reports them through connectionErrorOccurred
 * only after a live check of the connection fails.
 */
package jeus.external.tmax;

import javax.transaction.xa.XAResource;

import tmax.webt.WebtConnection;
import tmax.webt.WebtException;
import tmax.webt.jeus.WebtConnectionEventListener;
import tmax.webt.jeus.WebtXAConnection;
import tmax.webt.util.WebtProperties;

public class WebtConnectionEventListenerImpl
    implements WebtConnectionEventListener {
    private WebtDataSourceImpl pool;
    private WebtXAConnection xaCon;
    private XAResource rsc;
    /**
     * Copied from WebtProperties when the listener is built, so existing listeners keep the value
     * they started with.
     */
    private boolean enableForcedServiceBackup = WebtProperties.ENABLE_FORCED_SERVICE_BACKUP;

    public WebtConnectionEventListenerImpl(WebtDataSourceImpl pool, WebtXAConnection xaCon, XAResource rsc) {
        this.pool = pool;
        this.xaCon = xaCon;
        this.rsc = rsc;
    }

    public void connectionClosed() {
        xaCon.removeConnectionEventListener(this);
        pool.connectionClosed(xaCon, rsc);
    }

    public void connectionErrorOccurred(WebtException exception) {
        // With forced backup enabled, every error is checked; otherwise only TP error codes 12, 13
        // and 28 are checked, and other errors leave the connection in use.
        if (enableForcedServiceBackup) {
            WebtConnection con = xaCon.getConnection();
            // The pool is told only when checkConnection fails within the connection's own check
            // timeout.
            if (!con.checkConnection(con.getCheckConnectTimeout()))
                pool.connectionErrorOccurred(xaCon, rsc);
        } else {
            if (exception.getTPError() == 12 ||
                exception.getTPError() == 13 ||
                exception.getTPError() == 28) {
                WebtConnection con = xaCon.getConnection();
                if (!con.checkConnection(con.getCheckConnectTimeout()))
                    pool.connectionErrorOccurred(xaCon, rsc);
            }
        }
    }
}
