/*
 * Accepts inbound peer sockets handed over by the shared SocketDispatcher and decides whether each
 * becomes a session-replication connection. startService registers this object as a virtual
 * listener and destroy removes it; in between, the dispatcher calls onSocket for each socket,
 * which reads one packet and checks its magic and opcode. A CONN_REQ packet with the right magic
 * hands the socket to the remote container, and every other outcome, including a failed read,
 * closes it.
 */
package jeus.servlet.session.p2p;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import jeus.servlet.util.ErrorLogger;
import jeus.util.net.SocketDispatcher;
import jeus.util.net.VirtualListener;

public class SCSocketListener implements SCConstants, VirtualListener
{
    private int port;
    private SCAddress localId;
    private SCRemoteContainer remoteContainer;
    private final ErrorLogger logger;

    public SCSocketListener(SCRemoteContainer remoteContainer)
    {
        this.remoteContainer = remoteContainer;
        // The listening port is one above the jeus.tm.port system property; parseInt throws
        // NumberFormatException if that property is missing or not a number.
        this.port = Integer.parseInt(System.getProperty("jeus.tm.port")) + 1;
        this.localId = remoteContainer.localId;
        this.logger = remoteContainer.localContainer.getErrorLogger();
    }

    public void startService()
    {
        try
        {
            if(logger.isLoggable(3)){
                logger.log(2980, localId.getEngineId(), 3);
            }
            // A registration failure is rethrown unchecked so the caller cannot go on as if the
            // listener were active.
            SocketDispatcher.registerHandler(this);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            throw new IllegalStateException("socket listener could not be registered", ioe);
        }
    }
    
    public void destroy() {
        SocketDispatcher.unregisterHandler(this);
    }

    private void closeSocket(Socket socket)
    {
        if(socket != null)
        {
            try {
                socket.close();
            } catch (IOException ioe) {
            }
        }
    }

    private void handleRequest(Socket socket)
    {
        try
        {
            InputStream in = socket.getInputStream();
            // Exactly one packet is read, blocking on the socket's stream, before any decision is
            // made.
            SCPacket rcvpkt = SCPacket.recv(in);
            SCPacketHeader rcvhdr = rcvpkt.header;
            int magic = rcvhdr.getMagic();
            if(magic != MAGIC)
            {
                logger.log(2981, 
                     new String[]{socket.toString(), String.valueOf(magic)}, 0);
                closeSocket(socket);
                return;
            }
            int opcode = rcvhdr.getOpcode();
            switch(opcode)
            {
            case CONN_REQ:
                // The CONN_REQ body carries two length-prefixed strings, source id then
                // destination id, and must be read in that order.
                String srcid = rcvpkt.getBodyString();
                String destid = rcvpkt.getBodyString();
                if(logger.isLoggable(3))
                {
                    logger.log(2982, 
                                  new String[]{ localId.toString(), srcid, destid}, 3);
                }
                // Only this path leaves the socket open; from here the remote container owns it.
                remoteContainer.addConnection(socket);
                break;
            default:
                if(logger.isLoggable(3))
                {
                    logger.log(2983, 
                              new String[]{socket.toString(), String.valueOf(opcode)}, 3);
                }
                closeSocket(socket);
                break;
            }
        }
        catch(Exception ioe)
        {
            // Any exception, such as a truncated packet or a bad body length, is logged and the
            // socket is closed so it is not left open.
            logger.log(2984, ioe, 1);
            closeSocket(socket);
        }
    }
    
    public String getId() {
        return localId.getEngineId();
    }

    public int getPort() {
        return port;
    }
    
    /**
     * Runs handleRequest on the dispatcher's calling thread.
     */
    public void onSocket(Socket socket) throws IOException {
        handleRequest(socket);
    }
}
