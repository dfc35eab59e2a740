/*
 * Accepts file names that match one file kind, chosen by the type given to the constructor.
 * Node-scoped kinds match names that start with the node name plus "_ejb_", "_servlet_" or
 * "_jms_". Deployment descriptor kinds match fixed prefixes together with a ".xml" ending.
 */
package jeus.tool.converter.common;

import java.io.File;
import java.io.FilenameFilter;

import jeus.tool.converter.version.XMLVersionConverter;

/**
 * JeusFileNameFilter.java
 */
public class JeusFileNameFilter implements FilenameFilter {

    public static int JEUS_CONFIG = 0;

    public static int EJB_MAIN = 1;

    public static int WEB_MAIN = 2;

    public static int JMS_MAIN = 3;

    public static int REALM_MAIN = 4;

    public static int JEUS_EJB_DD = 5;

    public static int JEUS_WEBB_DD = 6;

    public static int JEUS_CLIENT_DD = 7;
    
    public static int JNLP_RSC_CONFIG = 8;

    String NODE_NAME;

    int type;

    public JeusFileNameFilter(int type, String nodeName) {
        NODE_NAME = nodeName;
        this.type = type;
    }

    /**
     * The type is compared with XMLVersionConverter's constants, not the ones declared here. A
     * type that equals none of those six checked values rejects every name.
     */
    public boolean accept(File dir, String name) {
        if (type == XMLVersionConverter.EJB_MAIN) {
            if (name.startsWith(NODE_NAME + "_ejb_")) return true;
        }
        if (type == XMLVersionConverter.WEB_MAIN) {
            if (name.startsWith(NODE_NAME + "_servlet_")) return true;
        }
        if (type == XMLVersionConverter.JMS_MAIN) {
            if (name.startsWith(NODE_NAME + "_jms_")) return true;
        }
        if (type == XMLVersionConverter.JEUS_EJB_DD) {
            if (name.startsWith("jeus-ejb-dd_") && name.endsWith(".xml")) return true;
        }
        if (type == XMLVersionConverter.JEUS_WEB_DD) {
            if (name.startsWith("jeus-web-dd_") && name.endsWith(".xml")) return true;
        }
        if (type == XMLVersionConverter.JEUS_CLIENT_DD) {
            if (name.startsWith("jeus-client") && name.endsWith(".xml")) return true;
        }

        return false;
    }

}
