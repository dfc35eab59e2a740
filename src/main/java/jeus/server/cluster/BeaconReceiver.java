/*
 * Owns the beacon endpoint on the local node's Beacon port and the shared map of NodeEntry objects
 * keyed by virtual ID. export stores the map, then creates and exports the endpoint once.
 * NodeEntry.establishConnection reaches peers through connect, and each incoming socket is handed
 * to a NodeServerEntry built by createConnectionListener. getNodeEntry resolves or registers the
 * entry for a connecting peer. unexport closes the endpoint, so a later export creates a new one.
 */
package jeus.server.cluster;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.logging.Level;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.message.JeusMessage_Manager1;
import jeus.util.properties.JeusNodeClusterProperties;

public class BeaconReceiver implements ConnectionListenerFactory
{
    private JeusServer server;
    private Map nodeEntryList;
    private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.clustering");
    private Endpoint endpoint;


    public BeaconReceiver(JeusServer server) {
        this.server = server;
    }

    public void export(Map primarys) throws JeusServerException {
        try {
            // The map is replaced on every call, even when the endpoint already exists.
            this.nodeEntryList = primarys;
            synchronized (this) {
                if (endpoint == null) {
                    endpoint = new Endpoint(
                        "BeaconHandler", JeusIOComponentCreator.DEFAULT_CREATOR,
                        JeusServer.clusterInfo.getLocalNode(JeusPort.Beacon, "BeaconHandler"),
                        this);
                    endpoint.setConnectTimeout(JeusNodeClusterProperties.CLUSTER_CONNECT_TIMEOUT);
                    try {
                        endpoint.export();
                        if (logger.isLoggable(Level.INFO))
                            logger.log(Level.INFO, "BeaconReceive exported");
                    } catch (IOException ex) {
                        // Wrapping the IOException lets the outer catch turn every failure,
                        // checked or not, into a JeusServerException that names the Beacon port.
                        throw new JeusRuntimeException(ex);
                    }
                }
            }
            synchronized (this) {
                notifyAll();
            }
        } catch (Throwable ex) {
            throw new JeusServerException(
                JeusMessage_Manager._352, 
                Integer.toString(JeusPort.Beacon), ex);
        }
    }

    public synchronized void unexport() throws IOException {
        synchronized (this) {
            if (endpoint != null) {
                endpoint.unexport();
                endpoint = null;
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "BeaconReceive unexported");
                }
            }
        }
        notifyAll();
    }

    public NodeEntry getNodeEntry(SocketID socketInfo) {
        // Keys by the virtual host name of host:basePort; for example, host a with base port 9736
        // is looked up as a:9736 through VirtualDNS. An unknown peer gets a new non-backup entry,
        // which is stored so later calls return the same object.
        String virtualID = VirtualDNS.getVirtualHostName(
            socketInfo.getHost() + ":" + socketInfo.getBasePort());
        // Lookup and insertion happen under the map's own lock, so two concurrent calls here
        // cannot create two entries for one peer.
        synchronized (nodeEntryList) {
            NodeEntry node = (NodeEntry) nodeEntryList.get(virtualID);

            if (node != null) {
                return node;
            } else {
                if (logger.isLoggable(JeusMessage_Manager1._414_LEVEL)) {
                    logger.log(JeusMessage_Manager1._414_LEVEL, JeusMessage_Manager1._414, virtualID);
                }

                node = new NodeEntry(
                    virtualID, server.getServerName(), server, false);
                nodeEntryList.put(virtualID, node);
                return node;
            }
        }
    }

    public ConnectionListener createConnectionListener(
        Socket socket, SocketID nodeInfo) {
        if (logger.isLoggable(JeusMessage_Manager1._412_LEVEL)) {
            logger.log(JeusMessage_Manager1._412_LEVEL, JeusMessage_Manager1._412, socket);
        }
        try {
            return new NodeServerEntry(socket, this);
        } catch (IOException e) {
            throw new JeusRuntimeException(e);
        }
    }

    public SocketStream connect(NodeEntry node) throws ConnectorException {
        // Needs export to have run first; after unexport the endpoint is null.
        return endpoint.getSocketStream(node, 1, null, 0, 0);
    }
}
