/*
 * Entity container info that only passes type code 3 to EntityContainerInfo.
 */
package jeus.ejb.ejbserver.containerinfo;

import jeus.util.logging.JeusLogger;

public final class CMEntityContainerInfo extends EntityContainerInfo {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb");

    public CMEntityContainerInfo() {
        super(3);
    }
}
