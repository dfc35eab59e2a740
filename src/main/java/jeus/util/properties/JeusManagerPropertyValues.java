/*
 * Derives the default RMI export ports from JeusServerProperties and JeusPort.JeusBase, and opens
 * the archive of the web home. JeusEJBProperties uses both port methods as property defaults.
 */
package jeus.util.properties;

import java.io.IOException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;

public class JeusManagerPropertyValues {

    public static int getDefaultRMIPort() {
        // A negative configured port, such as the default -1, counts as unset: then the base port
        // is returned when jeus.rmi.usebaseport is true and the base plus 7 otherwise, so a base
        // of B gives B or B+7. Zero is not negative and is returned as is.
        if (JeusServerProperties.RMI_DEFAULT_EXPORT_PORT < 0) {
            if (JeusServerProperties.RMI_USE_BASEPORT)
                return JeusPort.JeusBase;
            else
                return JeusPort.JeusBase + 7;
        } else {
            return JeusServerProperties.RMI_DEFAULT_EXPORT_PORT;
        }
    }

    public static int getDefaultRMIPortForJeusRmi() {
        // Negative means unset here too, and the fallback is the base plus 11, so a base of B
        // gives B+11.
        if (JeusServerProperties.RMI_DEFAULT_EXPORT_PORT_FOR_JEUSRMI < 0)
            return JeusPort.JeusBase + 11;
        else
            return JeusServerProperties.RMI_DEFAULT_EXPORT_PORT_FOR_JEUSRMI;
    }


    /** The archive of the web home (JeusProperties.JEUS_WEBHOME), which holds the system applications. */
    public static AbstractArchive getModuleArchive() throws IOException {
        return FileArchiveFactory.openArchiveStatic(JeusProperties.JEUS_WEBHOME);
    }
}
