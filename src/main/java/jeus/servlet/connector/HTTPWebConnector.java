/*
 * Persistent HTTP connector on the passive base. initialize turns on persistent connections and
 * creates the HTTP content handler creator, and destroy tears that creator down. Each
 * newProcessorTask call returns a new HTTP processor task.
 */
package jeus.servlet.connector;

import jeus.servlet.connector.protocol.http.HTTPProcessorTask;
import jeus.servlet.connector.protocol.http.HTTPWebContentHandlerCreator;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.util.JeusRootClassLoader;
import jeus.util.message.JeusMessage_WebContainer10;

/**
 * <p>
 * HTTPWebConnector does persistent HTTP connection service.
 */
public class HTTPWebConnector extends PassiveWebConnector {
    private ClassLoader classLoader = JeusRootClassLoader.loader;

    public HTTPWebConnector(ContextGroup cp, ConnectionDescriptor connDesc) throws WebConnectorException {
        super(cp, connDesc);

        String dispatcherConfigClass = connDesc.getDispatcherConfigClass();

        // A missing dispatcher config class is only logged; construction still succeeds.
        if (dispatcherConfigClass == null) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10200_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10200_LEVEL, JeusMessage_WebContainer10._10200, name);
            }
            return;
        }
    }

    @Override
    public void initialize() throws StartingException {
        try {
            setPersistentConnection();
            webContentHandlerCreator = new HTTPWebContentHandlerCreator(this, null, null);
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10202_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10202_LEVEL, JeusMessage_WebContainer10._10202, name, t);
            }
            throw new StartingException(t);
        }
    }

    @Override
    public void destroy() {
        // Nulling after destroy makes a second destroy call a no-op.
        if (webContentHandlerCreator != null) {
            webContentHandlerCreator.destroy();
            webContentHandlerCreator = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessorTask newProcessorTask() {
        return new HTTPProcessorTask();
    }
}
