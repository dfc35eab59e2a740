package jeus.util.nio;

import java.io.IOException;

/**
 * This is the interface for a socket that has nonblocking 
 * I/O functionality.
 * 
 * @see SelectSet
 */
public interface NBIOStream 
{
    /**
     * Returns the nonblocking input stream for this socket.
     */
    public NBIOInputStream getNBIOInputStream() throws IOException;

    /**
     * Returns the nonblocking output stream for this socket.
     */
    public NBIOOutputStream getNBIOOutputStream() throws IOException;

    /**
     * Closes this socket.
     */
    public void close() throws IOException;
}
