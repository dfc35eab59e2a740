package jeus.transaction.resources;

import javax.transaction.xa.XAResource;

/**
 * JEUS-specific extension of XAResource.
 */

public interface JeusXAResource extends XAResource {
    /**
     * enforced end of resource operation.
     */
    public void enforceEnd() throws javax.transaction.xa.XAException;

}
