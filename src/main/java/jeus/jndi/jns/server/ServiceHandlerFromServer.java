package jeus.jndi.jns.server;

import jeus.gms.JeusGMS;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.Message;
import jeus.net.SocketStream;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.Serializer;

/**
 * Applies the changes the other servers of the cluster send over GMS, and sends this server's
 * own notices to them.
 */
public class ServiceHandlerFromServer extends ServiceHandler {

    /**
     * Handles a server message (type 2) from another server.
     */
    public void handle(Message msg) throws Exception {
        applyReplica(msg);
    }

    /**
     * Asks a member of the cluster to drop the links of this server from its dynamic links, as
     * this server goes away.
     */
    public void handleDropDLR(String member) throws Exception {
        String url = DynamicLinkRef.getLocalJndiServerUrl();
        if (url == null)
            return;
        JeusGMS gms = JEUSGroupManagementService.getJeusClusterGMS();
        Message msg = new Message(Message.DROP_DLR, new Environment(), url, null);
        gms.sendMessage(JNSServer.JNS_SERVER_MSG_COMPONENT_NAME, member, new Serializer().serialize(msg));
    }

    /**
     * Pushes a binding into the caches of all clients but the given one.
     */
    public void replicateBindingToClientsExceptSource(String name, Object obj, Environment env, SocketStream source) {
        broadcastToClients(source, new Message(Message.REPLICATE, env, name, obj));
    }
}
