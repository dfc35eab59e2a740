package jeus.jndi.jns.server;

import java.util.List;

import javax.naming.ContextNotEmptyException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;

import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.Message;
import jeus.net.SocketStream;

/**
 * Carries out the naming requests of clients on the {@link DirService} of this server, and hands
 * the changes on: to the other servers of the cluster (replication) and to the clients, whose
 * caches drop the names that changed.
 */
public class ServiceHandler implements Runnable {
    /** Code of the server message that copies an attribute modification to the other servers. */
    static final int MODIFY_ATTRIBUTES_REPLICA = 307;

    /** A request that came over a connection of the socket protocol (see Receiver), or null. */
    private JNSRequest request;

    public ServiceHandler() {
    }

    public ServiceHandler(JNSRequest request) {
        this.request = request;
    }

    /**
     * Serves the request given at construction and replies on the connection it came on: a client
     * request gets its result, a server request (a replica) is applied and acknowledged.
     */
    public void run() {
        Message req = request.getMessage();
        Message res;
        if (req.getType() == Message.SERVER) {
            try {
                applyReplica(req);
                res = new Message(req.getMsgID(), Message.OK, null, null, null);
            } catch (Exception e) {
                res = new Message(req.getMsgID(), Message.FAIL, null, e, null);
            }
        } else {
            res = processRequest(req, null);
        }
        try {
            MessageSender.sendMessage(request.getSocketStream(), res);
        } catch (java.io.IOException e) {
            // the connection is gone; its Receiver removes it
        }
    }

    protected DirService getDirService() {
        return DirService.getDirService();
    }

    /**
     * @param req    a request (type 1 message)
     * @param source the connection of the client that sent it, null for a client in this process
     * @return the reply: code 401 with the result as first item, or 402 with the exception
     */
    public Message processRequest(Message req, SocketStream source) {
        Message res;
        try {
            res = process(req, source);
        } catch (Exception e) {
            res = new Message(req.getMsgID(), Message.FAIL, null, e, null);
        }
        return res;
    }

    private Message process(Message req, SocketStream source) throws Exception {
        DirService dir = getDirService();
        Environment env = req.getEnvironment() == null ? new Environment() : req.getEnvironment();
        String name = (String) req.get(JNSConstants.FIRST);
        Object result = null;
        Environment resultEnv = null;

        switch (req.getCode()) {
            case Message.BIND:
            case Message.REBIND: {
                Object obj = req.get(JNSConstants.SECOND);
                Attributes attrs = (Attributes) req.get(JNSConstants.ATTRS);
                env.setDirectBind(true);
                String linkName = env.getCluster() ? linkName(name) : null;
                if (linkName != null) {
                    dir.bindClusterLink(linkName, obj, env, attrs);
                    replicate(Message.REPLICATE, env, linkName, obj, attrs);
                    dropFromClients(source, DynamicLinkRef.getClusterExportName(linkName));
                } else {
                    if (req.getCode() == Message.BIND)
                        dir.bind(name, obj, env, attrs);
                    else
                        dir.rebind(name, obj, env, attrs);
                    if (JNDIUtil.isReplicateBinding(obj, env))
                        replicate(Message.REPLICATE, env, name, obj, attrs);
                    dropFromClients(source, name);
                }
                break;
            }
            case Message.UNBIND: {
                String linkName = env.getCluster() ? linkName(name) : null;
                if (linkName != null) {
                    dir.unbindClusterLink(linkName);
                    replicate(Message.DROP, env, linkName, null, null);
                } else {
                    dir.unbind(name);
                    if (env.getReplicate())
                        replicate(Message.DROP, env, name, null, null);
                }
                dropFromClients(source, name);
                break;
            }
            case Message.LOOKUP:
                result = dir.lookup(name);
                resultEnv = lookupEnv(dir, name);
                break;
            case Message.LOOKUP_LINK:
                result = dir.lookupLink(name);
                resultEnv = lookupEnv(dir, name);
                break;
            case Message.LIST:
                result = dir.list(name);
                break;
            case Message.LIST_BINDINGS:
                result = dir.listBindings(name);
                break;
            case Message.RENAME: {
                String newName = (String) req.get(JNSConstants.SECOND);
                Object obj = dir.lookupLink(name);
                Environment bindEnv = lookupEnv(dir, name);
                dir.rename(name, newName);
                if (bindEnv != null && JNDIUtil.isReplicateBinding(obj, bindEnv)) {
                    replicate(Message.DROP, bindEnv, name, null, null);
                    replicate(Message.REPLICATE, bindEnv, newName, obj, dir.getAttributes(newName, null));
                }
                dropFromClients(source, name);
                break;
            }
            case Message.CREATE_SUBCONTEXT:
                result = dir.createSubcontext(name, (Attributes) req.get(JNSConstants.ATTRS));
                break;
            case Message.DESTROY_SUBCONTEXT:
                dir.destroySubcontext(name);
                if (env.getReplicate())
                    replicate(Message.DROP, env, name, null, null);
                dropFromClients(source, name);
                break;
            case Message.GET_ATTRIBUTES:
                result = dir.getAttributes(name, (String[]) req.get(JNSConstants.ATTR_IDS));
                break;
            case Message.MODIFY_ATTRIBUTES: {
                ModificationItem[] mods = (ModificationItem[]) req.get(JNSConstants.MODS);
                dir.modifyAttributes(name, mods);
                if (env.getReplicate()) {
                    Message copy = new Message(MODIFY_ATTRIBUTES_REPLICA, env, name, null);
                    copy.put(JNSConstants.MODS, mods);
                    broadcastToServers(copy);
                }
                break;
            }
            default:
                throw new OperationNotSupportedException("[JNSServer] unknown request code " + req.getCode());
        }
        return new Message(req.getMsgID(), Message.OK, resultEnv, result, null);
    }

    /**
     * @return the name the binding of this server takes in a cluster binding of the name, or null
     *         outside a server (then the binding is an ordinary one)
     */
    static String linkName(String name) {
        String url = DynamicLinkRef.getLocalJndiServerUrl();
        if (url == null)
            return null;
        List<String> comps = DirService.parse(name);
        if (comps.isEmpty())
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < comps.size() - 1; i++) {
            sb.append(comps.get(i)).append('/');
        }
        return sb.append(DynamicLinkRef.makeLinkName(comps.get(comps.size() - 1), url)).toString();
    }

    private static Environment lookupEnv(DirService dir, String name) {
        try {
            return dir.lookupEnv(name);
        } catch (NamingException e) {
            return null;
        }
    }

    /**
     * Sends a change to the other servers of the cluster. The copy is no direct binding of theirs
     * and replaces what they hold.
     */
    protected void replicate(int code, Environment env, String name, Object obj, Attributes attrs) {
        Environment copy = new Environment(env.toInt());
        copy.setDirectBind(false);
        copy.setForcedBind(true);
        Message msg = new Message(code, copy, name, obj);
        if (attrs != null)
            msg.put(JNSConstants.ATTRS, attrs);
        broadcastToServers(msg);
    }

    protected void broadcastToServers(Message msg) {
        JNSServer server = JNSServer.getInstance();
        if (server != null)
            server.broadcastToServers(msg);
    }

    /**
     * Tells the clients (except the one the change came from) to drop a name from their caches.
     */
    protected void dropFromClients(SocketStream source, String name) {
        broadcastToClients(source, new Message(Message.DROP, null, name, null));
    }

    protected void broadcastToClients(SocketStream source, Message msg) {
        JNSServer server = JNSServer.getInstance();
        if (server == null)
            return;
        try {
            server.broadcastToClients(source, msg);
        } catch (RuntimeException e) {
            // no client endpoint (not exported): nobody to tell
        }
    }

    /**
     * Applies a change that another server of the cluster replicated to this one.
     */
    protected void applyReplica(Message msg) throws NamingException {
        DirService dir = getDirService();
        Environment env = msg.getEnvironment() == null ? new Environment() : msg.getEnvironment();
        String name = (String) msg.get(JNSConstants.FIRST);
        switch (msg.getCode()) {
            case Message.REPLICATE:
                if (env.getCluster() && DynamicLinkRef.getClusterExportName(lastComponent(name)) != null)
                    dir.bindClusterLink(name, msg.get(JNSConstants.SECOND), env, (Attributes) msg.get(JNSConstants.ATTRS));
                else
                    dir.rebind(name, msg.get(JNSConstants.SECOND), env, (Attributes) msg.get(JNSConstants.ATTRS));
                break;
            case Message.DROP:
                if (env.getCluster() && DynamicLinkRef.getClusterExportName(lastComponent(name)) != null) {
                    dir.unbindClusterLink(name);
                } else {
                    try {
                        dir.unbind(name);
                    } catch (ContextNotEmptyException e) {
                        dir.destroySubcontext(name);
                    }
                }
                break;
            case Message.DROP_DLR:
                for (String link : dir.dropLinksOf(name)) {
                    dropFromClients(null, link);
                }
                break;
            case MODIFY_ATTRIBUTES_REPLICA:
                dir.modifyAttributes(name, (ModificationItem[]) msg.get(JNSConstants.MODS));
                break;
            default:
                return;
        }
        dropFromClients(null, name);
        String exportName = DynamicLinkRef.getClusterExportName(name);
        if (exportName != null && DynamicLinkRef.getClusterExportName(lastComponent(name)) != null)
            dropFromClients(null, exportName);
    }

    private static String lastComponent(String name) {
        List<String> comps = DirService.parse(name);
        return comps.isEmpty() ? "" : comps.get(comps.size() - 1);
    }
}
