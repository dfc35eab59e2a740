package jeus.util.nio;

import java.io.IOException;

import jeus.util.net.PipeServerSocket;
import jeus.util.net.PipeSocket;

/**
 * A <code>PipeServerSocket</code> whose accepted connections are 
 * returned as <code>NBIOPipeSocket</code> objects.
 */
public class NBIOPipeServerSocket extends PipeServerSocket implements NBIOStreamEnable
{

    /**
     * Constructs a <code>PipeServerSocket</code> object that maps to 
     * the given path with the given listen queue size.
     */
    public NBIOPipeServerSocket(String path, int backlog) throws IOException
    {
        super(path,backlog);
    }

    /**
     * Constructs a <code>PipeServerSocket</code> object that maps to the given path.
     */
    public NBIOPipeServerSocket(String path) throws IOException
    {
        super(path);
    }

    /**
     * Listens for a connection to be made to this socket and accepts it. This method 
     * blocks until a connection is made.
     */
    public PipeSocket accept() throws IOException
    {
        // The connection from the superclass is wrapped, so callers always receive an
        // NBIOPipeSocket.
        PipeSocket soc = super.accept();
        return new NBIOPipeSocket(soc);
    }
}
