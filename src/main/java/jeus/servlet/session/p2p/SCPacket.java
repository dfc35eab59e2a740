/*
 * Abstract packet for the session protocol: a fixed header plus a body whose encoding subclasses
 * supply through the typed add and get methods. Sending writes the packet into a byte array and
 * passes that array to the SocketStream as one write. Receiving reads and checks the header, then
 * wraps the rest of the stream in an SCSimplePacket.
 */
package jeus.servlet.session.p2p;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.net.SocketStream;
import jeus.util.ErrorMsgManager;

public abstract class SCPacket implements SCConstants {
    public final SCPacketHeader header;
    private String sourceId;

    SCPacket() {
        header = new SCPacketHeader();
    }

    protected SCPacket(SCPacketHeader header) {
        this.header = header;
    }

    public static String getErrorMessage(int no) {
        // Codes 0 through 3 index ERRCODE; any other value, negative ones included, yields
        // "unknown : " followed by the number.
        if (no >= 0 && no < 4) {
            return ERRCODE[no];
        }
        return "unknown : " + no;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String id) {
        sourceId = id;
    }

    /**
     * Loops because a single read may return fewer bytes than asked. End of stream before the
     * buffer fills throws EOFException, so callers never get a partly filled buffer.
     */
    static void readFully(InputStream in, byte[] buf) throws IOException {
        int n = 0, len = buf.length;
        int count;

        while (n < len) {
            if ((count = in.read(buf, n, len - n)) < 0) {
                throw new EOFException();
            }
            n += count;
        }
    }

    void send(OutputStream outorg) throws IOException {
        OutputStream out = outorg;
        // A null stream silently sends nothing; otherwise only sendBody writes to the stream,
        // followed by a flush.
        if (out == null) {
            return;
        }

        sendBody(out);
        out.flush();
    }

    /**
     * Sends header and body as one message of a jeus.net stream; the other side receives it as a
     * byte[] for recv(byte[]).
     */
    public void send(SocketStream stream) throws IOException {
        // The initial capacity is the header size plus 256 bytes, and the stream grows for larger
        // bodies.
        ByteArrayOutputStream out = new ByteArrayOutputStream(HEADER_SIZE + 256);
        send(out);
        stream.write(out.toByteArray());
    }

    public static SCPacket recv(byte[] message) throws IOException {
        return recv(new ByteArrayInputStream(message));
    }

    static SCPacket recv(InputStream inorg) throws IOException {
        InputStream in = inorg;
        if (in == null) {
            // A null stream raises an IOException with a localized message instead of returning a
            // packet.
            throw new IOException(ErrorMsgManager.getLocalizedString(2936));
        }

        SCPacketHeader header = new SCPacketHeader();
        // The header's recv throws IOException when the magic number does not match, so no packet
        // is built from a bad header.
        header.recv(in);

        SCPacket pkt = new SCSimplePacket(header, in);
        return pkt;
    }

    void reset() {
        header.reset();
        resetBody();
    }

    abstract void resetBody();

    abstract void sendBody(OutputStream out) throws IOException;

    abstract void addBodyInt(int value);

    abstract void addBodyLong(long value);

    abstract void addBodyString(String value);

    public abstract void addBody(byte[] value);

    void setBody(byte[] value) {
        // Uses the whole array, starting at offset 0.
        setBody(value, 0, value.length);
    }

    public abstract void setBody(byte[] value, int offset, int length);

    abstract int getBodyInt();

    abstract long getBodyLong();

    abstract String getBodyString();

    abstract byte[] getBody(int type);

    public abstract byte[] getBody();

    public String toString() {
        // Renders as Packet[0x<opcode in hex>,<seqno>], or Packet[] when there is no header.
        return "Packet["
                + (header == null ? ""
                : ("0x" + Integer.toHexString(header.getOpcode()) + "," + header.getSeqno())
        ) + "]";
    }
}
