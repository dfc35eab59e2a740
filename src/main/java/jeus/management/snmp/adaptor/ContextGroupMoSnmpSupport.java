package jeus.management.snmp.adaptor;

import java.rmi.RemoteException;

import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.util.Logger;

/**
 * Basis for associating the ContextGroupMo class
 * defined in MO of the SNMP agent with OID(or operationoid) and implementing methods of the agent.
 */
public class ContextGroupMoSnmpSupport extends SnmpSupport {
	public ContextGroupMoSnmpSupport() {
        MBEAN_NAME = "ContextGroupMoMBean";

        // When connectToSnmpAgent() fails, the agent returned by
        // SnmpAgentForRMIImpl.getSnmpAgent() is used instead.
        if (!connectToSnmpAgent()) {
            snmpAgent = SnmpAgentForRMIImpl.getSnmpAgent();
        }
        
        // OID registration errors are only logged, so construction still succeeds, keeping any
        // OIDs added before the failure.
        try {
            initialize();
        } catch (Throwable e) {
            Logger.log("[ContextGroupMoSnmpSupport] Can't add OID", e, 0);
        }
        
    }

    /**
     * Maps each OID to the MBean attribute name served under it.
     */
    public void initialize() throws RemoteException {
		add("1.3.6.1.4.1.14586.100.51.1", "objectName");
		add("1.3.6.1.4.1.14586.100.51.2", "webModules");
		add("1.3.6.1.4.1.14586.100.51.3", "webListeners");
		add("1.3.6.1.4.1.14586.100.51.4", "sessionContainer");
		add("1.3.6.1.4.1.14586.100.51.5", "sessionTimeout");
		add("1.3.6.1.4.1.14586.100.51.8", "deployObjects");
    }
}
