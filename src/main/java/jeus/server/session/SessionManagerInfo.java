/*
 * Serializable holder that pairs a session manager descriptor with its active and passivated
 * session counts. The plain setters do no validation, and counts that are never set stay at 0.
 */
package jeus.server.session;

import java.io.Serializable;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;

public class SessionManagerInfo implements Serializable {

	private SessionManagerDescriptor desc;
	private int numActiveSession;
	private int numPassivatedSession;

    public SessionManagerDescriptor getDescriptor() {
        return desc;
	}

	public void setDescriptor(SessionManagerDescriptor desc) {
		this.desc = desc;
	}

	public int getNumActiveSession() {
		return numActiveSession;
	}

	public void setNumActiveSession(int numActiveSession) {
		this.numActiveSession = numActiveSession;
	}

	public int getNumPassivatedSession() {
		return numPassivatedSession;
	}

	public void setNumPassivatedSession(int numPassivatedSession) {
		this.numPassivatedSession = numPassivatedSession;
	}
}
