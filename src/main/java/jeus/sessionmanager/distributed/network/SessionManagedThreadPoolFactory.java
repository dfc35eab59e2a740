/*
 * Supplies the thread pool for a transport: a reserved pool named "D-Session" sized by the
 * constructor argument when that is positive, otherwise the shared system pool.
 */
package jeus.sessionmanager.distributed.network;

import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.transport.jeus.JEUSTransportConfig;
import jeus.transport.jeus.TransportThreadPoolFactory;

public class SessionManagedThreadPoolFactory implements TransportThreadPoolFactory {
    private int reservedThreadPoolNum = 0;

    public SessionManagedThreadPoolFactory(int reservedThreadNum) {
        reservedThreadPoolNum = reservedThreadNum;
    }

    @Override
    public ManagedThreadPool createThreadPool(JEUSTransportConfig config) {
        // A count of zero or below, including the field's default, selects the system pool; the
        // config argument is not consulted in either case.
        if (reservedThreadPoolNum > 0) {
            return ManagedThreadPoolFactory.getReservedThreadPool("D-Session", reservedThreadPoolNum);
        } else {
            return ManagedThreadPoolFactory.getSystemThreadPool();
        }
    }
}
