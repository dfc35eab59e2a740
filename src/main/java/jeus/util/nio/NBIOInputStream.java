package jeus.util.nio;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

import jeus.util.ErrorMsgManager;

/**
 * It is a class that acts as an input stream that has nonblocking I/O features. 
 * The <code>read</code> methods block; <code>nbRead</code> is nonblocking.
 */
public class NBIOInputStream extends InputStream
{
    private int fd;
    private int timeout;

    protected NBIOInputStream(Socket socket) throws IOException
    {
        this.fd = IOUtil.getfd(socket);
        // Descriptors of 0 or less are rejected here, so the reads below always start with a
        // positive fd.
        if(fd <= 0)
            throw new IOException(ErrorMsgManager.getLocalizedString(15203, String.valueOf(fd)));
        try
        {
            this.timeout = socket.getSoTimeout();
            // In java.net an SO_TIMEOUT of 0 means no timeout. It is mapped to -1, the
            // wait-forever value used by this package (see Selectable.WAIT_FOREVER), and so is a
            // failed lookup.
            if(timeout <= 0)
                this.timeout = -1;
        }
        catch(SocketException se)
        {
            this.timeout = -1;
        }
    }

    /**
     * Reads the next byte of data from the input stream. This method blocks 
     * until input data is available, the end of the stream is detected, or 
     * an exception occurs, using the socket's timeout.
     */
    public int read() throws IOException
    {
        return IOUtil.blockRead1(fd,timeout);
    }

    /**
     * Reads up to <code>len</code> bytes of data from the input stream into an array of bytes. 
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        return IOUtil.blockRead(fd,b,off,len,timeout);
    }

    /**
     * Reads up to <code>len</code> bytes of data from the input stream into an array of bytes. 
     * An attempt is made to read as many as <code>len</code> bytes, but a smaller number may 
     * be read, possibly zero. 
     */
    public int nbRead(byte[] b, int off, int len) throws IOException
    {
        // A single call that does not wait for data, so it may return fewer than len bytes.
        return IOUtil.read(fd,b,off,len);
    }

    /**
     * Closes this input stream. The underlying socket is not closed.
     */
    public void close() throws IOException
    {
        // Drops only this stream's descriptor. The socket remains open and is closed by its owner.
        this.fd = -1;
        super.close();
    }
}
