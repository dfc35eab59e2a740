/*
 * Opens client sockets for RMI through an RMIClientSocketFactory and then sets their TCP options.
 * Only the host, port and read timeout passed to connectInternal are used.
 */
package jeus.rmi.impl.transport.net.help;

import java.io.IOException;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import jeus.io.Connector;

public class RMISocketConnector extends Connector {

    private RMIClientSocketFactory csf;

    private int selectorType;

    public RMISocketConnector(RMIClientSocketFactory csf, int selectorType) {
        super();
        this.csf = csf;
        this.selectorType = selectorType;
    }

    @Override
    protected Socket connectInternal(String hostName, int port, String localHost, int localPort, String virtualId,
            int connectTimeout, int readTimeout) throws IOException {
        // The local address, virtual id and connect timeout are not passed to the factory.
        Socket socket = csf.createSocket(hostName, port);
        // In channel mode, a socket without a channel is closed before the exception so that it is
        // not left open.
        if(RMIPropertiesConstant.useChannel && socket.getChannel() == null) {
            socket.close();
            throw new RuntimeException(
                    "cannot support channel selector because this RMIServerSocketFactory cannot create serversocket channel");
        }
        // Linger is turned off, Nagle's delay is disabled, keepalive is turned on and the caller's
        // read timeout is applied.
        socket.setSoLinger(false, 0);
        socket.setTcpNoDelay(true);
        socket.setKeepAlive(true);
        socket.setSoTimeout(readTimeout);
        return socket;
    }

}
