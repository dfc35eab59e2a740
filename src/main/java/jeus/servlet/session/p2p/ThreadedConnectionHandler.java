/*
 * Connection handler for blocking sockets in which each connection owns one reader thread.
 * initSocket wraps the socket streams with buffering and starts the thread on the first call; the
 * thread loops until the state is destroyed, waiting while disconnected, then reading one packet
 * at a time and passing it to messageHandler. Sending writes straight to the buffered output
 * stream on the caller's thread.
 */
package jeus.servlet.session.p2p;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 Blocked I/O를 사용하는 Connection Handler로서 읽고 쓰는 기능을 구현한다.
 */
final class ThreadedConnectionHandler extends ConnectionHandler implements Runnable {
    
    // socket stuff
    private InputStream in;
    private OutputStream out;
    
    private Thread thread = null;

    /** Simple Constructor */
    public ThreadedConnectionHandler(SCRemoteContainer container, SCAddress remoteId) {
        super(container, remoteId);
    }
    
    protected void initSocket(Socket soc) throws IOException {
        this.out = new DataOutputStream(new BufferedOutputStream(soc.getOutputStream()));
        this.in = new BufferedInputStream(soc.getInputStream());
        // The reader thread is created once; later initSocket calls only replace the streams,
        // which the running loop then reads from.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.setName(remoteId.toString());
            this.thread.start();
        }
    }

    protected void preClose() {
    }

    /** 패킷을 보낸다. */
    protected boolean sendInternal(SCPacket pkt) throws IOException {
        pkt.send(this.out);
        return true;
    }
    
    protected SCPacket recvInternal() throws IOException {
        return SCPacket.recv(this.in);
    }

    /** 실제 패킷을 수신하고 전송하는 동작을 취한다. */
    public void run() {
        SCPacket rcvpkt;
    
        while (!state.isDestroyed()) {
            if (!state.isConnected()) {
                // Blocks while the connection is down instead of reading from a dead stream.
                state.waitConnected();
            }
            rcvpkt = this.recv();
            messageHandler.handleMessage(rcvpkt);
        }
    }
}
