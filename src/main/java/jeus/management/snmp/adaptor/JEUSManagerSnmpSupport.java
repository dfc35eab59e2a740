/*
 * Registers the JEUSManagerMBean attributes with the SNMP agent under fixed OIDs, one add call per
 * attribute. The constructor sets MBEAN_NAME, gets an agent (falling back to SnmpAgentForRMIImpl's
 * agent when connectToSnmpAgent returns false) and then runs initialize.
 */
package jeus.management.snmp.adaptor;

import java.rmi.RemoteException;

import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.util.Logger;

/**
 * Basis for associating the JEUSManager class
 * defined in MO of the SNMP agent with OID(or operationoid) and implementing methods of the agent.
 */
public class JEUSManagerSnmpSupport extends SnmpSupport {
    public JEUSManagerSnmpSupport() {
        MBEAN_NAME = "JEUSManagerMBean";
  
        if (!connectToSnmpAgent()) {
            snmpAgent = SnmpAgentForRMIImpl.getSnmpAgent();
        }
        
        try {
            // Any Throwable from initialize, including RemoteException, is only logged, so
            // construction still completes even if some OIDs were not added.
            initialize();
        } catch (Throwable e) {
            Logger.log("[JEUSManagerSnmpSupport] Can't add OID", e, 0);
        }   
    }

    public void initialize() throws RemoteException {
        // The OID suffixes are not contiguous, and each add pairs one OID with one attribute name.
        add("1.3.6.1.4.1.14586.100.77.1", "objectName");
        add("1.3.6.1.4.1.14586.100.77.2", "serverVersion");
        add("1.3.6.1.4.1.14586.100.77.3", "serverVendor");
        add("1.3.6.1.4.1.14586.100.77.4", "javaVMs");
        add("1.3.6.1.4.1.14586.100.77.5", "jeusServices");
        add("1.3.6.1.4.1.14586.100.77.6", "j2eeServers");
        add("1.3.6.1.4.1.14586.100.77.9", "nodesFromDescriptor");
        add("1.3.6.1.4.1.14586.100.77.10", "aliveNodeNames");
        add("1.3.6.1.4.1.14586.100.77.11", "jeusHome");
        add("1.3.6.1.4.1.14586.100.77.12", "pID");
        add("1.3.6.1.4.1.14586.100.77.15", "j2eeServerNames");
    }
}
