/*
 * Carries a ManagedConnectionHandler with a resource-allocation failure, so whoever catches it can
 * retrieve it through getAllowed.
 */
package jeus.connector;

import javax.resource.spi.ResourceAllocationException;

public class DisposableAllowedException extends ResourceAllocationException {
    private ManagedConnectionHandler allowed;

    public DisposableAllowedException(ManagedConnectionHandler mch) {
        this.allowed = mch;
    }

    public ManagedConnectionHandler getAllowed() {
        return allowed;
    }
}
