package jeus.util.nio;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * It is a class that implements a server socket.
 * <code>NBIOServerSocket</code> extends from <code>ServerSocket</code> 
 * and overrides <code>accept()</code> method because it returns NBIOSocket.
 */
public class NBIOServerSocket extends ServerSocket implements NBIOStreamEnable 
{
    /**
     * Creates an unbound server socket. bind() must be called before accept().
     */
    public NBIOServerSocket() throws IOException
    {
    }

    public NBIOServerSocket(int port) throws IOException
    {
        super(port);
    }

    public NBIOServerSocket(int port, int backlog) throws IOException
    {
        super(port,backlog);
    }

    public NBIOServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException
    {
        super(port,backlog,bindAddr);
    }

    /**
     * Accepts a connection to this socket and returns it as an 
     * <code>NBIOSocket</code>.
     */
    public Socket accept() throws IOException
    {
        // An unconnected NBIOSocket is created first and then connected by implAccept(), so the
        // accepted socket has the NBIO type.
        NBIOSocket s = new NBIOSocket();
        implAccept(s);
        return s;
    }
}
