/*
 * Pairs a socket with the RMISerializer and RMIDeserializer used over it. They are either supplied
 * by the caller or built on the socket's streams with buffering, 20 KB by default. getSocketID
 * falls back to the host address and port when no ID is set. getOutputStream counts its calls and
 * resets the serializer periodically. close releases the socket, after which toString yields an
 * empty string.
 */
package jeus.jndi.jns.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

public class SocketStream {
    private String socketID;

    /**
     * 1024 * 20 = 20480 bytes for each of the two buffers.
     */
    static final int defaultBufferSize = (1024 * 20);

    private Socket socket;

    private RMIDeserializer is;

    private RMISerializer os;

    public SocketStream() {
    }

    public SocketStream(String _socketID, Socket _socket, RMIDeserializer _is, RMISerializer _os)
            throws IOException {
        socketID = _socketID;
        socket = _socket;
        is = _is;
        os = _os;
    }

    public SocketStream(Socket s, int bufferSize)
            throws IOException {
        socket = s;

        os = new RMISerializer(new BufferedOutputStream(socket.getOutputStream(), bufferSize));
        is = new RMIDeserializer(new BufferedInputStream(socket.getInputStream(), bufferSize));

    }

    public SocketStream(Socket s)
            throws IOException {
        this(s, defaultBufferSize);
    }

    public String getIP() {
        return socket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return socket.getPort();
    }

    public void setSocketID(String socketID) {
        this.socketID = socketID;
    }

    /**
     * Without an explicit ID, the remote host address and remote port are joined by a colon.
     */
    public String getSocketID() {
        if (socketID != null)
            return socketID;

        return this.getIP() + ":" + getPort();
    }

    public java.net.Socket getSocket() {
        return this.socket;
    }

    public RMIDeserializer getInputStream() {
        return this.is;
    }

    /**
     * Number of getOutputStream calls since the last reset of os.
     */
    private int count = 0;

    public RMISerializer getOutputStream() {
        // Tracing from zero, calls 1 to 10000 raise count to 10000, so the reset happens on call
        // 10001 and then every 10000 calls after. Failures of reset are ignored.
        if (count == 10000) {
            count = 0;
            try {
                os.reset();
            } catch (IOException ie) {
            }
        }
        count++;

        return this.os;
    }

    public void close()
            throws IOException {
        // Only the socket is closed here; is and os are left as they are. Nulling the field makes
        // a second close, such as the one from finalize, do nothing.
        if (socket != null) socket.close();

        socket = null;
    }

    protected void finalize()
            throws Throwable {
        super.finalize();
        close();
    }

    public String toString() {
        if (socket == null) return "";

        String hostname = "";
        try {
            hostname = socket.getInetAddress().getHostName();
        } catch (NullPointerException e) {
            return hostname;
        }

        // The loopback literal is shown as "localhost". The result looks like
        // host(address:remotePort)--(localPort).
        if ("127.0.0.1".equals(hostname)) hostname = "localhost";

        try {
            return (hostname + "(" + socket.getInetAddress().getHostAddress() + ":" + socket.getPort() + ")"
                    + "--(" + socket.getLocalPort() + ")");
        } catch (NullPointerException e) {
            return hostname;
        }
    }
}
