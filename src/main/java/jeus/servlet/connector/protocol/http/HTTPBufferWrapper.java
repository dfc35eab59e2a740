/*
 * Wraps the ByteBuffer that HTTP request bytes are read into. It fills that buffer straight from
 * the channel, or, when an SSLEngine is given, by unwrapping TLS records read into a separate
 * inbound buffer. In TLS mode read() grows the inbound buffer to at least the session packet size
 * and reads once. It then unwraps into the real buffer until input runs out or the engine reports
 * overflow, underflow or closure, running checkHandshake after every OK result. Unconsumed inbound
 * bytes are compacted and kept for the next call, engine calls are synchronized on the engine
 * itself, and the small accessor methods delegate to the real buffer.
 */
package jeus.servlet.connector.protocol.http;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This HTTPBufferWrapper class plays a role of wrap the readable buffer.
 * When SSL is used, the data read from the channel is unwrapped into the buffer.
 */
public class HTTPBufferWrapper {

    /**
     * Receives plaintext; in TLS mode read() returns its position.
     */
    private ByteBuffer realBuffer;
    private javax.net.ssl.SSLEngine engine;
    /**
     * Set only by the three-argument constructor; read() and checkHandshake use it to report
     * closure and to send handshake output.
     */
    jeus.io.impl.StreamHandlerImpl endpoint;

    /**
     * Holds raw TLS bytes between calls in write mode, with any leftover partial record compacted
     * to its start.
     */
    private ByteBuffer sslInBuffer;
    /**
     * True exactly when an engine was supplied.
     */
    boolean ssl = false;

    public HTTPBufferWrapper(ByteBuffer buffer, javax.net.ssl.SSLEngine engine) {
        realBuffer = buffer;
        this.engine = engine;

        if (this.engine != null) {
            this.ssl = true;
        }

        // The 8192-byte buffer is only a starting point; the first read() replaces it with one of
        // at least the session packet size.
        if (ssl) {
            // TODO: should be allocated from inital size and should grow
            sslInBuffer = jeus.io.impl.nio.util.ByteBufferCreator.allocateByteBuffer(true, 8192);
        }
    }

    public HTTPBufferWrapper(ByteBuffer buffer, javax.net.ssl.SSLEngine engine, jeus.io.impl.StreamHandlerImpl endpoint) {
        realBuffer = buffer;
        this.engine = engine;

        if (this.engine != null) {
            this.ssl = true;
        }

        this.endpoint = endpoint;

        if (ssl) {
            // TODO: should be allocated from inital size and should grow
            sslInBuffer = jeus.io.impl.nio.util.ByteBufferCreator.allocateByteBuffer(true, 8192);
        }
    }

    public void clear() {
        realBuffer.clear();
    }

    /**
     * Returns -1 on end of stream or engine closure. Otherwise TLS mode returns the total
     * plaintext now held in realBuffer, not just this call's bytes, while plain mode returns the
     * channel's read count.
     */
    public int read(java.nio.channels.ReadableByteChannel socket) throws IOException {

        if (ssl) {
            int packetBufferSize = engine.getSession().getPacketBufferSize();
            // A new buffer is allocated on every call; bytes the previous call could not unwrap
            // are carried over into it.
            ByteBuffer pending = sslInBuffer;
            // Flipping exposes bytes left by the previous compact. For example, with 300 pending
            // bytes and a packet size of 16709, the new buffer holds 16709 bytes with those 300
            // copied first.
            pending.flip();
            sslInBuffer = jeus.io.impl.nio.util.ByteBufferCreator.allocateByteBuffer(true, Math.max(packetBufferSize, pending.remaining()));
            sslInBuffer.put(pending);
            int bit = socket.read(sslInBuffer);

            if (bit < 0)
                return -1;

            // The flip lets unwrap consume from the start, beginning with any carried-over bytes.
            sslInBuffer.flip();
            // already data read above from socket
            while (sslInBuffer.remaining() > 0) {
                javax.net.ssl.SSLEngineResult unwrap;
                synchronized (engine) {
                    javax.net.ssl.SSLEngineResult.HandshakeStatus newStatus = engine.getHandshakeStatus();
                    // The status is taken before unwrapping; if the engine was waiting for input,
                    // threads waiting on the engine monitor are woken afterwards.
                    boolean notify = newStatus.equals(javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_UNWRAP);
                    unwrap = engine.unwrap(sslInBuffer, realBuffer);
                    if (notify) {
                        engine.notifyAll();
                    }
                }
                javax.net.ssl.SSLEngineResult.Status status = unwrap.getStatus();
                // Each successful unwrap may advance a handshake, so pending handshake steps are
                // driven before more records are unwrapped.
                if (status == javax.net.ssl.SSLEngineResult.Status.OK) {
                    // fall thru to outer loop
                    checkHandshake();
                } else if (status == javax.net.ssl.SSLEngineResult.Status.CLOSED) {
                    endpoint.reportException(new IOException("SSLEngine closed"));
                    engine.closeInbound();
                    return -1;
                } else if (status == javax.net.ssl.SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    // realBuffer has no room left; the remaining records stay in sslInBuffer for a
                    // later call.
                    break;
                } else if (status == javax.net.ssl.SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    // Only part of a record has arrived, so unwrapping waits for more bytes from
                    // the channel.
                    break;
                }
            }

            // Moves unconsumed bytes to the front and returns the buffer to write mode, which the
            // next read() relies on when it flips.
            sslInBuffer.compact();
            return realBuffer.position();

        }

        int bit = socket.read(realBuffer);

        return bit;


    }


    /**
     * Loops under the engine lock until the handshake reports FINISHED or NOT_HANDSHAKING, and
     * then returns true. It returns false when more input is needed, either because the inbound
     * buffer is empty or because an unwrap consumed nothing. A wrap that is not OK raises
     * IOException.
     */
    private boolean checkHandshake() throws IOException {

        synchronized (engine) {
            while (true) {
                javax.net.ssl.SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
                if (status == javax.net.ssl.SSLEngineResult.HandshakeStatus.FINISHED ||
                        status == javax.net.ssl.SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
                    break;
                } else if (status == javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    // Wraps from ByteBufferCreator.dummyBuffers and sends whatever handshake bytes
                    // the engine produces through endpoint.
                    javax.net.ssl.SSLEngineResult handshake = writeSSLOutBuffer(engine, endpoint, jeus.io.impl.nio.util.ByteBufferCreator.dummyBuffers);
                    javax.net.ssl.SSLEngineResult.Status result = handshake.getStatus();
                    if (result == javax.net.ssl.SSLEngineResult.Status.OK) {
                        // fall thru to outer loop
                    } else {
                        throw new IOException("Unexpected status:" + result + " during handshake WRAP.");
                    }
                } else if (status == javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
                    if (sslInBuffer.hasRemaining()) {
                        // sslInBuffer is in read mode here, so an unchanged position after unwrap
                        // means no progress without more data.
                        int len = sslInBuffer.position();
                        engine.unwrap(sslInBuffer, realBuffer);
                        if (len == sslInBuffer.position()) {
                            return false;
                        }
                        // fall thru to outer loop
                    } else {
                        return false;
                    }
                } else if (status == javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    // Runs delegated tasks on this thread, then re-reads the status on the next
                    // pass.
                    tasks();
                    // fall thru to outer loop
                    continue;
                } else {
                    throw new RuntimeException("never");
                }
            }
        }

        return true;
    }

    public void flip() {
        realBuffer.flip();
    }

    public int remaining() {
        return realBuffer.remaining();
    }

    public void get(byte[] tempBuffer) {
        realBuffer.get(tempBuffer);
    }

    public byte get() {
       return realBuffer.get();
    }


    /**
     * Allocates a fresh output buffer of one packet size per call and picks the single-buffer or
     * array overload of wrap. Wrapping and writing happen under one engine lock, so the order of
     * TLS records on the wire follows the order of wraps.
     */
    public javax.net.ssl.SSLEngineResult writeSSLOutBuffer(javax.net.ssl.SSLEngine engine, jeus.io.handler.StreamHandler endpoint, ByteBuffer[] buffers) throws IOException {

        javax.net.ssl.SSLEngineResult wrap;
        ByteBuffer sslOutBuffer;

        sslOutBuffer = jeus.io.impl.nio.util.ByteBufferCreator.allocateByteBuffer(true, engine.getSession().getPacketBufferSize());

        synchronized (engine) {
            if (buffers.length == 1) {
                wrap = engine.wrap(buffers[0], sslOutBuffer);
            } else {
                wrap = engine.wrap(buffers, sslOutBuffer);
            }

            sslOutBuffer.flip();

            // Writes only when wrap produced output.
            if (sslOutBuffer.hasRemaining() && sslOutBuffer.hasRemaining()) {
                endpoint.writeInternal(new ByteBuffer[]{sslOutBuffer});
            }
        }

        return wrap;

    }

    /**
     * Runs every delegated task until the engine has none left, then reports the resulting
     * handshake status.
     */
    protected javax.net.ssl.SSLEngineResult.HandshakeStatus tasks() {
        {
            Runnable r = null;
            while ((r = engine.getDelegatedTask()) != null) {
                r.run();
            }
            return engine.getHandshakeStatus();
        }
    }

}
