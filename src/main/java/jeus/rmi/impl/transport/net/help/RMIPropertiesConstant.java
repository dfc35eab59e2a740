package jeus.rmi.impl.transport.net.help;

import jeus.util.JeusProperties;

/**
 * Settings of the RMI network transport.
 */
public class RMIPropertiesConstant {
    /** The RMI sockets are served by a channel (NIO) selector (jeus.rmi.useChannel). */
    public static final boolean useChannel = JeusProperties.getBooleanParamValue("jeus.rmi.useChannel", false);
}
