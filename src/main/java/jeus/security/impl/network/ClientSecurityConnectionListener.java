package jeus.security.impl.network;

import jeus.net.SocketStream;

/**
 * The listener of a client's connection to the security server; when it closes, what the client
 * services cached from the server is dropped.
 */
public class ClientSecurityConnectionListener extends SecurityConnectionListener {
    public ClientSecurityConnectionListener(ClientSocketNetworkService service) {
        super(service);
    }

    protected void execute(Runnable task) {
        task.run();
    }

    public void connectionClosed(Exception exception, SocketStream socketStream) {
        super.connectionClosed(exception, socketStream);
        service.cleanup(getRemoteEnvironment());
    }
}
