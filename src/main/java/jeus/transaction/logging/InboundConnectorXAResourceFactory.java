package jeus.transaction.logging;

import javax.naming.Reference;
import javax.transaction.xa.XAResource;

/**
 * Recovers the XA resource of a resource adapter's inbound (message endpoint) transactions. The
 * reference comes from the endpoint factory, and its object factory yields the resource
 * adapter's XA resources.
 */
public final class InboundConnectorXAResourceFactory extends AbstractXAResourceFactory {
    private static final long serialVersionUID = 4631902274418825735L;

    public InboundConnectorXAResourceFactory(Reference ref) {
        super(ref);
    }

    protected synchronized void open() throws Exception {
        Object resource = resolve(ref);
        if (resource instanceof XAResource[] && ((XAResource[]) resource).length > 0)
            resource = ((XAResource[]) resource)[0];
        if (!(resource instanceof XAResource))
            throw new IllegalArgumentException("the reference yields no XA resource : " + ref);
        xaResource = (XAResource) resource;
    }
}
