/*
 * Runs the server side of an RMI socket handshake and message dispatch. connectionAllowed tunes
 * the accepted socket and checks the piggybacked header for magic, version and protocol byte. It
 * then either writes the control packet back, with an ack byte when the stream protocol was asked
 * for, or destroys the stream. Each later message goes through runDelegatedTask, on a pool thread
 * or the caller's thread, into receiveMessage. receiveMessage loads the bytes into the stream's
 * JeusServerConnection, serves a call or a ping, and frees the connection. connectionClosed closes
 * every connection registered for the stream.
 */
package jeus.rmi.impl.transport.net.help;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.logging.Level;

import jeus.net.AcceptorConnectionListenerSupport;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketStream;
import jeus.rmi.impl.transport.StreamRemoteCall;
import jeus.rmi.impl.transport.Transport;
import jeus.rmi.impl.transport.net.JeusConnection;
import jeus.rmi.impl.transport.net.JeusServerConnection;
import jeus.rmi.spec.RemoteCall;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.util.ByteUtil;
import jeus.util.properties.JeusRMIProperties;

public class RMIAcceptorConnectionListener extends AcceptorConnectionListenerSupport {

    // protocol ack byte
    private static byte[] protocolAck = { 78 };

    /**
     * Created only when the server process pool flag is set; otherwise it stays null.
     */
    private static Executor executor;

    static {
        if(JeusRMIProperties.ENABLE_SERVER_PROCESS_POOL) {
            executor = ManagedThreadPoolFactory.createManagedThreadPool("RMIAcceptorConnectionListener", JeusRMIProperties.SERVER_PROCESS_POOL_SIZE);
        }
    }

    /**
     * Read once at class load; zero or a negative value leaves the socket's read timeout
     * untouched.
     */
    private final static int connectionReadTimeout = JeusRMIProperties.SERVER_READ_TO;

    @Override
    public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet,
            int connectionType, Object piggybackedData) throws IOException {
        if(logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, " rmi jeus connection from {0} is allowed", sockStream);
        }

        Socket socket = sockStream.getSocket();
        // Option failures are swallowed so that a socket option error never aborts the handshake.
        try {
            socket.setTcpNoDelay(true);
        } catch (Exception e) { /* don't care */}

        try {
            if(connectionReadTimeout > 0) {
                socket.setSoTimeout(connectionReadTimeout);
            }
        } catch (Exception e) { /* don't care */}

        // Bytes 0 to 3 hold the magic, bytes 4 and 5 an unsigned version and byte 6 the protocol,
        // so a header shorter than seven bytes throws here.
        byte[] header = (byte[]) (byte[]) piggybackedData;
        int magic = ByteUtil.convertToInt(header);
        int version = ByteUtil.convertToUnsignedShort(header, 4);
        byte protocol = header[6];

        // stream protocol
        if(protocol == 75) {
            packet.setData(protocolAck);
            JeusServerConnection.setProtocol(sockStream, protocol);
        }

        // magic "JRMI", version 2
        if(magic == 1246907721 && 
           version == 2) {
            // When magic or version differ, nothing is written and the stream is destroyed, so the
            // peer only sees the connection close.
            sockStream.write(packet);
        } else {
            if(logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE,
                        "destroy the socketStream because magic and version are different from peer's : {0}",
                        sockStream);
            }
            sockStream.destroy();
        }
    }

    @Override
    public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo) throws IOException {
        if(logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "rmi jeus connection from {0} is received message", sockStream);
        }
        if(!(obj instanceof byte[])) {
            throw new IOException("msg is not byte[] " + obj);
        }

        byte[] data = (byte[]) obj;
        // The connection is pooled per stream and goes back through free on both success paths
        // below.
        JeusServerConnection conn = JeusServerConnection.getConnection(sockStream);

        // The whole message is parsed from this in-memory buffer: the first byte is the message
        // type and the second the service.
        conn.setByteArrayInputStream(data);

        byte msgType = conn.getDataInput().readByte();
        switch (msgType) {
        // Only type 2 with service 80 (call) or 82 (ping) is handled; any other combination falls
        // through to the IOException.
        case 2:
            byte service = conn.getDataInput().readByte();
            if(service == 80) {
                if(logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "rmi jeus connection from {0} is received a Call message", sockStream);
                }

                RemoteCall call = new StreamRemoteCall(conn);
                // serviceCall runs on this thread, so the connection is freed only after the call
                // has finished.
                Transport.serviceCall(call);
                JeusServerConnection.free(sockStream, conn);
                return;
            } else if(service == 82) {
                if(logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "rmi jeus connection from {0} is received a Ping message", sockStream);
                }
                // A ping is answered with the single byte 83, without using the connection's
                // streams.
                sockStream.writeReply(new byte[] { 83 });

                JeusServerConnection.free(sockStream, conn);
                return;
            }
            break;

        default:
        }
        // data[0] is the same byte that was read as msgType.
        throw new IOException("unknown transport op " + data[0]);
    }

    @Override
    public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
        // Tests the same flag that decided whether executor was created; when it is off, the
        // message is processed on the calling thread.
        if(JeusRMIProperties.ENABLE_SERVER_PROCESS_POOL) {
            executor.execute(messageProcessor);
        } else {
            messageProcessor.run();
        }
    }

    @Override
    public void connectionClosed(Exception exception, SocketStream socketStream) {
        if(logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "rmi jeus connection from {0} is closed", socketStream);
            // Stack traces are printed only when FINER logging is enabled.
            if(exception != null) {
                exception.printStackTrace();
            }
        }

        // this is vector object
        Vector cons = JeusServerConnection.getConnections(socketStream);
        // Null means no connection was registered for this stream.
        if(cons == null) {
            return;
        }

        for (int i = 0; i < cons.size(); i++) {
            JeusConnection con = (JeusConnection) cons.elementAt(i);
            try {
                // A failure on one connection is printed and the loop carries on closing the rest.
                con.closeInternal();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
