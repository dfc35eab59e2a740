package jeus.util.nio;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import jeus.util.ErrorMsgManager;

/**
 * It is a class that acts as an output stream that has nonblocking 
 * I/O functionality. The <code>write</code> methods block; the 
 * <code>nbWrite</code> methods are nonblocking.
 */
public class NBIOOutputStream extends OutputStream
{
    private int fd;
    /**
     * Also covers the case where the socket timeout lookup below fails.
     */
    private int timeout = -1;

    protected NBIOOutputStream(Socket socket) throws IOException
    {
        this.fd = IOUtil.getfd(socket);
        if(fd <= 0)
            throw new IOException(ErrorMsgManager.getLocalizedString(15203, String.valueOf(fd)));
        try
        {
            this.timeout = socket.getSoTimeout();
            // SO_TIMEOUT 0 means no timeout in java.net. It is turned into -1, this package's
            // wait-forever value.
            if(timeout <= 0)
                this.timeout = -1;
        }
        catch(SocketException se)
        {
            this.timeout = -1;
        }
    }

    /**
     * Writes the specified byte to this output stream. The byte to be 
     * written is the eight low-order bits of the argument <code>b</code>. 
     * This method blocks until the byte is sent, using the socket's timeout.
     */
    public void write(int b) throws IOException
    {
        // The cast keeps only the eight low-order bits of b. For example, 0x1FF is sent as 0xFF.
        IOUtil.blockWrite1(fd,(byte)b,timeout);
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array starting at offset 
     * <code>off</code> to this output stream. This method blocks until the bytes 
     * are sent, using the socket's timeout.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        IOUtil.blockWrite(fd,b,off,len,timeout);
    }

    /**
     * Writes the specified byte to this output stream. This method does not block, and 
     * returns the number of bytes that were actually written to the Socket.
     */
    public int nbWrite(int b) throws IOException
    {
        // Returns at once with the count actually written, which may be 0 when the socket cannot
        // take more.
        return IOUtil.write1(fd,(byte)b);
    }

    /**
     * Writes up to <code>len</code> bytes of data to this output stream from an array of 
     * bytes. An attempt is made to write as many as <code>len</code> bytes, but a smaller 
     * number may be written, possibly zero.
     */
    public int nbWrite(byte[] b, int off, int len) throws IOException
    {
        return IOUtil.write(fd,b,off,len);
    }

    /**
     * Closes this output stream. The underlying socket is not closed.
     */
    public void close() throws IOException
    {
        // Invalidates only this stream. The socket itself is not closed here.
        fd = -1;
        super.close();
    }
}
