package jeus.servlet.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketOptions;

import jeus.util.ErrorMsgManager;

/**
 * Native implementation of connection-oriented unix pipes.
 */
public class PipeSocketImpl {

    static {
        try {
            // Every native method below depends on this library, which is loaded once per class
            // load.
            System.loadLibrary("JeusPipe");
        } catch (Exception e) {
            System.err.println("cannot load JeusPipe library");
        }
    }

    private String path;

    /**
     * fd is null until connect, listen or the accept constructor sets it, and getFileDescriptor
     * then returns -1.
     */
    private JeusFileDescriptor fd;

    private int listenfd;

    private int timeout;

    private native int pipeConnect(String path) throws IOException;
    private native int pipeListen(String path, int backlog) throws IOException;
    private native int pipeAccept(int fd) throws IOException;
    private native void pipeClose(int fd) throws IOException;

    private native void setsockopt(int fd, int opt, Object arg) throws SocketException;
    private native Object getsockopt(int fd, int opt) throws SocketException;
    static native boolean isBigEndian();
    static native String getenv(String name);

    public PipeSocketImpl(String path) {
        this.path = path;
    }

    /**
     * Create a PipeSocketImpl with obj JeusFileDescriptor.
     * fdesc은 PipeSocket을 만들 수 있는 JeusFileDescriptor이어야 한다.
     * parameter for PipeServerSocket.
     *
     * @param path
     * @param fdesc
     */
    private PipeSocketImpl(String path, JeusFileDescriptor fdesc) {
        this.path = path;
        fd = fdesc;
    }

    public void connect() throws IOException {
        fd = new JeusFileDescriptor(pipeConnect(path));
        // A native result of 0 or less counts as failure.
        if (fd == null || fd.getFileDescriptor() <= 0) {
            throw new IOException(ErrorMsgManager.getLocalizedString(2825, path));
        }
    }

    public void listen(int backlog) throws IOException {
        fd = new JeusFileDescriptor(pipeListen(path, backlog));
        if (fd == null || fd.getFileDescriptor() <= 0) {
            throw new IOException(ErrorMsgManager.getLocalizedString(2848, path));
        }
        // The listening descriptor is kept separately for accept.
        listenfd = fd.getFileDescriptor();
    }

    /**
     * Handle accept from JEUS server..
     *
     * @return PipeSocket
     * @throws IOException
     */
    public PipeSocket accept() throws IOException {
        int cfd = pipeAccept(listenfd);
        if (cfd <= 0) {
            throw new IOException(ErrorMsgManager.getLocalizedString(2849, path));
        }

        // Each accepted connection gets its own impl that shares the listener path. Its timeout
        // starts at 0.
        PipeSocketImpl client = new PipeSocketImpl(path, new JeusFileDescriptor(cfd));
        return new PipeSocket(path, client);
    }

    public InputStream getInputStream() throws IOException {
        // The input stream is given the impl itself, not a descriptor number. getTimeout is
        // package-private for use within this package.
        return new PipeInputStream(this);
    }

    public OutputStream getOutputStream() throws IOException {
        // The output stream captures the descriptor number at creation time.
        return new PipeOutputStream(fd.getFileDescriptor());
    }

    /**
     * Sets the socket option.
     *
     * @param cmd JavaDoc 참조
     * @param obj 옵션 값 객체
     * @throws java.net.SocketException 해당 소켓 옵션이 지원되지 않음 또는 연결 오류
     */
    public void setOption(int cmd, Object obj) throws SocketException {
        switch (cmd) {
            case SocketOptions.SO_SNDBUF:
                setsockopt(fd.getFileDescriptor(), SocketOptions.SO_SNDBUF, obj);
                break;

            // The timeout is held only in this field. A non-Integer value throws
            // ClassCastException.
            case SocketOptions.SO_TIMEOUT:
                /* SO_TIMEOUT은 Java Socket에서만 지원되는 옵션이어야 한다. */
                timeout = ((Integer)obj).intValue();
                break;

            // Every other option is rejected, SO_RCVBUF included.
            default:
                throw new SocketException(new StringBuffer().append("invalid option name : ").append(cmd).toString());
        }
    }

    /**
     * Gets the socket option.
     *
     * @param cmd JavaDoc 참조
     * @return 옵션 값 객체
     * @throws java.net.SocketException 정의되지 않은 소켓 옵션 또는 입출력 오류
     */
    public Object getOption(int cmd) throws SocketException {
        switch (cmd) {
            case SocketOptions.SO_SNDBUF:
                return getsockopt(fd.getFileDescriptor(), SocketOptions.SO_SNDBUF);

            case SocketOptions.SO_TIMEOUT:
                /* SO_TIMEOUT은 Java Socket에서만 지원되는 옵션이어야한다. */
                return new Integer(timeout);

            default:
                throw new SocketException(new StringBuffer().append("invalid option name : ").append(cmd).toString());
        }
    }

    public int getFileDescriptor() {
        return (fd == null) ? -1 : fd.getFileDescriptor();
    }

    public void close() throws IOException {
        // Requires a prior successful connect, listen or accept, since fd is null otherwise.
        pipeClose(fd.getFileDescriptor());
    }

    int getTimeout() {
        return timeout;
    }

    public String toString() {
        return new StringBuffer().append("unix(").append(path).append(" ").append(fd).append(")").toString();
    }
}
