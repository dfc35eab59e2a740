/*
 * Connection to one remote member. The container's descriptor decides between the selectable and
 * the threaded connection handler, and the chosen handler's transceiver is exposed directly.
 * destroy delegates to that handler.
 */
package jeus.servlet.session.p2p;

final class SCRemoteConnection implements SCConstants {
    private SCRemoteContainer container;
    private SCAddress remoteId;
    final ConnectionHandler connection;
    final SCTransceiver transceiver;

    SCRemoteConnection(SCRemoteContainer container, SCAddress remoteId) {
        this.container = container;
        this.remoteId = remoteId;
        boolean nio = container.desc.isUseNio();
        if (nio)
            connection = new SelectableConnectionHandler(container, remoteId);
        else
            connection = new ThreadedConnectionHandler(container, remoteId);
        this.transceiver = connection.transceiver;
    }

    void destroy() {
        connection.destroy();
    }

    public String toString() {
        return "SCRemoteConnection" + connection.toString();
    }
}
