/*
 * Holds an EJB's clustering options: whether the home is clustered (false by default) and two
 * Vectors of idempotent methods, one for the home and one for the remote interface. The Vectors
 * stay null until set. They are stored and returned as the same objects, so callers share them.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;
import java.util.Vector;

import jeus.util.JeusException;

public class EJBClusterDescriptor implements Serializable {
    private boolean homeClustered = false;
    private Vector ejbhomeIdempotentMethods = null;
    private Vector ejbremoteIdempotentMethods = null;

    public void validate() throws JeusException {
    }

    public boolean isHomeClustered() {
        return homeClustered;
    }

    public void setHomeClustered(boolean b) {
        homeClustered = b;
    }

    public Vector getEJBHomeIdempotentMethods() {
        return ejbhomeIdempotentMethods;
    }

    public void setEJBHomeIdempotentMethods(Vector v) {
        ejbhomeIdempotentMethods = v;
    }

    public Vector getEJBRemoteIdempotentMethods() {
        return ejbremoteIdempotentMethods;
    }

    public void setEJBRemoteIdempotentMethods(Vector v) {
        ejbremoteIdempotentMethods = v;
    }
}
