/*
 * Holds JNDI lookup, cluster and transport settings, each read once from a system property at
 * class initialization.
 */
package jeus.util.properties;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;

public class JeusJNDIProperties extends JeusProperties {

    /**
     * Only this wait timeout goes through the bootstrap lookup; the other fields use the inherited
     * ones. The defaults are 20000 here and 300000 for the recheck period.
     */
    public static final long JNDI_WAIT_TIME_OUT =
            JeusBootstrapPropertyValues.getLongSystemProperty("jeus.jndi.local.tmout", 20000);
    public static final long CLUSTER_RECHECK_PERIOD =
            getLongSystemProperty("jeus.jndi.cluster.recheckto", 300000);
    public static final boolean USE_REMOTE_CONTEXT =
            getBooleanSystemProperty("jeus.jndi.useRemoteContext", false);
    /** The client connections to the naming server use SSL on the JNDI port. */
    public static final boolean USE_SSL =
            getBooleanSystemProperty("jeus.jndi.useSSL", false);
    public static final boolean USE_RMI_REGISTRY =
            getBooleanSystemProperty("jeus.jndi.rmi.useRmiRegistry", true);

}
