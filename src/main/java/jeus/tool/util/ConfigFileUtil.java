package jeus.tool.util;

import java.io.File;
import java.rmi.RMISecurityManager;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jeus.server.NodeControllerStub;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.tool.admin.ConfigFileManager;
import jeus.tool.common.ConfigPathFileChooser;
import jeus.tool.common.xml.WebContainerConfigConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;

/**
 * Moves engine and web container configuration files between the local working directory and
 * remote nodes.
 */
public class ConfigFileUtil {
    public static final String fs = System.getProperty("file.separator");

    public static final int TYPE_JEUS_MAIN = 1;

    public static final int TYPE_ENGINE_MAIN = 2;

    public static final String JEUS_MAIN = "JeusMain";

    public static final String WORKING_DIR = WIOParameters.WORKING_DIR;

    /**
     * Index 0 is the main XML file and index 1 is the optional companion file. Every method here
     * depends on this order.
     */
    public static final String[] EXTENSION = { "xml", "conf" };

    /**
     * Get a configuration file from a remote node. If type is TYPE_JEUS_MAIN, the file is taken from the group
     * configuration directory. If type is TYPE_ENGINE_MAIN, it is taken from the engine configuration directory.
     *
     * @param engineTable
     *            table of node name to engine name; the last key is used.
     * @param type
     *            type of configuration.
     * @return configuration file, or null if the transfer failed.
     */
    public File getEngineConfigRemote(Hashtable engineTable, int type, String configFile, JFrame frame) {
        Enumeration enumeration = engineTable.keys();
        String nodeName = null;
        String groupName = null;
        String srcURI = null;

        // Only the last key the enumeration yields is kept. Hashtable order follows hashing, not
        // insertion, so which node wins among several entries is not set here. An empty table
        // leaves nodeName null, and Hashtable.get(null) then throws NullPointerException.
        while (enumeration.hasMoreElements()) {
            nodeName = (String) enumeration.nextElement();
        }

        String endNodeName = (String) engineTable.get(nodeName);
        // Remote URIs always use "/", while the local path uses the platform separator.
        String destPath = WORKING_DIR + fs + configFile + "." + EXTENSION[0];
        NodeControllerStub nodeController = new NodeControllerStub();

        // For configFile "JeusMain" with group "grp", this fetches jeus:/config/grp/JeusMain.xml.
        // Any other type value leaves srcURI null.
        if (type == TYPE_JEUS_MAIN) {
            groupName = endNodeName;
            srcURI = "jeus:/config/" + groupName + "/" + configFile + "." + EXTENSION[0];
        } else if (type == TYPE_ENGINE_MAIN) {
            // The group is the engine name up to the first '_', so "grp_e1" gives "grp" and the
            // URI jeus:/config/grp/grp_e1/JeusMain.xml. A name without '_' makes substring(0, -1)
            // throw before the try block.
            groupName = endNodeName.substring(0, endNodeName.indexOf('_'));
            srcURI =
                    "jeus:/config/" + groupName + "/" + endNodeName + "/" + configFile + "." + EXTENSION[0];
        }

        try {
            // connect to the remote node.
            nodeController.connectTo(nodeName);

            // get the configuration file.
            nodeController.rftp(srcURI, destPath);
        } catch (Exception ex) {
            // Any failure is both logged and shown to the user, and null is returned in place of
            // the file.
            Logger.log(5308, new String[]{srcURI, destPath}, ex, 3);
            JOptionPane.showMessageDialog(frame, ErrorMsgManager.getLocalizedString(
                                                                                    5308,
                                                                                    new String[] { srcURI, destPath }),
                                          "Error", JOptionPane.ERROR_MESSAGE);

            return null;
        } finally {
            // disconnect from the remote node.
            try {
                nodeController.disconnect();
            } catch (Exception e) {
            }
        }

        return new File(destPath);
    }

    /**
     * Put the configuration files (.xml and, if present, .conf) from the working directory to the engine
     * configuration directory of a remote node.
     *
     * @param engineTable
     *            table of node name to engine name; the last key is used.
     * @param type
     *            type of configuration.
     * @return table of transfer description to result.
     */
    public Hashtable putEngineConfigRemote(Hashtable engineTable, int type, String configFile) {
        Enumeration enumeration = engineTable.keys();
        String nodeName = null;
        String groupName = null;

        // The node is chosen the same way as in getEngineConfigRemote, with the same result for an
        // empty or multi-entry table.
        while (enumeration.hasMoreElements()) {
            nodeName = (String) enumeration.nextElement();
        }

        String engineName = (String) engineTable.get(nodeName);
        String srcPath = WORKING_DIR + fs + configFile + ".";
        File confFile = null;
        Hashtable resultTable = new Hashtable();
        NodeControllerStub nodeController = new NodeControllerStub();

        try {
            // connect to the remote node.
            nodeController.connectTo(nodeName);

            // This is inside the try, so an engine name without '_' is recorded as a FAIL entry
            // rather than thrown.
            groupName = engineName.substring(0, engineName.indexOf('_'));
            String destURI =
                    "jeus:/config/" + groupName + "/" + engineName + "/" + configFile + ".";
            String key = "FTP " + srcPath + EXTENSION[0] + " to " + nodeName + ":" + destURI + EXTENSION[0];

            // ftp .xml file
            boolean result =
                    nodeController.ftp(srcPath + EXTENSION[0], destURI + EXTENSION[0], false);

            // A false result from ftp is recorded but does not stop the .conf transfer.
            if (result == true)
                resultTable.put(key, "SUCCESS");
            else
                resultTable.put(key, "FAIL");

            confFile = new File(srcPath + EXTENSION[1]);

            // When there is no local .conf file, the table holds only the .xml result.
            if (!confFile.exists()) {
                return resultTable;
            }

            key = "FTP " + srcPath + EXTENSION[1] + " to " + nodeName + ":" + destURI + EXTENSION[1];

            // ftp .conf file
            result =
                    nodeController.ftp(srcPath + EXTENSION[1], destURI + EXTENSION[1], false);

            if (result == true)
                resultTable.put(key, "SUCCESS");
            else
                resultTable.put(key, "FAIL");
        } catch (Exception ex) {
            // An exception adds one entry keyed by the path stem, which ends in ".". Entries
            // already recorded stay in the table.
            resultTable.put("FTP " + srcPath + " to " + nodeName, "FAIL : " + ex.toString());
        } finally {
            // disconnect from the remote node.
            try {
                nodeController.disconnect();
            } catch (Exception e) {
            }
        }

        return resultTable;
    }

    /**
     * Save the configuration of WEB Container to local.
     *
     * @param descriptor
     *            web container descriptor object.
     */
    public void saveWEBConfigToWS(WebContainerDescriptor descriptor) {
        // This always writes WORKING_DIR/container.xml. Exceptions are discarded, so the caller
        // gets no sign of whether the file was written.
        String srcPath = WORKING_DIR + fs + "container" + "." + EXTENSION[0];
        ConfigFileManager manager = new ConfigFileManager(new WebContainerConfigConverter());
        File srcFile = new File(srcPath);

        try {
            manager.save(srcFile, descriptor);
        } catch (Exception ex) {
        }
    }

    public void saveWEBConfigToWS(XMLTree containerTree) {
        String srcPath = WORKING_DIR + fs + "container" + "." + EXTENSION[0];
        String SYSTEM_ID = "web-container.dtd";
        String PUBLIC_ID = "-//Tmax Soft., Inc.//DTD Web Container//EN";
        File srcFile = new File(srcPath);

        try {
            XMLUtil xmlUtil = new XMLUtil();

            // The tree is rendered with the web container DTD identifiers, then saved to the same
            // fixed path. Errors are dropped as in the overload above.
            xmlUtil.generate(containerTree, PUBLIC_ID, SYSTEM_ID);
            xmlUtil.save(srcFile);
        } catch (Exception ex) {
        }
    }

    /**
     * Get configuration file from the local.
     *
     * @param configFile
     *            name of the configuration file, without extension.
     * @param frame
     * @return the selected file, or null if the dialog was not approved.
     */
    public File getConfigLocal(String configFile, JFrame frame) {
        // The security manager is cleared while the file dialog is open. Afterwards a new
        // RMISecurityManager is installed, whatever the dialog returned.
        System.setSecurityManager(null);

        String title = "Create or open " + configFile + " Config file..";
        ConfigPathFileChooser fileChooser = new ConfigPathFileChooser(title, false, true);
        String description = configFile + "Config file";

        fileChooser.setFilteringExtension(EXTENSION, description);
        // This preselects "<configFile>.xml" in the current directory. The filter still lists both
        // extensions.
        fileChooser.setSelectedFile(new File(configFile + "." + EXTENSION[0]));

        int returnValue = fileChooser.showFileDialog(frame, "Create or Open");

        System.setSecurityManager(new RMISecurityManager());

        if (returnValue != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        File selectedFile = fileChooser.getSelectedFile();

        return selectedFile;
    }
}
