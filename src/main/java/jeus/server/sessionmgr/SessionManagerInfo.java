/*
 * Serializable holder for one manager's descriptor and its active and passivated session counts.
 * SessionManagerImpl.getInfo fills it, and the skeleton writes arrays of it back to remote
 * callers.
 */
package jeus.server.sessionmgr;

import java.io.Serializable;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;

public class SessionManagerInfo implements Serializable {
    private SessionManagerDescriptor desc;
    private int numActiveSession;
    private int numPassivatedSession;

    public SessionManagerInfo() { }
    public SessionManagerDescriptor getDescriptor() { return desc; }
    public void setDescriptor(SessionManagerDescriptor desc) { this.desc = desc; }
    public int getNumActiveSession() { return numActiveSession; }
    public void setNumActiveSession(int numActiveSession) { this.numActiveSession = numActiveSession; }
    public int getNumPassivatedSession() { return numPassivatedSession; }
    public void setNumPassivatedSession(int numPassivatedSession) { this.numPassivatedSession = numPassivatedSession; }
}
