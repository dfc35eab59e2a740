/*
 * Entity container info that only passes type code 2 to EntityContainerInfo.
 */
package jeus.ejb.ejbserver.containerinfo;

import jeus.util.logging.JeusLogger;

public final class BMEntityContainerInfo extends EntityContainerInfo {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb");

    public BMEntityContainerInfo() {
        super(2);
    }
}
