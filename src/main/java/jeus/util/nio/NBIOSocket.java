package jeus.util.nio;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

/**
 * A socket that has nonblocking I/O functionality through its 
 * <code>NBIOInputStream</code> and <code>NBIOOutputStream</code>.
 * 
 * @see SelectSet
 */
public class NBIOSocket extends Socket implements NBIOStream
{
    private NBIOInputStream nbioIn;
    private NBIOOutputStream nbioOut;

    /**
     * Creates a stream socket and connects it to the specified 
     * port number on the named host.
     */
    public NBIOSocket(String host, int port) throws UnknownHostException, IOException 
    {
        super(host,port);
    }

    /**
     * Package-private so that NBIOServerSocket.accept() can create an unconnected socket for
     * implAccept().
     */
    NBIOSocket()
    {
        super();
    }

    NBIOSocket(SocketImpl impl) throws SocketException
    {
        super(impl);
    }

    /**
     * Returns the nonblocking input stream for this socket, creating it 
     * on first use.
     */
    public synchronized NBIOInputStream getNBIOInputStream() throws IOException
    {
        if(this.nbioIn == null)
            this.nbioIn = new NBIOInputStream(this);
        return this.nbioIn;
    }

    /**
     * Returns the nonblocking output stream for this socket, creating it 
     * on first use.
     */
    public synchronized NBIOOutputStream getNBIOOutputStream() throws IOException
    {
        if(this.nbioOut == null)
            this.nbioOut = new NBIOOutputStream(this);
        return this.nbioOut;
    }

    /**
     * Closes this socket.
     */
    public synchronized void close() throws IOException
    {
        // The streams are invalidated before the socket is closed. Clearing the fields lets a
        // later getter build a new stream.
        if(nbioIn!=null)
        {
            nbioIn.close();
            nbioIn = null;
        }
        if(nbioOut!=null)
        {
            nbioOut.close();
            nbioOut = null;
        }
        super.close();
    }

}
