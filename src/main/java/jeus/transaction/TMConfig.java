package jeus.transaction;

import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.util.properties.JeusTMProperties;

/**
 * The timeouts (in milliseconds) and the I/O mode the transaction manager runs with. They start
 * from the jeus.tm.* system properties and are replaced by the container's tm-config when the
 * server transaction manager starts.
 */
public final class TMConfig {
    /** Time a transaction may stay active before it is rolled back. */
    public static long activeTO;
    /** Time the root waits for the prepare answers of its subordinates. */
    public static long prepareTO;
    /** Time a prepared subordinate waits for the decision of its root. */
    public static long preparedTO;
    /** Time the root waits for the commit answers of its subordinates. */
    public static long commitTO;
    public static long recoveryTO;
    public static long uncompletedTO;
    /** Whether the links between transaction managers use non-blocking I/O. */
    public static boolean nonBlocking;

    static {
        // a client VM, whose transaction manager takes no tm-config, runs with the properties
        initialize();
    }

    private TMConfig() {
    }

    public static void initialize() {
        activeTO = JeusTMProperties.activeTO;
        prepareTO = JeusTMProperties.prepareTO;
        preparedTO = JeusTMProperties.preparedTO;
        commitTO = JeusTMProperties.commitTO;
        recoveryTO = JeusTMProperties.recoveryTO;
        uncompletedTO = JeusTMProperties.uncompletedTO;
        nonBlocking = JeusTMProperties.isNonBlocking;
    }

    /**
     * Takes the timeouts of the given tm-config; without one the property values stay.
     */
    public static void configure(TransactionManagerDescriptor desc) {
        if (desc == null)
            return;
        activeTO = desc.getTMActiveTO();
        prepareTO = desc.getTMPrepareTO();
        preparedTO = desc.getTMPreparedTO();
        commitTO = desc.getTMCommitTO();
        recoveryTO = desc.getTMRecoveryTO();
        uncompletedTO = desc.getTMUncompletedTO();
    }
}
