/*
 * Holds one outstanding request packet and lets a caller block until the transceiver delivers its
 * reply or an error. The transceiver calls notifyResponse from its receive or close path while the
 * requesting thread sits in waitResponse. Both sides meet on the private lock, so a reply that
 * arrives before the wait starts is still seen.
 */
package jeus.sessionserver.central.deprecated;

import java.io.IOException;
import java.io.InterruptedIOException;

import jeus.sessionserver.central.SessionIOException;
import jeus.sessionserver.central.network.Packet;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Session1;

public final class Session {
	// transceiver object
	private SessionTransceiver transceiver;

	// packet of outbound message
	private Packet sndpkt;

	// packet of inbound message
	private Packet rcvpkt;

	/**
	 * Set only when the reply comes with a failure; waitResponse turns it into a
	 * SessionIOException.
	 */
	private Throwable error;

	// lock of waiting
	private final Object lock = new Object();

	public Session(SessionTransceiver transceiver, Packet sndpkt) {
		this.transceiver = transceiver;
		this.sndpkt = sndpkt;
		this.rcvpkt = null;
		this.error = null;
	}

	public Packet getRequestPacket() {
		return sndpkt;
	}

	public Packet getResponsePacket() {
		return rcvpkt;
	}

	/**
	 * 
	 * notifies response packet from session manager
	 */
	public void notifyResponse(Packet packet) {
		synchronized (lock) {
			rcvpkt = packet;
			// notify wakes a single waiter, which matches the one thread that waits in
			// waitResponse.
			lock.notify();
		}
	}

	public void notifyResponse(Packet packet, Throwable t) {
		synchronized (lock) {
			rcvpkt = packet;
			this.error = t;
			lock.notify();
		}
	}

	public Packet waitResponse(long timeout) throws SessionIOException,
			IOException {
		Throwable lerror = null;
		Packet lrcvpkt = null;

		synchronized (lock) {
			// Checked before waiting so that a reply or error delivered earlier returns at once
			// instead of blocking for the whole timeout.
			if (error != null) {
				throw new SessionIOException(ErrorMsgManager.getLocalizedString(
						JeusMessage_Session1._2034, error));
			}

			if (rcvpkt != null) {
				return rcvpkt;
			}

			long starttime = System.currentTimeMillis();

			for (;;) {
				try {
					// Returns on notify or once timeout milliseconds pass; a timeout of 0 waits
					// until notified.
					lock.wait(timeout);
				} catch (InterruptedException ie) {
					// After an interrupt it waits again for the rest of the time, e.g. timeout
					// 20000 interrupted after 5000 waits 15000 more; once the time is used up it
					// fails with IOException.
					long waittime = System.currentTimeMillis() - starttime;

					if (waittime >= timeout) {
						throw new IOException(ie.getMessage());
					}

					timeout -= waittime;
					starttime = System.currentTimeMillis();

					continue;
				}

				lerror = error;
				lrcvpkt = rcvpkt;

				break;
			}
		}

		if (lerror != null) {
			throw new SessionIOException(ErrorMsgManager.getLocalizedString(
					JeusMessage_Session1._2034, error));
		}

		// No packet after waiting means a timeout or a close without error. Removing the queue
		// entry stops a late reply from being matched to this session.
		if (lrcvpkt == null) {
			transceiver.cancelRequest(new Integer(sndpkt.getSequenceNumber()));
		}

		if (lrcvpkt == null) {
			throw new InterruptedIOException(ErrorMsgManager.getLocalizedString(
					JeusMessage_Session1._2035));
		}

		return lrcvpkt;
	}
}
