package jeus.connector;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Wrapper of {@link javax.resource.spi.ConnectionManager}
 */
public class ConnectionManagerImplWrapper implements ConnectionManager {
    private ConnectionManagerImpl impl;

    /**
     * Constructor to initializing ConnectionMangerImpl.
     * @param impl {@link jeus.connector.ConnectionManagerImpl}
     */
    public ConnectionManagerImplWrapper(ConnectionManagerImpl impl) {
        this.impl = impl;
    }

    /**
     * This method will be called when the application finds the connection.
     * @param mcf     instance of ManagedConnectionFactory
     * @param cxRequestInfo instance of connection request information.
     *
     * @return Connection to be used by the application.
     * @throws ResourceException occors when this method fails
     */
    public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        // Passes a null subject and skips the BasicPassword check made by
        // ConnectionManagerImpl.allocateConnection. The mcf argument is not used.
        return impl.getConnection(cxRequestInfo, null);
    }
}
