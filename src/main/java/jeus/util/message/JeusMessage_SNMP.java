package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "SNMP" module: the SNMP agent and the SnmpSupport adaptors that map
 * MBean attributes to OIDs.
 */
public final class JeusMessage_SNMP extends JeusMessage {
    public static final String moduleName = "SNMP";

    public static int SNMP_41;
    public static final Level SNMP_41_LEVEL = Level.FINE;
    public static final String SNMP_41_MSG = "SNMP agent {0} : registered MBean servers {1}, reported MBean servers {2}";

    public static int SNMP_42;
    public static final Level SNMP_42_LEVEL = Level.FINE;
    public static final String SNMP_42_MSG = "SNMP agent {0} stops watching the MBean servers";

    public static int SNMP_47;
    public static final Level SNMP_47_LEVEL = Level.WARNING;
    public static final String SNMP_47_MSG = "cannot get the names of the MBean servers";

    public static int SNMP_48;
    public static final Level SNMP_48_LEVEL = Level.WARNING;
    public static final String SNMP_48_MSG = "cannot get the MBean server {0}";

    public static int SNMP_51;
    public static final Level SNMP_51_LEVEL = Level.WARNING;
    public static final String SNMP_51_MSG = "{0} cannot add its OIDs to the SNMP agent";

    static {
        // Must stay last: the _LEVEL fields above are set before init reads them.
        ErrorMsgManager.init(JeusMessage_SNMP.class);
    }
}
