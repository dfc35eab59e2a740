package jeus.jndi.jns.server;

import java.io.IOException;

import jeus.jndi.jns.common.Message;
import jeus.net.SocketStream;

/**
 * Serves the requests that arrive on one client connection and writes each reply back on it.
 */
public class ServiceHandlerFromRemoteClient extends ServiceHandler {
    /** the protocol version the client announced when it connected: 1 plain, 2 cluster client */
    private int clientJndiProtocolVersion = 1;

    public void setClientJndiProtocolVersion(int clientJndiProtocolVersion) {
        this.clientJndiProtocolVersion = clientJndiProtocolVersion;
    }

    public int getClientJndiProtocolVersion() {
        return clientJndiProtocolVersion;
    }

    public void handle(Message msg, SocketStream socketStream) throws IOException {
        Message res = processRequest(msg, socketStream);
        socketStream.writeReply(res);
    }
}
