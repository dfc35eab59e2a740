/*
 * Runs the client side of the RMI socket handshake. On a connect message, getPiggybackData picks
 * the stream protocol (75) or the single-op protocol (76) from the socket's reusability. It writes
 * that choice into header byte 6 and keeps it in the protocol field. connectionAccepted reads that
 * field, so for the stream protocol it checks the server's ack byte under a handshake timeout and
 * then restores the read timeout. Because the field is shared instance state, getPiggybackData
 * must run for a connection before its connectionAccepted. Message processing runs on a pool
 * thread or the caller's thread, and receiveMessage does nothing.
 */
package jeus.rmi.impl.transport.net.help;

import java.net.Socket;
import java.rmi.ConnectIOException;
import java.util.concurrent.Executor;
import java.util.logging.Level;

import jeus.net.ConnectionListenerSupport;
import jeus.net.SocketStream;
import jeus.rmi.impl.transport.Transport;
import jeus.rmi.impl.transport.proxy.RMISocketInfo;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.util.properties.JeusRMIProperties;

import sun.rmi.runtime.Log;

public class RMIConnectionListener extends ConnectionListenerSupport {

    private static final int handshakeTimeout = JeusRMIProperties.CLIENT_HANDSHAKE_TO;
    private static final int responseTimeout = JeusRMIProperties.CLIENT_READ_TO;

    /**
     * Set only by getPiggybackData; until then it is 0, and connectionAccepted skips its checks.
     */
    private byte protocol;

    private static Executor executor;

    static {
        if(JeusRMIProperties.ENABLE_CLIENT_PROCESS_POOL) {
            executor = ManagedThreadPoolFactory.createManagedThreadPool("RMIConnectionListener", JeusRMIProperties.CLIENT_PROCESS_POOL_SIZE);
        }
    }

    public RMIConnectionListener() {}

    public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData)
            throws ConnectIOException {
        if(logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "rmi jeus connection from {0} is accepted", sockStream);
        }

        // stream protocol
        if(protocol == 75) {
            byte[] ack = (byte[]) (byte[]) piggybackedData;
            Socket sock = sockStream.getSocket();

            // The previous timeout is saved so it can be put back once the ack has been checked;
            // it stays 0 if reading it fails.
            int originalSoTimeout = 0;
            try {
                originalSoTimeout = sock.getSoTimeout();
                sock.setSoTimeout(handshakeTimeout);
            } catch (Exception e) { /* don't care */
            }

            // 78: protocol ack, 79: protocol nack
            if(ack[0] != 78) {
                if(ack[0] == 79) {
                    throw new ConnectIOException("JRMP StreamProtocol not supported by server");
                } else {
                    throw new ConnectIOException("non-JRMP server at remote endpoint");
                }
            }

            if(Transport.transportLog.isLoggable(Log.VERBOSE)) {
                Transport.transportLog.log(Log.VERBOSE, "using " + sock.getInetAddress().getHostName() + ":"
                        + sock.getPort());
            }

            try {
                // A saved timeout of 0 is replaced by the response timeout; for example a saved
                // 5000 is restored as 5000, while a saved 0 becomes CLIENT_READ_TO.
                sock.setSoTimeout(originalSoTimeout != 0 ? originalSoTimeout : responseTimeout);
            } catch (Exception e) { /* don't care */
            }
        }
    }

    public boolean isReusable(Socket socket) {
        // Sockets that are not RMISocketInfo count as reusable and so get the stream protocol.
        if(socket != null && socket instanceof RMISocketInfo) {
            return ((RMISocketInfo) socket).isReusable();
        } else {
            return true;
        }
    }

    public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
        if(JeusRMIProperties.ENABLE_CLIENT_PROCESS_POOL) {
            executor.execute(messageProcessor);
        } else {
            messageProcessor.run();
        }
    }

    /**
     * On a connect message, chooses stream (75) or single-op (76) protocol and writes it into the header.
     */
    public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
        // Example: for an RMISocketInfo socket that reports itself not reusable, 76 is written in
        // place into byte 6 of the same array, which is returned. Other message types pass the
        // data through untouched.
        if(msgType == 1) {
            if(isReusable(sockStream.getSocket())) {
                protocol = 75;
            } else {
                protocol = 76;
            }
            ((byte[]) (byte[]) piggybackedData)[6] = protocol;
        }
        return piggybackedData;
    }

    public void connectionClosed(Exception exception, SocketStream socketStream) {
        if(logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "rmi jeus connection from {0} is closed", socketStream);
            if(exception != null) {
                exception.printStackTrace();
            }
        }
    }

    public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo) {

    }
}
