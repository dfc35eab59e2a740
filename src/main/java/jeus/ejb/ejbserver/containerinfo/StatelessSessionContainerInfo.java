package jeus.ejb.ejbserver.containerinfo;

import jeus.util.logging.JeusLogger;

/**
 * Holds information about a stateless session bean container.
 */
public final class StatelessSessionContainerInfo extends ContainerInfo {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb");

    public StatelessSessionContainerInfo() {
        // Type code 0. Stateless containers add no fields to ContainerInfo.
        super(0);
    }
}
