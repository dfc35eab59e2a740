/*
 * Edits an engine's EJBMain.xml or WEBMain.xml in place. Each method derives the file path from
 * the engine name, parses the file into an XMLTree, and applies one add or remove step through the
 * EJB or WEB config converter. It then writes the tree back over the same file. The same numeric
 * code is passed to both parsing and saving, so the file is read and written as one format.
 * Exceptions thrown inside the try blocks are printed and not rethrown, so callers get no signal
 * of failure.
 */
package jeus.tool.manager.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusException;

public class XMLControlUtil {
    static String FS = WIOParameters.FS;

    public static void registEJBModule(String engineName, String module) {
        String FS = WIOParameters.FS;
        // The group directory is the prefix before "_ejb_", so engine "node1_ejb_engine1" maps to
        // CONFIG_DIR/node1/node1_ejb_engine1/EJBMain.xml. A name without "_ejb_" makes indexOf
        // return -1, and substring throws StringIndexOutOfBoundsException outside the try, so it
        // reaches the caller.
        String groupName = engineName.substring(0, engineName.indexOf("_ejb_"));
        String src = WIOParameters.CONFIG_DIR + FS + groupName + FS + engineName + FS + "EJBMain.xml";

        try {
            InputStream is = new FileInputStream(src);
            XMLUtil xmlUtil = new XMLUtil();
            XMLTree mainTree = xmlUtil.process(is, false, 2);
            WIOEJBMainConfigConverter.addModuleList(mainTree, module);

            // The file just read is overwritten, and only when parsing and the module edit both
            // completed without an exception.
            xmlUtil.saveWIO(mainTree, 2, new File(src));
        } catch (JeusException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregistEJBModule(String engineName, String module) {
        String groupName = engineName.substring(0, engineName.indexOf("_ejb_"));
        String src = WIOParameters.CONFIG_DIR + FS + groupName + FS + engineName + FS + "EJBMain.xml";

        try {
            InputStream is = new FileInputStream(src);
            XMLUtil xmlUtil = new XMLUtil();
            XMLTree mainTree = xmlUtil.process(is, false, 2);
            WIOEJBMainConfigConverter.removeModuleList(mainTree, module);

            xmlUtil.saveWIO(mainTree, 2, new File(src));
        } catch (JeusException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregistWEBContext(String engineName, String ctxGrpName, String contextName) {
        // The same path rule applies with "_servlet_", so "node1_servlet_engine1" resolves to
        // CONFIG_DIR/node1/node1_servlet_engine1/WEBMain.xml.
        String groupName = engineName.substring(0, engineName.indexOf("_servlet_"));
        String src = WIOParameters.CONFIG_DIR + FS + groupName + FS + engineName + FS + "WEBMain.xml";

        try {
            InputStream is = new FileInputStream(src);
            XMLUtil xmlUtil = new XMLUtil();
            XMLTree containerTree = xmlUtil.process(is, false, 4);
            WIOWEBContainerConfigConverter.removeContextFromGroup(containerTree, ctxGrpName, contextName);

            xmlUtil.saveWIO(containerTree, 4, new File(src));
        } catch (JeusException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registNewContext(String engineName, String ctxGrpName, String contextName, String ctxPath) {
        String groupName = engineName.substring(0, engineName.indexOf("_servlet_"));
        String src = WIOParameters.CONFIG_DIR + FS + groupName + FS + engineName + FS + "WEBMain.xml";

        try {
            InputStream is = new FileInputStream(src);
            XMLUtil xmlUtil = new XMLUtil();
            XMLTree containerTree = xmlUtil.process(is, false, 4);
            WIOWEBContainerConfigConverter.addContextToGroup(containerTree, ctxGrpName, contextName, ctxPath);

            xmlUtil.saveWIO(containerTree, 4, new File(src));
        } catch (JeusException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
