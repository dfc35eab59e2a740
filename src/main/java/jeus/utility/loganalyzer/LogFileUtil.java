/*
 * Copies files from remote nodes into a local workspace directory under JEUS_HOME using a
 * NodeControllerStub, and returns where the copy was placed. Each copy connects to the named node,
 * transfers one file with rftp and then disconnects. The configuration copy logs failures and
 * still returns the expected path, while the report and .fdb copies wrap any failure in a
 * LogAnalyzerException with code 5500.
 */
package jeus.utility.loganalyzer;

import java.io.File;

import jeus.server.NodeControllerStub;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.utility.loganalyzer.common.ANALogger;
import jeus.utility.loganalyzer.common.LogAnalyzerException;

public class LogFileUtil {
    /**
     * Separator of the local platform, used to build every destination path in this class.
     */
    private static String fs = System.getProperty("file.separator");
    public static final int TYPE_JEUS_MAIN = 1;
    public static final int TYPE_ENGINE_MAIN = 2;
    public static final int TYPE_LOGS = 3;
    public static final String JEUS_MAIN = "JeusMain";
    public static final String Container  = "container";
    public static final String EJB = "EJBMain";
    public static final String JMS = "jms";
    /**
     * Local root for copied files; for example, with separator "/" a host named node1 and file
     * r.html give WORKING_DIR/node1/r.html in getRemoteFDB.
     */
    public static final String WORKING_DIR = JeusProperties.JEUS_HOME + fs
            + "workspace";
    public static final String[] EXTENSION = {"xml", "conf"};
    
    private NodeControllerStub nodeController;
    /**
     * Holds the text of the last failure from getEngineConfigRemote.
     */
    private String message = null;

    public LogFileUtil() {
    	this.nodeController = new NodeControllerStub();
    }

    /**
     * Copies configDir from nodeName to WORKING_DIR/nodeName/configPrefix.xml. The type parameter
     * is not used. Failures are logged and stored in message, not thrown, so the returned File may
     * name a file that was never written.
     */
    public File getEngineConfigRemote(String nodeName, int type,
            String configDir, String configPrefix) {

        File writeFile = new File(WORKING_DIR);
        if (!writeFile.isDirectory()) {
            writeFile.mkdirs();
        }

        String destPath = WORKING_DIR + fs + nodeName + fs + configPrefix + ".xml";

        try {
            nodeController.connectTo(nodeName);
            nodeController.rftp(configDir, destPath);

        } catch (JeusException je) {
            message = ErrorMsgManager.getLocalizedString(je);
            ANALogger.log(message, je);
        } catch (Exception ex) {
            message = "[Remote Node] Configureation file copying failure";
            ANALogger.log(message, ex);
        } finally {
            try {
                nodeController.disconnect();
            } catch (Exception e) {
            }
        }
        
        return new File(destPath);
    }

    /**
     * On success the connection is closed before the path is returned; on any Throwable, including
     * errors, it is closed again and the failure is rethrown as LogAnalyzerException 5500 with the
     * cause kept.
     */
    public String getRemoteReportFile(String hostName, String fileName,
            String logDir) throws LogAnalyzerException {
        
        String dirCreate = WORKING_DIR + fs + hostName;
        File writeFile = new File(dirCreate);
        if(!writeFile.isDirectory()) {
            writeFile.mkdirs();
        } 
        // Places the copy under AnalysisReports/error below the host directory, for example
        // WORKING_DIR/node1/AnalysisReports/error/r.html.
        String destPath =  dirCreate + fs +
            "AnalysisReports" + fs + "error" + fs + fileName;

        try {
        	nodeController.connectTo(hostName);
        	nodeController.rftp(logDir, destPath);
        	nodeController.disconnect();
        	
            return destPath;
        
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                nodeController.disconnect();
            } catch (Exception e) {
            }
            throw new LogAnalyzerException(5500,
                    "fail to copy report file in remote node", t);
        }
    }
    
    /**
     * Same connect, copy and disconnect steps as getRemoteReportFile, but the file is placed
     * directly in the host directory.
     */
    public String getRemoteFDB(String hostName, String fileName,
            String logDir) throws LogAnalyzerException {

        String dirCreate = WORKING_DIR + fs + hostName;
        File writeFile = new File(dirCreate);
        if(!writeFile.isDirectory()) {
            writeFile.mkdirs();
        } 
        String destPath =  dirCreate + fs + fileName;

        try {
        	nodeController.connectTo(hostName);
        	nodeController.rftp(logDir, destPath);
        	nodeController.disconnect();
        	
        	return destPath;
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                nodeController.disconnect();
            } catch (Exception e) {
            }
            throw new LogAnalyzerException(5500,
                    "fail to copy .fdb file in remote node", t);
        }
    }
}
