package jeus.rmi.impl.transport.support;

import java.rmi.server.RMISocketFactory;

/**
 * Choices shared by the RMI endpoints.
 */
public class EndpointSupport {
    /**
     * @return the socket factory installed for RMI in this process, or the default one
     */
    public static RMISocketFactory chooseFactory() {
        RMISocketFactory factory = RMISocketFactory.getSocketFactory();
        return factory != null ? factory : RMISocketFactory.getDefaultSocketFactory();
    }
}
