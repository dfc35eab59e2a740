/*
 * Loads and saves configuration XML trees, either from files under the local configuration
 * directory or through DistributeHandler for a remote host. Most load and save methods first call
 * setSystemPath, which settles the static WIOParameters.HOST_NAME and IS_LOCAL values that then
 * pick the local or remote branch. getConfig and the three-argument saveConfig dispatch on type:
 * the system type goes to the system-config methods and every other type goes to the engine-config
 * methods. Those build file paths from CONFIG_DIR, a host or group name, and the file name for the
 * type. JeusException is rethrown unchanged, and other failures are wrapped in WIOToolException.
 */
package jeus.tool.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import jeus.tool.common.WIOParameters;
import jeus.tool.common.xml.XMLDocTypeHolder;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.common.DistributeHandler;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.properties.JeusNetPropertyValues;

/**
 *	This class implement the configuration management functionality
 *
 */

public class WIOConfigManager {
    /**
     * Holds only the bare config directory until setSystemPath replaces it with a full
     * JEUSMain.xml path, so saveSystemConfig and loadSystemConfig must call setSystemPath before
     * they use it.
     */
    String systemConfigPath = WIOParameters.CONFIG_DIR;
    String FS = WIOParameters.FS;

    public WIOConfigManager() {
    }

    /**
     * Errors from close are swallowed so they cannot replace the result or the exception already
     * leaving the finally block.
     */
    private static void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes shared static state: a null or "localhost" HOST_NAME becomes the short local host
     * name and IS_LOCAL becomes true. Once that has happened, HOST_NAME is neither null nor
     * "localhost", so later calls skip the lookup and only rebuild systemConfigPath.
     */
    public void setSystemPath() throws WIOToolException {
        if(WIOParameters.HOST_NAME == null || WIOParameters.HOST_NAME.equalsIgnoreCase("localhost")){
			// If the HostName is not set, JEUSManager works on the same machine as JEUSServer,
			// so the HostName is taken from the local host name (short form).
			try {
				WIOParameters.HOST_NAME = JeusNetPropertyValues.LOCAL_FULL_HOSTNAME;
				// Keeps the text before the first dot, so "node1.corp" becomes "node1". Because
				// the test is index > 0, a name with no dot or one that starts with a dot is kept
				// whole.
				int index = WIOParameters.HOST_NAME.indexOf('.');
				if(index > 0)
					WIOParameters.HOST_NAME = WIOParameters.HOST_NAME.substring(0,index);
			}catch(Exception ex) {
			    // Any failure in the lookup lands here, including a null LOCAL_FULL_HOSTNAME,
			    // since calling indexOf on null throws NullPointerException.
			    throw new WIOToolException("can't find Host Name of the local machine");
            }
            WIOParameters.IS_LOCAL = true;
        }


        // A remote host's JEUSMain.xml is addressed under WORKING_DIR and a local one under
        // CONFIG_DIR; with CONFIG_DIR "/cfg", FS "/" and HOST_NAME "node1" the local path is
        // "/cfg/node1/JEUSMain.xml".
        if(!WIOParameters.IS_LOCAL) {
            systemConfigPath = new StringBuffer().append(WIOParameters.WORKING_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append("JEUSMain.xml").toString();
        } else {
            systemConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append("JEUSMain.xml").toString();
        }
    }


    /* The systemConfig is never cached, it is always read from the distributor or the local disk.
     */
    public void saveSystemConfig(XMLTree configTree) throws WIOToolException, JeusException {

            // Must run first because the branch below reads IS_LOCAL and the local save writes to
            // systemConfigPath, both set by this call.
            setSystemPath();

            if(WIOParameters.IS_LOCAL) { // SAVE LOCALLY
				// The JEUSManager is running on the same machine with the JEUSServer
                try {
                    File configFile = new File(systemConfigPath);
                    XMLUtil xmlUtil = new XMLUtil();
                    // Type 1 is the system type, the same value loadSystemConfig passes when
                    // parsing this file.
                    xmlUtil.saveWIO(configTree, 1, configFile);
                } catch (JeusException je) {
                	// This catch comes before the generic ones so a JeusException, including any
                	// WIOToolException, keeps its own code and message instead of being wrapped
                	// again.
                	throw je;
				} catch(FileNotFoundException ef) {
                    throw new WIOToolException("Save Error : File Not Found Error", ef);
                } catch(IOException ie){
                    throw new WIOToolException(new StringBuffer().append("Save Error : IO Exception").append(ie).toString());
                } catch(Exception ee) {
                    throw new WIOToolException("Save Error ", ee);
                }
            }


            else {  // SAVE REMOTELY
				// The JEUSManager is running on a different machine from the JEUSServer
			try {
                // The remote save uses a one-entry node table that maps the host name to itself,
                // and the distributor sends the tree to that host as type 1.
                Hashtable distNodeList = new Hashtable();
                distNodeList.put(WIOParameters.HOST_NAME, WIOParameters.HOST_NAME);
                DistributeHandler.distribute(distNodeList, configTree, 1);
            } catch (JeusException je) {
            	throw je;
			} catch(Exception e) {
                throw new WIOToolException("Config Distribute Error ", e);
            }

        }

    } // END saveSystemConfig


    public XMLTree loadSystemConfig() throws WIOToolException, JeusException {


        /* The systemConfig is never cached, it is always read from the distributor or the local disk.
         */

				// 1. Set Paths
				// 2. Get the InputStream
				// 3. XMLUtil - read stream and get XMLTree object


            XMLTree systemConfigTree = null;
            // Sets IS_LOCAL and systemConfigPath, which decide where the file is read from.
            setSystemPath();

            InputStream in = null;
            XMLUtil xmlUtil = new XMLUtil();

            if(WIOParameters.IS_LOCAL) {  // LOAD LOCALLY
                File configFile = new File(systemConfigPath);

				// 1. Get input stream
                try {
                    in = new FileInputStream(configFile);
                } catch (FileNotFoundException e) {
                    // A missing local file is reported here before parsing starts, so there is no
                    // stream to close on this path.
                    throw new WIOToolException("JEUSMain.xml is not reachable, can not load SystemConfig");
                }

				// 2. XMLUtil - read stream and get XMLTree object
                try {
                    systemConfigTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, 1);
                    // Stores the parsed document's public and system IDs keyed by the file path.
                    // Only the local branch records them.
                    XMLDocTypeHolder.putPublicID(configFile.getPath(), systemConfigTree.getPublicID());
                    XMLDocTypeHolder.putSystemID(configFile.getPath(), systemConfigTree.getSystemID());
                } catch(JeusException je) {
                	throw je;
				} catch (Exception e) {
                    throw new WIOToolException(new StringBuffer().append("XML Loading error for JEUSMain.xml :"+ErrorMsgManager.getLocalizedString(e)).toString());
                } finally {
                    // Runs on success and on parse failure alike, so the file handle is released
                    // either way.
                    closeStream(in);
                }
            } else { // LOAD REMOTELY

                try {

                    Hashtable nodeList = new Hashtable();
                    // The remote host's system config is retrieved under its own host name.
                    // retrieve returns a local path, which is then read like a local file.
                    nodeList.put(WIOParameters.HOST_NAME, WIOParameters.HOST_NAME);

                    // Retrieve the remote system config file of WIOParameters.HOST_NAME
                    // and read it from the returned path.
                    String readingPath = DistributeHandler.retrieve(nodeList, 1);
                    File configFile = new File(readingPath);
                    in = new FileInputStream(configFile);
                    systemConfigTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, 1);
                } catch(JeusException je) {
                	throw je;
				} catch(Exception e) {
                    throw new WIOToolException(new StringBuffer().append("XML Loading error for ").append(WIOParameters.HOST_NAME).append(":JEUSMain.xml").toString());
                } finally {
                    closeStream(in);
                }
            }
		return systemConfigTree;
    }


    /**
     * Unlike the other save methods this one does not call setSystemPath, so it always distributes
     * to the given machine whatever IS_LOCAL is. A system-type tree is returned from silently
     * without being saved.
     */
    public void saveConfig(String machineName, int type, String name, XMLTree configTree) throws WIOToolException, JeusException {
        if(type == WIOParameters.CONTEXT_TYPE_SYSTEM) {
            return;
        }

		// Distributes the configuration for remote process.
        try {
            Hashtable distNodeList = new Hashtable();
            Vector engineTmpVector = new Vector();
            // The engine name goes into a one-element Vector that serves as the machine's entry in
            // the distribution table.
            engineTmpVector.add(name);
            distNodeList.put(machineName, engineTmpVector);
            DistributeHandler.distribute(distNodeList, configTree, type);
        } catch(JeusException je) {
        	throw je;
		} catch (Exception e) {
            throw new WIOToolException("Config Distribute Error", e);
        }

    } // END saveConfig


    /*
     * Read the configuration XML of the given machine through the distributor.
     */
    public XMLTree loadEngineConfig(String machineName, int type, String name) throws WIOToolException, JeusException {
        InputStream in = null;
        XMLUtil xmlUtil = new XMLUtil();
        XMLTree engineTree = null;
            try {

                Hashtable nodeList = new Hashtable();
                // For retrieval the machine maps directly to the name String, not to a Vector as
                // in the save methods.
                nodeList.put(machineName, name);

                // The file is always fetched through the distributor, even when the tool runs
                // locally, and it is parsed from the returned path.
                String readingPath = DistributeHandler.retrieve(nodeList, type);
                File configFile = new File(readingPath);
                in = new FileInputStream(configFile);
                engineTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, type);
            } catch(JeusException je) {
            	throw je;
			} catch (Exception e) {
                throw new WIOToolException(new StringBuffer().append("XML Loading error for ").append(WIOParameters.HOST_NAME).append(" : ").append(WIOParameters.getMainFileName(type)).toString());
            } finally {
                closeStream(in);
            }

        return engineTree;

    }



    // Reads the configuration XML of the given type, locally or through the distributor
    public XMLTree loadEngineConfig(int type, String name) throws WIOToolException, JeusException {
        // Decides whether the config is read from a local file or fetched through the distributor.
        setSystemPath();
        String engineConfigPath;
        XMLTree engineTree = null;
        InputStream in = null;
        XMLUtil xmlUtil = new XMLUtil();

            if( WIOParameters.IS_LOCAL) {  // LOAD LOCALLY


                engineConfigPath = null;
                String engineConfigName = WIOParameters.getMainFileName(type);
                // The system, security realm, security and JPS resource schema types live directly
                // under CONFIG_DIR/HOST_NAME.
                if((type == WIOParameters.CONTEXT_TYPE_SYSTEM) || (type == WIOParameters.CONTEXT_TYPE_SECURITY_REALM) || (type == WIOParameters.CONTEXT_TYPE_SECURITY) || (type == WIOParameters.CONTEXT_TYPE_JPS_RESOURCE_SCHEMA)) {
                    engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append(engineConfigName).toString();
                } else if (type == WIOParameters.CONTEXT_TYPE_JNLP_RESOURCE) {
                	engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append("JNLPServer").append(FS).append(engineConfigName).toString();
                }
				else {
					String GROUP_NAME = DistributeHandler.getGroupName(name);
                    engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(GROUP_NAME).append(FS).append(name).append(FS).append(engineConfigName).toString();
                }

				// 1. get the stream
                File configFile = new File(engineConfigPath);

                try {
                    in = new FileInputStream(configFile);
                } catch (FileNotFoundException e) {
                    // The message names both the engine and the full path that was tried.
                    throw new WIOToolException(new StringBuffer().append("Engine Config XML not reachable (").append(name).append("):").append(engineConfigPath).toString());
                }


				// 2. Get the tree
                try {
                    engineTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, type);
                }catch(JeusException je) {
                	throw je;
					}catch (Exception e) {
                    throw new WIOToolException(new StringBuffer().append("Configuration XML Loading error for ").append(name).toString());
                } finally {
                    closeStream(in);
                }

            } else { // LOAD REMOTELY

                try {

                    Hashtable nodeList = new Hashtable();
                    // In the remote case the host name maps to the engine name, and the
                    // distributor uses this to find the file to fetch.
                    nodeList.put(WIOParameters.HOST_NAME, name);

                    String readingPath = DistributeHandler.retrieve(nodeList, type);
                    File configFile = new File(readingPath);
                    in = new FileInputStream(configFile);
                    engineTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, type);
                } catch(JeusException je) {
                	throw je;
				} catch (Exception e) {
                    throw new WIOToolException(new StringBuffer().append("XML Loading error for ").append(WIOParameters.HOST_NAME).append(" : ").append(WIOParameters.getMainFileName(type)).toString());
                } finally {
                    closeStream(in);
                }

            }

        return engineTree;

    }


    /**
     * Type CONTEXT_TYPE_SYSTEM reads JEUSMain.xml and ignores name. Every other type is read per
     * engine.
     */
    public XMLTree getConfig(int type, String name) throws WIOToolException, JeusException {
        // type 1 means JeusMain XML

        if(type == WIOParameters.CONTEXT_TYPE_SYSTEM) {

            return loadSystemConfig();

        } else {
            return loadEngineConfig(type, name);
        }

    }


    /**
     * Dispatches on type the same way getConfig does, so a tree is saved to the place it was
     * loaded from.
     */
    public void saveConfig(int type, String name, XMLTree configTree) throws WIOToolException, JeusException {
        if(type == WIOParameters.CONTEXT_TYPE_SYSTEM) {
            saveSystemConfig(configTree);
        } else {
            saveEngineConfig(type, name, configTree);
        }
    }

    /*
     * Save the engine Config XML
     */
    public void saveEngineConfig(int type, String name, XMLTree configTree) throws WIOToolException, JeusException {
        // Sets IS_LOCAL, which chooses between writing the file directly and distributing it.
        setSystemPath();        // Set Distribution Information

        XMLUtil xmlUtil = new XMLUtil();
        String engineConfigPath;

            if(WIOParameters.IS_LOCAL) {    // SAVE LOCALLY

                String engineConfigName = WIOParameters.getMainFileName(type) ;
                engineConfigPath = null;
				// 2. SET CONFIG FULL PATH NAME
                if((type == WIOParameters.CONTEXT_TYPE_SYSTEM) || (type == WIOParameters.CONTEXT_TYPE_SECURITY_REALM) || (type == WIOParameters.CONTEXT_TYPE_SECURITY) || (type == WIOParameters.CONTEXT_TYPE_JPS_RESOURCE_SCHEMA)) {
                    engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append(engineConfigName).toString();
                } else if (type == WIOParameters.CONTEXT_TYPE_JNLP_RESOURCE) {
                    engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append("JNLPServer").append(FS).append(engineConfigName).toString();
                } else {
                	String GROUP_NAME = DistributeHandler.getGroupName(name);
                    engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(GROUP_NAME).append(FS).append(name).append(FS).append(engineConfigName).toString();
                }

				// 3. SAVE
                File configFile = new File(engineConfigPath);
                try{
                    xmlUtil.saveWIO(configTree, type, configFile);

                } catch(JeusException je) {
                	throw je;
				} catch (Exception e) {
                    // The stack trace is printed here, and the exception is also kept as the cause
                    // of the wrapper.
                    e.printStackTrace();
                    throw new WIOToolException("Config Save Error", e);
                }
            } else {        // SAVE REMOTELY

                try {
                    Hashtable distNodeList = new Hashtable();
                    Vector engineTmpVector = new Vector();

                    engineTmpVector.add(name);
                    // As in saveConfig with a machine name, the host maps to a one-element Vector
                    // holding the engine name.
                    distNodeList.put(WIOParameters.HOST_NAME, engineTmpVector);
                    DistributeHandler.distribute(distNodeList, configTree, type);
                } catch(JeusException je) {
                	throw je;
				} catch (Exception e) {
                    throw new WIOToolException("Config Distribute Error", e);
                }
            }
    }


}
