/*
 * Gives the transaction manager an XAResource for a connector resource named by a JNDI Reference.
 * open checks that the reference belongs to ConnectorFactory and reads the module and export names
 * from it. It then creates a managed connection from that module's ManagedConnectionFactory and
 * takes its XAResource. close destroys that connection and clears the inherited xaResource, so
 * each open should be paired with a close.
 */
package jeus.transaction.logging;

import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.transaction.xa.XAResource;

import jeus.connector.ConnectorFactory;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.transaction.TMException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_TM3;

public final class ConnectorXAResourceFactory extends AbstractXAResourceFactory {
    /**
     * Transient, so it is null after deserialization until open runs again.
     */
    private transient ManagedConnection managedConnection;

    private static final long serialVersionUID = -134614200505131685L;

    public ConnectorXAResourceFactory(Reference ref) {
        super(ref);
    }

    protected void open() throws Exception {
        String factoryClassName = ref.getFactoryClassName();
        // References made by any other factory class are rejected with TMException.
        if (!factoryClassName.equals(ConnectorFactory.class.getName())) {
            throw new TMException("Unknown resource reference : " + factoryClassName);
        }

        // The reference must hold the module name at position 0 and the export name at position 1,
        // both as Strings.
        String moduleName = (String) ref.get(0).getContent();
        String exportName = (String) ref.get(1).getContent();

        ManagedConnectionFactory mcf = ConnectorFactory.getManagedConnectionFactory(moduleName, exportName);

        // With no factory for the module, the reference is recorded with ResourceAdapterModule and
        // open fails with ResourceException.
        if (mcf == null) {
            logger.logp(JeusMessage_TM3._5502_LEVEL, "TMServer", "getControlSession", JeusMessage_TM3._5502);
            ResourceAdapterModule.addRecoveredReference(ref);
            throw new ResourceException(ErrorMsgManager.getLocalizedString(JeusMessage_TM3._5502));
        }

        logger.logp(JeusMessage_TM3._5503_LEVEL, "TMServer", "getControlSession", JeusMessage_TM3._5503);
        managedConnection = mcf.createManagedConnection(null, null);

        logger.logp(JeusMessage_TM3._5504_LEVEL, "TMServer", "getControlSession", JeusMessage_TM3._5504);
        try {
            xaResource = managedConnection.getXAResource();
        } catch (ResourceException e) {
            // Destroys the connection just created before rethrowing, so a failed open leaves no
            // connection open.
            close(null);
            throw e;
        }

        logger.logp(JeusMessage_TM3._5505_LEVEL, "TMServer", "getControlSession", JeusMessage_TM3._5505);
    }

    /**
     * Ignores its argument and releases the connection this factory opened. A failure in destroy
     * is only logged, and both fields are cleared in every case, so a later open starts fresh.
     */
    @Override
    public synchronized void close(XAResource xaResource) {
        if (managedConnection != null) {
            try {
                logger.logp(JeusMessage_TM3._5493_LEVEL, "TMServer", "resyncXAResources", JeusMessage_TM3._5493);
                managedConnection.destroy();
            } catch (Throwable t) {
                logger.logp(JeusMessage_TM3._5494_LEVEL, "TMServer", "resyncXAResources", JeusMessage_TM3._5494, t);
            } finally {
                managedConnection = null;
            }
        }
        this.xaResource = null;
    }

    public String toString() {
        return "ConnectorXAResourceFactory[" + ref.getFactoryClassName() + ":" + ref.getClassName() + "]";
    }
}
