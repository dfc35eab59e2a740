/*
 * Fixed 24-byte packet header holding six int fields read and written through NetUtil: magic at
 * offset 0, opcode at 4, sequence number at 8, body length at 12, flags at 16 and error code at
 * 20. A header is accepted only when its magic equals MAGIC. send stamps that value, and both recv
 * and the byte-array constructor check it.
 */
package jeus.servlet.session.p2p;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.util.ErrorMsgManager;
import jeus.util.cnet.NetUtil;

public final class SCPacketHeader implements SCConstants {
    private byte[] header;

    SCPacketHeader() {
        header = new byte[24];
    }

    /**
     * Takes the array as given and rejects it with an IOException when its magic is wrong.
     */
    SCPacketHeader(byte[] header)
            throws IOException {
        this.header = header;
        checkMagic();
    }

    void reset() {
        // Allocates a new zeroed array, so every field, flags included, returns to 0.
        header = new byte[24];
    }

    int getMagic() {
        return NetUtil.readInt(header, 0);
    }

    public void setOpcode(int value) {
        NetUtil.writeInt(header, 4, value);
    }

    public int getOpcode() {
        return NetUtil.readInt(header, 4);
    }

    public void setSeqno(int value) {
        NetUtil.writeInt(header, 8, value);
    }

    public int getSeqno() {
        return NetUtil.readInt(header, 8);
    }

    public void setBodyLength(int value) {
        NetUtil.writeInt(header, 12, value);
    }

    public int getBodyLength() {
        return NetUtil.readInt(header, 12);
    }

    public void setFlag(int value) {
        // Bits are ORed into the existing flags and never cleared here; for example, flags 0x1
        // followed by setFlag(0x4) give 0x5. Only reset clears them.
        NetUtil.writeInt(header, 16, NetUtil.readInt(header, 16) | value);
    }

    public int getFlag() {
        return NetUtil.readInt(header, 16);
    }

    public void setErrorCode(int value) {
        NetUtil.writeInt(header, 20, value);
    }

    public int getErrorCode() {
        return NetUtil.readInt(header, 20);
    }

    void send(OutputStream out)
            throws IOException {
        // Stamped on every send, so a header built with the default constructor still passes the
        // receiver's magic check.
        NetUtil.writeInt(header, 0, MAGIC);
        out.write(header);
    }

    void recv(InputStream in)
            throws IOException {
        int n = 0, len = header.length;
        int count;

        // Reads until all 24 bytes have arrived; a stream that ends early throws EOFException.
        while (n < len) {
            if ((count = in.read(header, n, len - n)) < 0) {
                throw new EOFException();
            }
            n += count;
        }
        checkMagic();
    }

    private void checkMagic()
            throws IOException {
        int magic = getMagic();
        if (magic != MAGIC) {
            throw new IOException(
                    ErrorMsgManager.getLocalizedString(2937, Integer.toHexString(magic)));
        }
    }
}
