/*
 * Holds one server's IP address, JMS service port, a data-providing flag and a weight, all stored
 * unchecked.
 */
package jeus.descriptor.jms;

import java.io.Serializable;

/**
 * Address and JMS service port of a single JMS server.
 * Two instances are equal when their IP addresses are equal.
 */

public class ServerInfoDescriptor implements Serializable, JMSDescriptorClass {
    public static final boolean DEFAULT_isDataProviding = false;
    public static final int DEFAULT_weight = 1;

    public String ipAddress;
    /**
     * Stays -1 until a port is assigned through setJmsServicePort or setPort, both of which write
     * this field.
     */
    public int jmsServicePort = -1;

    public void setIpAddress(String _ipAddress) {
        ipAddress = _ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean equals(Object obj) {
        if (obj instanceof ServerInfoDescriptor) {
            ServerInfoDescriptor tpinfo = (ServerInfoDescriptor) obj;
            // Compares only ipAddress, so two servers on one address with different ports are
            // equal. If this side's ipAddress is null, the call throws NullPointerException.
            return ipAddress.equals(tpinfo.ipAddress);
        }

        return false;
    }

    public int hashCode() {
        // A null address falls back to identity hashing. A non-null one hashes like its string, so
        // descriptors that compare equal hash alike.
        return ipAddress == null ? super.hashCode() : ipAddress.hashCode();
    }

    public int getJmsServicePort() {
        return jmsServicePort;
    }

    public void setJmsServicePort(int jmsServicePort) {
        this.jmsServicePort = jmsServicePort;
    }

    public boolean isDataProviding = DEFAULT_isDataProviding;
    public int weight = DEFAULT_weight;

    /** The JMS service port, as the configuration tools name it. */
    public int getPort() {
        return jmsServicePort;
    }

    public void setPort(int port) {
        this.jmsServicePort = port;
    }

    public boolean getIsDataProviding() {
        return isDataProviding;
    }

    public void setIsDataProviding(boolean _isDataProviding) {
        isDataProviding = _isDataProviding;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int _weight) {
        weight = _weight;
    }
}
