/*
 * Keeps one socket connection to a broker and matches responses to requests by sequence number.
 * send registers the Session in queue under its request packet's sequence number before writing
 * the packet, while sendAsync writes without registering. A daemon receiver thread, started by the
 * constructor, reads packets in a loop, removes the matching Session from queue and hands the
 * packet to it through notifyResponse. A shutdown packet, a read error or close sets running to
 * false; after that, pending sessions get an error and no new ones are queued. queueLock guards
 * running and queue, and sendLock serializes writes to out.
 */
package jeus.server.sessionmgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;

import jeus.servlet.net.JeusSocket;
import jeus.servlet.net.PipeSocket;
import jeus.util.Logger;

/**
 * [JEUS] class SessionTransceiver
 * <p/>
 * SessionManager 안에서 Session 의 request 를 브로커로 보내고, 받은 응답을 해당 Session 에 전달한다.
 * <p/>
 * 이 클래스는 Session 인스턴스의 request 를 브로커로 보낸다.
 * 보낼 때는 Session 에서 Request Packet 을 얻어서 보낸다.
 * --> 따라서 HashMap 은 이것이 보낸 request 를 모으기 위해서 존재한다. 간단히 말해서 <Integer, Session> 조합으로 된다.
 */

final class SessionTransceiver implements Runnable {

    /**
     * Set once from the os.name property; close uses it to decide whether to close the socket.
     */
    private static boolean OS_AIX = false;

    static {
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName != null && osName.startsWith("aix")) {
            OS_AIX = true;
        } else {
            OS_AIX = false;
        }
    }

    public final static int MAX_BUF_SIZE = 16 * 1024;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private HashMap queue;                /* hashmap for sequence-number and session object */
    private Thread receiver;                /* packet receiver */
    private boolean running;
    private int sequenceNumber = 0;                /* sequence number = seqno */
    private Object queueLock = new Object();
    private Object sendLock = new Object();
    private String hostname;
    private int port;
    private int connectionTimeout;    // Socket Connection Timeout

    SessionTransceiver(String hostname, int port, int timeout) throws IOException {
        sequenceNumber = 0;
        this.hostname = hostname;
        this.port = port;
        this.connectionTimeout = timeout;

        connect();

        queue = new HashMap();
        running = true;

        receiver = new Thread(this);
        receiver.setName("SessionTransceiver[" + SMAcceptor.socketInfo(socket) + "]");
        receiver.setDaemon(true);
        receiver.start();
        Logger.log("[SessionTransceiver] new thread created (" + receiver.getName() + ")", 0);
    }

    /**
     * 지정된 node 에 접속시도
     */
    private boolean connect() throws IOException {
        socket = JeusSocket.getSocket(hostname, port, connectionTimeout);
        try {
            socket.setTcpNoDelay(true);
        } catch (Exception e) {
        }
        // With the read timeout, the blocking read in the receiver loop ends with an
        // InterruptedIOException, so the loop can recheck running after close.
        socket.setSoTimeout(ServiceHandler.SO_TIMEOUT);
        in = new BufferedInputStream(socket.getInputStream(), MAX_BUF_SIZE);
        out = new BufferedOutputStream(socket.getOutputStream(), MAX_BUF_SIZE);

        return true;
    }

    /**
     * seqno : 자동으로 순차적으로 1 씩 증가한다. 100000000 이상이 되면 0 부터 다시 센다.
     *
     * @return seqno
     */
    int getSequenceNumber() {
        int result = 0;

        synchronized (this) {
            // Example: when sequenceNumber is 99999999, the call returns 100000000 and resets the
            // counter, so the next call returns 1; results run from 1 to 100000000. This locks the
            // instance, not queueLock.
            result = ++sequenceNumber;
            if (sequenceNumber >= 100000000) {
                sequenceNumber = 0;
            }
        }

        return result;
    }

    /**
     * 서버에 session data 를 전송하고 응답이 오길 기다리지 않고 종료한다.
     *
     * @param session send to server
     */
    void sendAsync(Session session) throws IOException {
        Packet sndpkt = session.getRequestPacket();
        send(sndpkt);
    }

    /**
     * 서버에 session data 를 전송한다. 응답은 queue 에 등록된 session 으로 전달된다.
     *
     * @param session - send to server
     */
    void send(Session session) throws IOException {
        boolean queued = false;
        Packet sndpkt = session.getRequestPacket();
        synchronized (queueLock) {
            if (running == true) {
                // The session is registered before the write, so a response that arrives right
                // after the write already finds it.
                queue.put(new Integer(sndpkt.getSequenceNumber()), session);
                queued = true;
            }
        }

        if (queued == true) {
            send(sndpkt);
            return;
        }


        // Reached only after close or the receiver has set running to false; the session learns of
        // the failure before the exception reaches the caller.
        IOException e = new IOException("transceiver shutdowned");
        session.notifyResponse(null, e);

        throw e;
    }

    private void send(Packet packet) throws IOException {
        synchronized (sendLock) {
            // close sets out to null, so writes after close fail here rather than on a closed
            // stream.
            if (out == null) {
                throw new IOException("transceiver shutdowned");
            }
            packet.send(out);
        }
    }

    /**
     * 응답을 기다리는 목록에서 해당 요청을 제거한다.
     */
    void cancelRequest(Integer seqno) {
        synchronized (queueLock) {
            // Once running is false the queue is left alone, because the receiver is then
            // notifying and clearing it.
            if (running == true) {
                queue.remove(seqno);
            }
        }
    }

    void close(String smName) throws IOException {
        synchronized (queueLock) {
            // Clearing running first stops new requests from being queued and lets the receiver
            // exit at its next read timeout.
            running = false;
        }

        if (out != null) {
            try {
                // The final packet goes through send(Packet), so it is written under sendLock
                // before out is closed.
                Packet packet = Packet.makePacket(19, 0, smName, null, null);

                send(packet);

                out.close();
                // The socket itself is closed only for a PipeSocket on systems other than AIX; in
                // every other case only the output stream is closed here.
                if (socket != null && //
                        OS_AIX == false && //
                        socket instanceof PipeSocket) {
                    socket.close();
                }

                // With the fields nulled, later send calls fail with "transceiver shutdowned".
                socket = null;
                out = null;
                in = null;
            } catch (IOException ioe) {
                throw ioe;
            } catch (Throwable t) {
                throw new IOException(t.getMessage());
            }
        }
    }

    private void handleReceiveMessage() {
        while (running == true) {
            try {
                Packet rcvpkt = new Packet();
                rcvpkt.receive(in);

                // Responses are removed from the queue under queueLock, so each sequence number is
                // delivered at most once. A response whose session was cancelled or never
                // registered, as with sendAsync, is logged and dropped.
                if (rcvpkt.isShutdownMessage() == false) {
                    Session session = null;
                    synchronized (queueLock) {
                        // Checked again under the lock, because close may have cleared running
                        // while this thread was blocked in receive.
                        if (running == false) {
                            break;
                        }
                        session = (Session) queue.remove(new Integer(rcvpkt.getSequenceNumber()));
                    }
                    if (session == null) {
                        Logger.log("[SessionTransceiver] unwanted message : opcode = " + rcvpkt.getOpcode() + ", id = " +
                                rcvpkt.getSequenceNumber(), 0);
                    } else {
                        session.notifyResponse(rcvpkt);
                    }
                } else {
                    handleShutdownRequest(rcvpkt);
                }
            } catch (InterruptedIOException iie) {
                /* shutdown through close() or socket timed out */
                /* if still running, keep reading; otherwise close the connection */
                if (running == false) {
                    // Fields are copied into locals first, because close may null them at the same
                    // time.
                    try {
                        OutputStream oo = out;
                        if (oo != null) {
                            oo.close();
                        }

                        InputStream ii = in;
                        if (ii != null) {
                            ii.close();
                        }

                        Socket soc = socket;
                        if (soc != null) {
                            soc.close();
                        }
                    } catch (Exception e) {
                        /* Don't care */
                    }
                    Logger.log("[SessionTransceiver] read timed out. connection shutdowned", 0);
                    break;
                }
            } catch (Throwable t) {

                // Any other failure, including end of stream or a broken connection, stops the
                // loop, and every pending session receives the same throwable.
                synchronized (queueLock) {
                    running = false;
                }

                // The queue is walked without queueLock: once running is false, send and
                // cancelRequest no longer change it, so only this thread touches it.
                Iterator iterator = queue.values().iterator();

                while (iterator.hasNext()) {
                    Session s = (Session) iterator.next();
                    s.notifyResponse(null, t);
                }

                queue.clear();

                if (t instanceof IOException) {
                    Logger.log("[SessionTransceiver] connection closed : " + t.getMessage(), 0);
                } else {
                    Logger.log("[SessionTransceiver] handle receive message error", t, 0);
                }

                break;
            }
        }

        Logger.log("[SessionTransceiver] shutdowned (" + (receiver == null ? null : receiver.getName()) + ")", 1);
    }

    /**
     * Stops the loop and notifies every session still waiting in the queue with an error.
     */
    private void handleShutdownRequest(Packet rcvpkt) {
        synchronized (queueLock) {
            running = false;
        }

        // The shutdown packet's content is not read. Every waiter gets the same IOException, and
        // the loop ends because running is now false.
        IOException e = new IOException("transceiver shutdowned");
        Iterator iterator = queue.values().iterator();
        while (iterator.hasNext()) {
            Session s = (Session) iterator.next();
            s.notifyResponse(null, e);
        }
        queue.clear();
    }

    public void run() {
        handleReceiveMessage();    // 실제 메시지를 받아서 처리한다
    }
}
