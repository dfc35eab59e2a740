/*
 * Stands between the server and a deployed resource adapter and passes each ResourceAdapter call
 * through to it. While the call runs, the module's class loader is the context loader, and the
 * previous loader is put back afterwards. When a ConnectorLogger has been set, each successful
 * endpoint activation records its ActivationSpec and each deactivation removes it.
 * completeRecovery clears the whole log. getActivationSpecClass finds the listener's spec class in
 * the adapter's descriptor and loads it with the module loader. The logger must be set before
 * activations for them to be recorded.
 */
package jeus.connector;

import java.util.Iterator;

import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

import jeus.xml.binding.connectorHelper.ConnectorPair;
import jeus.xml.binding.j2ee.MessagelistenerType;

/**
 * The server's hold on a deployed resource adapter: each call runs with the module's class loader
 * as the context loader, and every activated endpoint's ActivationSpec is written to the module's
 * connector log so its XA resources can be recovered after a crash.
 */
public class ManagedResourceAdapter implements ResourceAdapter {
    private final ConnectorPair desc;
    private final ResourceAdapter ra;
    private final ClassLoader loader;
    /**
     * Null until setLogger is called; every logging step is skipped while it is null.
     */
    private ConnectorLogger logger;

    public ManagedResourceAdapter(ConnectorPair desc, ResourceAdapter ra, ClassLoader loader) {
        this.desc = desc;
        this.ra = ra;
        this.loader = loader;
    }

    public ResourceAdapter getResourceAdapter() {
        return ra;
    }

    public void setLogger(ConnectorLogger logger) {
        this.logger = logger;
    }

    /**
     * Forgets the ActivationSpecs of the previous run once their transactions are recovered.
     */
    public void completeRecovery() {
        // Drops every logged ActivationSpec at once; with no logger it does nothing.
        if (logger != null)
            logger.removeAll();
    }

    /**
     * The ActivationSpec class the adapter declares for the message listener type.
     */
    public Class getActivationSpecClass(String messagingType) throws ResourceException {
        for (Iterator it = desc.getMessageListenerDescriptor().iterator(); it.hasNext();) {
            MessagelistenerType listener = (MessagelistenerType) it.next();
            // Matched by exact, case-sensitive string against each declared listener type in turn;
            // the first match is loaded.
            if (messagingType.equals(listener.getMessagelistenerType().getValue())) {
                String specClass = listener.getActivationspec().getActivationspecClass().getValue();
                try {
                    return loader.loadClass(specClass);
                } catch (ClassNotFoundException e) {
                    throw new ResourceException("cannot load the activation spec " + specClass, e);
                }
            }
        }
        // Reached only when no declared listener type matches, and the message names both the
        // module and the type.
        throw new ResourceException("the resource adapter " + desc.getModuleName()
                + " has no message listener " + messagingType);
    }

    public void start(BootstrapContext ctx) throws ResourceAdapterInternalException {
        ClassLoader old = swapLoader();
        try {
            ra.start(ctx);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    public void stop() {
        ClassLoader old = swapLoader();
        try {
            ra.stop();
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    public void endpointActivation(MessageEndpointFactory factory, ActivationSpec spec) throws ResourceException {
        ClassLoader old = swapLoader();
        try {
            ra.endpointActivation(factory, spec);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
        // Logged only after the adapter accepted the activation; if endpointActivation throws, no
        // spec is recorded.
        if (logger != null)
            logger.logActivationSpec(spec);
    }

    public void endpointDeactivation(MessageEndpointFactory factory, ActivationSpec spec) {
        ClassLoader old = swapLoader();
        try {
            ra.endpointDeactivation(factory, spec);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
        // Removed after the adapter's deactivation returns, as that call declares no checked
        // exception.
        if (logger != null)
            logger.removeActivationSpec(spec);
    }

    public XAResource[] getXAResources(ActivationSpec[] specs) throws ResourceException {
        ClassLoader old = swapLoader();
        try {
            return ra.getXAResources(specs);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    /**
     * Returns the loader to restore; with a null module loader the thread's own loader stays in
     * place and is restored to itself.
     */
    private ClassLoader swapLoader() {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        if (loader != null)
            Thread.currentThread().setContextClassLoader(loader);
        return old;
    }
}
