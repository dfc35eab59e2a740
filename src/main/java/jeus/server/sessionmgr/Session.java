/*
 * Holds one request packet and blocks a caller in waitResponse until another thread delivers a
 * reply or an error through notifyResponse, or until a timeout passes. Both sides share rcvpkt and
 * error under a private lock, so a reply that arrives before waitResponse starts is returned at
 * once.
 */
package jeus.server.sessionmgr;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.rmi.RemoteException;

final class Session {

    private SessionTransceiver transceiver;
    private Packet sndpkt;
    private Packet rcvpkt;
    private Throwable error;

    private Object lock = new Object();

    Session(SessionTransceiver transceiver, Packet snd) {
        this.transceiver = transceiver;
        sndpkt = snd;
        rcvpkt = null;
        error = null;
    }

    Packet getRequestPacket() {
        return sndpkt;
    }

    Packet getResponsePacket() {
        return rcvpkt;
    }

    void notifyResponse(Packet rcv) {
        synchronized(lock) {
            rcvpkt = rcv;
            lock.notify();
        }
    }

    /**
     * A non-null o wins over rcv: waitResponse throws RemoteException even when a packet is also
     * set.
     */
    void notifyResponse(Packet rcv, Throwable o) {
        synchronized(lock) {
            rcvpkt = rcv;
            error = o;
            lock.notify();
        }
    }

    Packet waitResponse(long timeout) throws RemoteException, IOException {
        Throwable lerror = null;
        Packet lrcvpkt = null;
        synchronized (lock) {
            if (error != null) {
                throw new RemoteException("[Session] error occured while waiting response", error);
            } else if (rcvpkt != null) {
                return rcvpkt;
            }else {
                long starttime = System.currentTimeMillis();
                long remaining = timeout;
                while(rcvpkt == null && error == null) {
                    try {
                        // wait can return early, so elapsed time is measured from starttime and
                        // remaining shrinks: with timeout 5000 and a wake-up after 2000 ms, the
                        // next wait is 3000. A timeout of 0 passes 0 to wait, which blocks until
                        // notified.
                        lock.wait(remaining);
                        long waittime = System.currentTimeMillis() - starttime;
                        if (waittime >= timeout) {
                            break;
                        }
                        remaining = timeout - waittime;
                    } catch (InterruptedException ie) {
                        long waittime = System.currentTimeMillis() - starttime;
                        if (waittime >= timeout) {
                            throw new IOException(ie.getMessage());
                        }
                        else {
                            remaining = timeout - waittime;
                        }
                    }
                }
                lerror = error;
                lrcvpkt = rcvpkt;
            }
        }
        if (lerror != null) {
            throw new RemoteException("[Session] error occured while waiting response", error);
        }
        // No reply by the deadline: the transceiver is asked to cancel the request by its sequence
        // number before the timeout is thrown.
        if (lrcvpkt == null) {
            transceiver.cancelRequest(new Integer(sndpkt.getSequenceNumber()));
        }
        if (lrcvpkt == null) {
            throw new InterruptedIOException("Read timed out");
        }
        return lrcvpkt;
    }
}
