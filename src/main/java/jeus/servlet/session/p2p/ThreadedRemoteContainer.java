/*
 * Remote container for blocking connections; its teardown only destroys connections, since each
 * connection's reader thread stops when its state is destroyed and there is no shared selector or
 * pool.
 */
package jeus.servlet.session.p2p;

import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;

/**
 Threaded 방식의 RemoteContainer 구현이다.
 */
public class ThreadedRemoteContainer extends SCRemoteContainer {
    /** Simple Constructor */
    public ThreadedRemoteContainer(SCSessionContainer lc, P2PSessionServerDescriptor desc) {
        super(lc, desc);
    }

    protected void destroySub() {
        destroyConnections();
    }
}
