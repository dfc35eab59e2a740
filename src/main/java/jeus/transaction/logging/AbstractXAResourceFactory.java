package jeus.transaction.logging;

import javax.naming.Reference;
import javax.naming.spi.NamingManager;
import javax.transaction.xa.XAResource;

import jeus.util.logging.JeusLogger;

/**
 * An XAResourceFactory that rebuilds its XA resource from a JNDI Reference, which is what goes
 * into the transaction log. openConnection calls open, which sets xaResource; closeConnection
 * calls close with it.
 */
public abstract class AbstractXAResourceFactory implements XAResourceFactory {
    protected static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction.recovery");

    protected final Reference ref;

    protected transient XAResource xaResource;

    protected AbstractXAResourceFactory(Reference ref) {
        this.ref = ref;
    }

    public void openConnection() throws Exception {
        open();
    }

    public XAResource getXAResource() {
        return xaResource;
    }

    public synchronized void closeConnection() {
        close(xaResource);
    }

    /**
     * Sets xaResource for the referenced resource manager.
     */
    protected void open() throws Exception {
    }

    /**
     * Releases what open acquired for the given resource.
     */
    public void close(XAResource xaResource) {
        this.xaResource = null;
    }

    public Reference getReference() {
        return ref;
    }

    /**
     * The object the reference stands for, built by its object factory.
     */
    protected static Object resolve(Reference ref) throws Exception {
        return NamingManager.getObjectInstance(ref, null, null, null);
    }

    public String toString() {
        return getClass().getName() + "[" + ref.getClassName() + "]";
    }
}
