package jeus.util.cnet;

public class SocketProxy implements SockPassConstants {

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
