package jeus.util.cnet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import jeus.util.properties.JeusNetPropertyValues;

public class SocketProxy implements SockPassConstants {

    /**
     * Connects to host:port and asks the one port there for the service id. timeout is the connect
     * timeout in milliseconds (0 for none); nopipe is kept for the pipe connections of
     * jeus.util.net, and a network connection is made in any case.
     */
    public static Socket getConnection(String host, int port, String id, int timeout, boolean nopipe) throws IOException {
        Socket socket = new Socket();
        try {
            // the local node name (jeus.net.hostname) resolves to this machine
            socket.connect(new InetSocketAddress(JeusNetPropertyValues.getByName(host), port), timeout);
            socket.setTcpNoDelay(true);
            requestService(socket, id);
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Sends the request for the service id and reads the answer: SOCKPASS_SUCCESS leaves the
     * socket to the service, SOCKPASS_DEST_NOT_FOUND (or SOCKPASS_FAIL) throws
     * DestinationNotFoundException, anything else IOException.
     */
    public static void requestService(Socket socket, String id) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(makePacket(OP_CON_REQ, id));
        out.flush();
        int status = socket.getInputStream().read();
        if (status == SOCKPASS_SUCCESS)
            return;
        if (status == SOCKPASS_DEST_NOT_FOUND || status == SOCKPASS_FAIL)
            throw new DestinationNotFoundException("destination not found. id = " + id);
        throw new IOException("connection failed. id = " + id);
    }

    /**
     * Packet: MAGIC, opcode, body length, body. The body uses the platform default charset, so its
     * length counts bytes. It must be at most 255 bytes.
     */
    public static byte[] makePacket(byte opcode, String body) {
        byte[] bodybuf = body.getBytes();
        int bodylen = bodybuf.length;
        byte[] buf = new byte[HEADER_LENGTH + bodylen];
        System.arraycopy(MAGIC, 0, buf, 0, 7);
        buf[7] = opcode;
        // body length as two hex characters
        String s = Integer.toHexString(bodylen);
        // For example, a 10-byte body gives "0a". Hex digits are lowercase.
        if (s.length() == 1) s = "0" + s;
        byte[] idlenbuf = s.getBytes();
        System.arraycopy(idlenbuf, 0, buf, 8, 2);
        System.arraycopy(bodybuf, 0, buf, 10, bodylen);
        return buf;
    }
    
}
