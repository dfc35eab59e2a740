package jeus.ejb.timer.cluster;

import java.io.Serializable;

import jeus.ejb.timer.persistent.TimerHandleImpl;

/**
 * A persistent timer handed to the cluster member that is to run it, with its next expiration.
 */
public class ClusterWideTimerMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final TimerHandleImpl timerHandleImpl;
	private final long expirationTime;

	public ClusterWideTimerMessage(TimerHandleImpl timerHandleImpl, long expirationTime) {
		this.timerHandleImpl = timerHandleImpl;
		this.expirationTime = expirationTime;
	}

	public TimerHandleImpl getTimerHandleImpl() {
		return timerHandleImpl;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public String toString() {
		return "ClusterWideTimerMessage[" + timerHandleImpl + " at " + new java.util.Date(expirationTime) + "]";
	}
}
