/*
 * Holds a session manager's descriptor and its active and passivated session counts as plain
 * fields. Each has a getter and setter with no checks, so a reader gets whatever the caller last
 * set.
 */
package jeus.sessionserver.central;

import java.io.Serializable;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;

/**
 * Snapshot of one session manager: its descriptor and how many sessions it keeps active and
 * passivated.
 */
public class SessionManagerInfo implements Serializable
{
    private SessionManagerDescriptor desc;
    /**
     * Stays 0 until setNumActiveSession is called; the setter accepts any int, negative values
     * included.
     */
    private int numActiveSession;
    /**
     * Like the active count, it defaults to 0 and is never derived from the descriptor.
     */
    private int numPassivatedSession;

    public SessionManagerDescriptor getDescriptor()
    {
        return desc;
    }

    public void setDescriptor(SessionManagerDescriptor desc)
    {
        this.desc = desc;
    }

    public int getNumActiveSession()
    {
        return numActiveSession;
    }

    public void setNumActiveSession(int numActiveSession)
    {
        this.numActiveSession = numActiveSession;
    }

    public int getNumPassivatedSession()
    {
        return numPassivatedSession;
    }

    public void setNumPassivatedSession(int numPassivatedSession)
    {
        this.numPassivatedSession = numPassivatedSession;
    }
}
