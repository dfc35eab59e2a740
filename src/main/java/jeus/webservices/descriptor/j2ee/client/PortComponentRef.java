package jeus.webservices.descriptor.j2ee.client;

import java.io.Serializable;

/**
 * Serializable pair of a service endpoint interface name and a port component link, both plain
 * strings that stay null until set.
 */
public class PortComponentRef implements Serializable {

    private String serviceEndpointInterface;
    private String portComponentLink;

    /**
     * @return Returns the portComponentLink.
     */
    public String getPortComponentLink() {
        return portComponentLink;
    }
    /**
     * @return Returns the serviceEndpointInterface.
     */
    public String getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }
    /**
     * @param portComponentLink The portComponentLink to set.
     */
    public void setPortComponentLink(String portComponentLink) {
        this.portComponentLink = portComponentLink;
    }
    /**
     * @param serviceEndpointInterface The serviceEndpointInterface to set.
     */
    public void setServiceEndpointInterface(String serviceEndpointInterface) {
        this.serviceEndpointInterface = serviceEndpointInterface;
    }

}
