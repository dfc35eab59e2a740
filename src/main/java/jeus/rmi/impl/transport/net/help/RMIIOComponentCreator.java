/*
 * Builds the acceptor and connectors for an RMI endpoint from RMI socket factories rather than
 * creating raw sockets itself. A null factory is replaced by EndpointSupport.chooseFactory the
 * first time it is needed and kept in its field, so later calls reuse it. The selector type
 * inherited from the superclass chooses between a blocking socket acceptor and a channel acceptor.
 * Connectors of every accepted type are RMISocketConnector instances that wrap the client factory.
 */
package jeus.rmi.impl.transport.net.help;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Map;

import javax.net.ssl.SSLContext;

import jeus.io.Acceptor;
import jeus.io.Connector;
import jeus.io.SocketListener;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.blocking.SocketAcceptor;
import jeus.io.impl.nio.ChannelAcceptor;
import jeus.io.protocol.ssl.SSLConfig;
import jeus.rmi.impl.transport.support.EndpointSupport;

public class RMIIOComponentCreator extends IOComponentCreator {

    private RMIClientSocketFactory csf;
    private RMIServerSocketFactory ssf;

    public RMIIOComponentCreator(int selectorType, RMIClientSocketFactory csf, RMIServerSocketFactory ssf,
            String creatorName, int expectedMaxClient) {
        super(selectorType, creatorName);
        this.csf = csf;
        this.ssf = ssf;
    }

    public Acceptor createAcceptor(int port, SocketListener listener, SSLContext sslContext, int backlog,
            InetAddress listenHost, boolean reuseAddress) throws IOException { // ignore all parameters except port, listener
        // The default factory is stored, so later acceptors use the same one.
        if(ssf == null) {
            ssf = EndpointSupport.chooseFactory();
        }
        ServerSocket server = ssf.createServerSocket(port);
        // Type 2 gives a SocketAcceptor and types 1 and 3 a ChannelAcceptor, both over the server
        // socket created above; any other type throws.
        switch (selectorType) {
        case 2:
            return new SocketAcceptor(server, listener);

        case 1:
        case 3:
            return new ChannelAcceptor(server, listener);

        default:
            throw new RuntimeException();
        }
    }

    public Connector createConnector(SSLContext sslContext, Map sslProperties) {
        if(csf == null) {
            csf = EndpointSupport.chooseFactory();
        }
        // Types 1 to 3 all get the same connector class, which carries the selector type; the SSL
        // arguments are not used.
        switch (selectorType) {
        case 1:
        case 2:
        case 3:
            return new RMISocketConnector(csf, selectorType);

        default:
            throw new RuntimeException();
        }
    }

    public Connector createUnifiedTransportConnector(SSLContext sslContext, SSLConfig sslConfig) {
        // Uses csf as it currently stands and chooses no default here, so the value is the
        // constructor's argument or whatever an earlier createConnector stored.
        return new RMISocketConnector(csf, selectorType);
    }

}
