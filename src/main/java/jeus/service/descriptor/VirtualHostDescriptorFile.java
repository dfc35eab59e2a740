/*
 * Handles a virtual-host descriptor whose file name comes from the caller and whose directory
 * argument is null. It applies fillDefault after unmarshalling and calls cleanDefault on a clone
 * before marshalling.
 */
package jeus.service.descriptor;

import java.util.logging.Level;

import jeus.server.ConfigFile;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.xml.binding.jeusDD.VirtualHostsType;

/**
 * This class has methods related to [vhost.xml]<br>
 */
public class VirtualHostDescriptorFile extends ConfigDescriptorFile {
    //	Variable Defined
    public final static String packageName = "jeus.xml.binding.jeusDD";
    public final static String xsdFileName = "virtual-host.xsd";
    public final static String rootElement = "virtual-hosts";
    public VirtualHostDescriptorFile(ConfigFile configFile, String vhostFileName) {
        super(packageName, null, vhostFileName, configFile);
    }

    protected void logException(Exception e) {
        logger.log(Level.SEVERE, "Exception occurred during processing vhost.xml", e);
    }

    public void postUnmarshal(Object obj) {
        VirtualHostsType jeusSystem = (VirtualHostsType) obj;
        try {
			jeusSystem.fillDefault();
        } catch (Exception e) {
            // postUnmarshal declares no checked exceptions, so any exception from fillDefault is
            // rethrown unchecked with the original as its cause.
            throw new JeusRuntimeException("Internal Exception", e);
        }
    }

    public Object preMarshal(Object obj) throws JeusException {
        try {
			VirtualHostsType jeusSystem = (VirtualHostsType) obj;
			Object returnValue = jeusSystem.cloneVirtualHostsType();
			((VirtualHostsType)returnValue).cleanDefault();
			return returnValue;
        } catch (Exception e) {
			// The try also covers the cast, so an object of the wrong type reaches the caller as a
			// JeusException rather than a ClassCastException.
			throw new JeusException(e);
        }
    }
}
