package jeus.servlet.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides an output stream for writing bytes to a unix pipe.
 *
 */

class PipeOutputStream extends OutputStream {

    /**
     * The descriptor belongs to the socket, so close here does nothing.
     */
    private int fd;
    private boolean eof;

    private native int pipeWrite(byte b[], int off, int len, int fd) throws IOException;

    /**
     * Creates an output file stream to write to the file
     * descriptor.
     */
    PipeOutputStream(int fd) throws IOException {
        this.fd = fd;
    }

    public void write(int b) throws IOException {
        if (eof) {
            throw new EOFException(new StringBuffer().append("EOF on ").append(this.toString()).toString());
        }
        byte[] temp = new byte[1];
        temp[0] = (byte) b;
        int n;
        while ((n = pipeWrite(temp, 0, 1, fd)) == 0) ;
        if (n < 0) {
            eof = true;
            throw new EOFException(new StringBuffer().append("EOF on ").append(this.toString()).toString());
        }
    }

    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        if (eof) {
            throw new EOFException(new StringBuffer().append("EOF on ").append(this.toString()).toString());
        }
        while (len > 0) {
            int n = pipeWrite(b, off, len, fd);
            if (n < 0) {
                eof = true;
                throw new EOFException(new StringBuffer().append("EOF on ").append(this.toString()).toString());
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Does nothing; no output is buffered by this stream.
     */
    public void flush() throws IOException {
    }

    /**
     * Does nothing; the pipe is closed through its socket.
     */
    public void close() throws IOException {
    }
}
