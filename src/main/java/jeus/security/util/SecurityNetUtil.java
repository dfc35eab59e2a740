package jeus.security.util;

import java.io.IOException;
import java.io.Serializable;

import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityException;
import jeus.security.base.SecurityNetworkServer;
import jeus.security.base.ServiceException;
import jeus.security.impl.network.AbstractNetworkService;
import jeus.security.spi.NetworkService;

/**
 * Sends security network messages and unpacks their replies. Messages go through the network
 * service of the installed security system, or through the {@link SecurityNetworkServer} once
 * that is exported.
 */
public class SecurityNetUtil {
    public static byte[] convertToStream(NetworkMessage message) throws IOException {
        return AbstractNetworkService.convertToStream(message);
    }

    public static byte[] convertToStream(NetworkMessage message, boolean broadcasted) throws IOException {
        return AbstractNetworkService.convertToStream(message, broadcasted);
    }

    public static int getCurrentBroadcastType() {
        return NetworkService.getCurrentBroadcastType();
    }

    /** Sends the message (to every node when broadcast) and returns what the reply carries. */
    public static Object sendMessage(NetworkMessage message, boolean broadcast) throws ServiceException, SecurityException {
        return sendMessage(message, broadcast, null);
    }

    /** Sends the message to the node of the environment (null: the default node). */
    public static Object sendMessage(NetworkMessage message, boolean broadcast, Environment env) throws ServiceException, SecurityException {
        Object reply;
        if (SecurityNetworkServer.getEndpoint() != null) {
            reply = SecurityNetworkServer.getNetworkService().doSendMessage(message, broadcast, env);
        } else {
            reply = NetworkService.sendMessage(message, broadcast, env);
        }
        return unpack(reply);
    }

    /** Sends the message to the node "host:port" (null: the default node). */
    public static Object sendMessage(NetworkMessage message, String node) throws ServiceException, SecurityException {
        if (node == null) {
            return sendMessage(message, false);
        }
        Object reply;
        if (SecurityNetworkServer.getEndpoint() != null) {
            reply = SecurityNetworkServer.getNetworkService().doSendMessage(message, node);
        } else {
            reply = NetworkService.sendMessage(message, node);
        }
        return unpack(reply);
    }

    /**
     * The subject of a subject reply, the data of a data reply, null for the null reply. An
     * exception reply is thrown.
     */
    public static Object unpack(Object reply) throws ServiceException, SecurityException {
        if (reply instanceof SecurityException) {
            throw (SecurityException) reply;
        }
        if (reply instanceof ServiceException) {
            throw (ServiceException) reply;
        }
        if (reply instanceof Throwable) {
            throw new ServiceException(((Throwable) reply).getMessage(), (Throwable) reply);
        }
        if (reply instanceof NetworkMessage) {
            NetworkMessage msg = (NetworkMessage) reply;
            if (msg.getOpcode() == 64) {
                return msg.getSubject();
            }
            Serializable[] args = msg.getArguments();
            return args == null || args.length == 0 ? null : args[0];
        }
        return reply;
    }
}
