/*
 * Connection handler for non-blocking sockets, driven by SelectableRemoteContainer's select thread
 * rather than a thread of its own. initSocket wraps the socket's NBIO streams and registers a
 * SelectItem pointing back at this handler; preClose undoes that. Each readiness event leads to
 * one recvInternal call, which advances a PacketReader that keeps partial header and body bytes
 * across calls and returns a packet only once one is complete. Sends go out through a buffered
 * data stream.
 */
package jeus.servlet.session.p2p;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import jeus.util.ErrorMsgManager;
import jeus.util.nio.NBIOInputStream;
import jeus.util.nio.NBIOStream;
import jeus.util.nio.SelectItem;
import jeus.util.nio.SelectableWrapper;

/**
 NIO Socket binding 이용되는 Connection Handler로서 읽고 쓰는 기능을 구현한다.
 */
final class SelectableConnectionHandler extends ConnectionHandler {
    /**
     * Starting body buffer size; larger bodies grow by doubling as bytes actually arrive, so a
     * large declared length does not allocate its full size up front.
     */
    private static final int INITIAL_BODY_LEN = 256;
    // socket stuff
    private PacketReader reader;
    private SelectItem selectItem;
    private OutputStream out;
    private NBIOInputStream nbin;
    private SelectableRemoteContainer container;

    /** Simple Constructor */
    public SelectableConnectionHandler(SCRemoteContainer container, SCAddress remoteId) {
        super(container, remoteId);

        this.container = (SelectableRemoteContainer)container;
        this.reader = new PacketReader();
    }
    
    /**
     소켓 스트림을 초기화하고 select set에 등록한다.
     */
    protected void initSocket(Socket soc) throws IOException {
        this.out = new DataOutputStream(new BufferedOutputStream(((NBIOStream)soc).getNBIOOutputStream()));
        this.nbin = ((NBIOStream)soc).getNBIOInputStream();

        // The handler itself is attached to the SelectItem; processKeys gets it back with
        // getAttach to call recv.
        this.selectItem = new SelectItem(new SelectableWrapper(soc), this, (short)1);
        this.container.registerConnection(this.selectItem);
    }

    protected void preClose() {
        // selectItem is null if initSocket never ran or this connection was already closed, so
        // each registration is undone once. unregisterConnection ignores null.
        this.container.unregisterConnection(this.selectItem);
        this.selectItem = null;
    }
    
    /** 패킷을 보낸다. */
    protected boolean sendInternal(SCPacket pkt) throws IOException {
        // The stream is buffered, so whether bytes leave the socket here depends on pkt.send
        // flushing it.
        pkt.send(this.out);
        return true;
    }
    
    /** Nonblocking 한 방식으로 읽는다. */
    protected SCPacket recvInternal() throws IOException {
        return this.reader.recv();
    }
    
    /** Gambit 패킷을 읽는데 Nonblocking 방식을 사용하는 패킷 리더 */

    private class PacketReader {
        /** packet header */
        private byte[] header;
        /** body */
        private byte[] body;
        /** packet header counter */
        private int headerCount;
        /** body counter */
        private int bodyCount;
        /** body length */
        private int bodyLength;
        /** packet header parsed */
        private SCPacketHeader packetHeader;

        public PacketReader() {
            reset();
        }

        private void reset() {
            this.header = null;
            this.body = null;
            this.headerCount = 0;
            this.bodyCount = 0;
            this.bodyLength = 0;
            this.packetHeader = null;
        }

        public SCPacket recv() throws IOException {
            int n = 0;

            // The header buffer is allocated lazily because reset clears it after each completed
            // packet.
            if(this.header == null) {
                this.header = new byte[24];
            }

            // READ HEADER
            if(this.headerCount < 24) {
                // A non-blocking read may return fewer bytes than asked, even none; headerCount
                // keeps the progress for the next readiness event.
                n = nbin.nbRead(this.header, this.headerCount, 24 - this.headerCount);
                // need to consider the 'closed case'
                if (state.isDestroyed()) return null;
                if (n < 0) {
                    throw new EOFException(ErrorMsgManager.getLocalizedString(2954, String.valueOf(this.headerCount)));
                }
                else
                    this.headerCount += n;
            }

            // All header is read!!!!
            // It's time to construct struct network packet header.
            if(this.headerCount >= 24) {
                if(this.body == null) {
                    // The header is parsed once, when body is still null; later calls for the same
                    // packet skip straight to reading the body.
                    this.packetHeader = new SCPacketHeader(this.header);
                    this.bodyLength = packetHeader.getBodyLength();
                    if (this.bodyLength < 0) {
                        throw new IOException("invalid body length: " + this.bodyLength);
                    }
                    this.body = new byte[Math.min(this.bodyLength, INITIAL_BODY_LEN)];
                }

                // READ BODY
                if(this.bodyCount < this.bodyLength) {
                    // Example: a declared length of 1000 starts with 256 bytes, grows to 512, then
                    // to min(1024, 1000) = 1000, never past the declared length; the long
                    // arithmetic keeps the doubling from overflowing int.
                    if (this.bodyCount == this.body.length) {
                        byte[] tmp = new byte[(int) Math.min((long) this.body.length * 2, (long) this.bodyLength)];
                        System.arraycopy(this.body, 0, tmp, 0, this.bodyCount);
                        this.body = tmp;
                    }
                    // At most one body read per call; any remaining bytes wait for the next select
                    // event.
                    n = nbin.nbRead(this.body, this.bodyCount, this.body.length - this.bodyCount);
                    if (n < 0) {
                        throw new EOFException(ErrorMsgManager.getLocalizedString(2955, String.valueOf(this.bodyCount)));
                    }
                    else
                        this.bodyCount += n;
                }

                // A body length of 0 completes here in the same call as the header, with an empty
                // body.
                if(this.bodyCount >= this.bodyLength) {
                    SCSimplePacket pkt = new SCSimplePacket(this.packetHeader, this.body);
                    // Reset before returning so the next call starts on a new header.
                    reset();
                    return pkt;
                }
            }

            // Null means the packet is not complete yet, not that the stream has ended.
            return null;
        }
    }

}
