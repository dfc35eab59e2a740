/*
 * Copies EJB modules, application-client files and resource-adapter files to nodes and deploys
 * modules on engines, recording the outcome of each step. The three EJB methods walk a Hashtable
 * that maps a node name to a Vector of engine names. For each node they may connect a
 * NodeControllerStub and copy files with ftp or ejbftp, then disconnect; for each engine they may
 * look up its EJBServerController over JNDI by engine name and call deploy. Those three and
 * rarDeploy return a Hashtable keyed by a step description or engine name with "SUCCESS" or
 * "FAIL"; the client deploy appends messages to a caller's Vector and returns a boolean. Each call
 * reuses one stub across nodes, so every node must be disconnected before the next connectTo, and
 * disconnectQuietly does this on failure paths.
 */
package jeus.tool.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.jeusserver.ClientContainerDescriptor;
import jeus.ejb.ejbserver.EJBServerController;
import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.tool.common.Parameters;
import jeus.tool.deployment.ClientContainerDescManager;
import jeus.tool.deployment.RARModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.DistributeHandler;

import tool.util.DebugUtil;

/**
 * <b> DeployUtil </b> Deployment Utility 
*/
public class DeployUtil {
    /**
     * When unjar is set, copies source to each node twice: first with ejbftp to
     * ejb:/sourceJar.jar, passing "module,clientJar" as an extra argument, then with plain ftp to
     * ejb:/<module>.jar. It then deploys the descriptor on every engine listed for that node.
     * Failures are recorded and the loop goes on to the next engine and node.
     */
    public static Hashtable deploy(EJBModDescriptor modDescriptor, Hashtable engines, boolean unjar, String source, String clientJar, boolean fastDeploy) {
        Hashtable results = new Hashtable();

        NodeControllerStub nodeController = new NodeControllerStub();
        Enumeration e = engines.keys();

        while (e.hasMoreElements()) {
            String nodeName = (String) e.nextElement();
            if (unjar) {
                // key is reassigned before the second copy, so the catch below records FAIL under
                // whichever copy was labelled last.
                String key = "FTP "+source+" to "+nodeName+":"+"ejb:/sourceJar.jar";
                try {
                    nodeController.connectTo(nodeName);
                    // For module " Bank " and clientJar "client.jar" this gives "Bank,client.jar";
                    // a null clientJar is concatenated as the text "null".
                    String tmp = modDescriptor.getModuleName().trim()+","+clientJar;
                    boolean result = nodeController.ejbftp(source, "ejb:/sourceJar.jar", tmp);
                    if (result)
                        results.put(key, "SUCCESS");
                    else
                        results.put(key, "FAIL");

                    source.substring(source.lastIndexOf(Parameters.FSC)+1);
                    String target = "ejb:/"+modDescriptor.getModuleName().trim()+".jar";

                    result = nodeController.ftp(source, target, false);

                    key = "FTP "+source+" to "+nodeName+" : "+target;
                    if (result)
                        results.put(key, "SUCCESS");
                    else
                        results.put(key, "FAIL");

                    // Disconnecting here lets the same stub connect to the next node.
                    nodeController.disconnect();
                } catch (Exception exp) {
                    results.put(key, "FAIL");
                    disconnectQuietly(nodeController);
                }
            }

            Vector engineList = (Vector) engines.get(nodeName);
            Enumeration enumeration = engineList.elements();

            while (enumeration.hasMoreElements()) {
                String engineName = (String) enumeration.nextElement();

                // Takes the text before the first underscore, then narrows it to the text before a
                // known marker. For example, "a_b_ejb_c" first gives "a", then "_ejb_" at index 3
                // gives "a_b". A marker at index 0 is ignored because the tests need > 0. A name
                // with no underscore makes substring(0, -1) throw before the try below, which ends
                // the whole call.
                String groupName = engineName.substring(0, engineName.indexOf("_"));
                if (engineName.indexOf ("_ejb_") > 0) {
                    groupName = engineName.substring(0, engineName.indexOf("_ejb_"));
                }
                else if (engineName.indexOf ("_servlet_") > 0) {
                    groupName = engineName.substring(0, engineName.indexOf("_servlet_"));
                }
                else if (engineName.indexOf ("_jms_") > 0) {
                    groupName = engineName.substring(0, engineName.indexOf("_jms_"));
                }
                else if (engineName.indexOf ("_ws_") > 0) {
                    groupName = engineName.substring(0, engineName.indexOf("_ws_"));
                }

                try	{
                    // Uses a context with no explicit properties, so the lookup relies on the
                    // JVM's JNDI settings, unlike the remote branch in deployModule.
                    InitialContext ctx = new InitialContext();
                    EJBServerController controller = (EJBServerController) ctx.lookup(engineName);
                    controller.deploy(modDescriptor, fastDeploy, false);
                    results.put(engineName, "SUCCESS");
                }catch (Exception ex) {
                    ex.printStackTrace();
                    results.put(engineName, "FAIL");
                }
            }
        }
        return results;
    }

    /**
     * For each node it first checks that a connection can be made. It then copies the module
     * archive and puts each engine's two deployment descriptors into that engine's config
     * directory. The first node that cannot be reached ends the call, so later nodes are not
     * attempted.
     */
    public static Hashtable pre_deploy(String ejbDDPath, String jeusDDPath, String moduleName, Hashtable engines, boolean unjar, String sourcePath, String clientJar, String clientJarPath) {
        Hashtable results = new Hashtable();
        NodeControllerStub nodeController = new NodeControllerStub();
        Enumeration e = engines.keys();
        boolean result = false;

        while (e.hasMoreElements()) {
            String nodeName = (String) e.nextElement();
            try {
                nodeController.connectTo(nodeName);
                nodeController.disconnect();
            }catch (Exception ec) {
                // Returns at once with only the entries gathered for earlier nodes.
                results.put("Pre-deploy to "+nodeName+" : connection fail", "FAIL");
                return results;
            }

            try {
                nodeController.connectTo(nodeName);

                if (unjar) {
                    String source = sourcePath;
                    String target = null;

                    // A null DEPLOY_MODE, or any value other than "JAR" in any case, takes the
                    // unjar branch below.
                    if (WIOParameters.DEPLOY_MODE != null && WIOParameters.DEPLOY_MODE.equalsIgnoreCase ("JAR")) {
                        //jar file.
                        target = "ejb:/"+moduleName+".jar";
                        result = nodeController.ftp (source, target, false);

                        String key = "FTP "+source+" to "+nodeName+" : "+target;
                        if (result)
                            results.put(key, "SUCCESS");
                        else
                            results.put(key, "FAIL");

                        // The client jar is copied only when both its name and its path are
                        // non-blank.
                        if (clientJar != null && !clientJar.trim().equals("") &&
                            clientJarPath != null && !clientJarPath.trim().equals("")) {
                            target = "ejb:/"+clientJar;
                            result = nodeController.ftp (clientJarPath, target, false);

                            key = "FTP"+clientJarPath+" to "+nodeName+" : "+target;
                            if (result)
                                results.put(key, "SUCCESS");
                            else
                                results.put(key, "FAIL");
                        }
                    }
                    else {
                        //unjar mode.

                        source.substring(source.lastIndexOf(Parameters.FSC)+1);
                        String tmp = moduleName.trim()+","+clientJar;
                        result = nodeController.ejbftp(source, "ejb:/sourceJar.jar", tmp);
                        String key = "FTP "+source+" to "+nodeName+" : "+"ejb:/sourceJar.jar";
                        if (result)
                            results.put(key, "SUCCESS");
                        else
                            results.put(key, "FAIL");
                    }
                }

                Vector engineNames = (Vector)engines.get(nodeName);
                Enumeration enumeration = engineNames.elements();

                while (enumeration.hasMoreElements()) {
                    String engineName = (String) enumeration.nextElement();
                    String groupName = DistributeHandler.getGroupName(engineName);

                    // For engine E in group G and module M the target is
                    // jeus:/config/G/E/ejb-jar_M.xml.
                    String targetPath = "jeus:/config/" + groupName + "/" + engineName + "/ejb-jar_" + moduleName + ".xml";
                    try	{
                        result = nodeController.ftp(ejbDDPath, targetPath, false);
                        String key = "FTP "+ejbDDPath+" to "+nodeName+" : "+targetPath;
                        if (result)
                            results.put(key, "SUCCESS");
                        else
                            results.put(key, "FAIL");
                    } catch (Exception exp) {
                        // This key leaves out the target path, so a failure on a second engine of
                        // the same node overwrites the first engine's entry.
                        results.put("FTP "+ejbDDPath+" to "+nodeName, "FAIL");
                    }

                    targetPath = "jeus:/config/" + groupName + "/" + engineName + "/jeus-ejb-dd_" + moduleName + ".xml";

					// Each descriptor copy has its own guard, so a failed ejb-jar copy still
					// attempts the JEUS descriptor.
					try 
					{
						result = nodeController.ftp(jeusDDPath, targetPath, false);
						String key = "FTP " + jeusDDPath + " to "
								+ nodeName + " : " + targetPath;
						if (result) {
							results.put(key, "SUCCESS");
						} else {
							results.put(key, "FAIL");
						}
					} catch (Exception exp) {
						results.put(
								"FTP " + jeusDDPath + " to " + nodeName,
								"FAIL");
					}
				}

                nodeController.disconnect();
            } catch (JeusServerException ex) {
                ex.printStackTrace();
                results.put("Pre-deploy to "+nodeName, "FAIL");
                disconnectQuietly(nodeController);
            }catch (Exception ee) {
                ee.printStackTrace();
                results.put("Pre-deploy to "+nodeName, "FAIL");
                disconnectQuietly(nodeController);
            }
        }
        return results;
    }

    /**
     * Deploys a module by name on every listed engine without copying any files. The first engine
     * that fails ends the call.
     */
    public static Hashtable deployModule(String moduleName, Hashtable engines) {
        Hashtable results = new Hashtable();

        NodeControllerStub nodeController = new NodeControllerStub();
        Enumeration e = engines.keys();

        while (e.hasMoreElements()) {
            String nodeName = (String) e.nextElement();
            Vector engineList = (Vector) engines.get(nodeName);
            Enumeration enumeration = engineList.elements();

            while (enumeration.hasMoreElements()) {
                String engineName = (String) enumeration.nextElement();
                String groupName = DistributeHandler.getGroupName(engineName);                

				try {
					InitialContext ctx = null;

					// Explicit JNDI properties are built only for a remote connection; local mode
					// uses the default context.
					if (!WIOParameters.IS_LOCAL) {
						Properties props = new Properties();

						try {
							// When the initial-context-factory system property is unset, the JEUS
							// factory is used and the provider URL is still given.
							if (!("jeus.jndi.JNSContextFactory".equals(System.getProperty(Context.INITIAL_CONTEXT_FACTORY))))
								props.put(
										Context.INITIAL_CONTEXT_FACTORY,
										"jeus.jndi.JEUSContextFactory");

							// The provider URL is the host of the system currently connected to.
							props.put(Context.PROVIDER_URL, WIOParameters
									.CONNECTED_SYSTEM_HOST_ID());
						} catch (Throwable t) {
							// If reading the system property or the host id throws, only the
							// factory is set and no provider URL is given.
							props.put(Context.INITIAL_CONTEXT_FACTORY,
									"jeus.jndi.JEUSContextFactory");
						}
						ctx = new InitialContext(props);
					} else
						ctx = new InitialContext();				

					EJBServerController controller = (EJBServerController) ctx
							.lookup(engineName);

					controller.deploy(moduleName, false, false);
					results.put(engineName, "SUCCESS");
				} catch (Exception ex) {
					ex.printStackTrace();
					results.put(engineName, "FAIL");
					// Returning here skips all remaining engines and nodes, so results holds
					// entries only up to the failed engine.
					return results;
				}
            }
        }
        return results;
    }

    /**
     * Writes the client descriptor to the working directory, then connects to one node and copies
     * the descriptor and sourceJar under client:/<module>/. Each step appends a message to
     * results; the method returns false at the first failure and true only after both copies
     * succeed.
     */
    public static boolean deploy (ClientContainerDescriptor descriptor, String nodeName, String moduleName, String sourceJar, Vector results) {
        String msg = "Application Client Deploy";
        results.add (msg+"begins..."); 

        //Save an application client descriptor in Working Directory.
        File saveFile = new File (Parameters.WORKING_DIR+Parameters.FS+"jeus-client-dd.xml");
        ClientContainerDescManager manager = new ClientContainerDescManager();

        try	{
            manager.save (saveFile, descriptor);
        }catch (Exception ex) {
            results.add ("Saving Client Container Descriptor..."+"Failed"+DebugUtil.getStackTraceMessage (ex));
            // Returns before any stub exists, so the finally block below does not apply here.
            return false;
        }

        NodeControllerStub nodeController = null;

        try {
            nodeController = new NodeControllerStub(); 
            nodeController.connectTo(nodeName);

            try {
                String targetPath = "client:/"+moduleName+"/"+"jeus-client-dd.xml";
                String source = Parameters.WORKING_DIR+Parameters.FS+"jeus-client-dd.xml";
                String msg1 = "Transferring "+source+" to "+nodeName+" : "+targetPath;

                if (!nodeController.ftp (source, targetPath, false)) {
                    results.add (msg1+"...Failed");
                    return false;		
                }
                results.add (msg1+"...OK");

                //Source Jar
                String name = sourceJar.substring (sourceJar.lastIndexOf (Parameters.FSC) + 1);
                targetPath = "client:/"+moduleName+"/"+name;
                msg1 = "Transferring "+name+" to "+nodeName+" : "+targetPath;

                if (!nodeController.ftp (sourceJar, targetPath, false)) {
                    results.add (msg1+"...Failed");
                    return false;		
                }
                results.add (msg1+"...OK");

            }catch (Exception ex) {
                results.add (msg+"...Failed\n"+DebugUtil.getStackTraceMessage (ex));
                return false;
            }
        }catch (JeusServerException ex) {
            // Reached by a JeusServerException from creating or connecting the stub; failures
            // during the transfers are caught by the inner handler instead.
            results.add ("AppClient deploy to "+nodeName);
            return false;
        }finally {
            // Runs on every exit from the try, including each early return false, so the stub is
            // always disconnected and closed once it has been created.
            try {
                if (nodeController != null) {
                    nodeController.disconnect();
                    nodeController.close();
                    nodeController = null;
                }
            }catch (Exception ex) { ex.printStackTrace();}
        }

        // Reached only when neither copy failed and no exception was thrown.
        results.add (msg+" was completed successfully");
        return true;
    }

    /**
     * For each node, copies the adapter descriptor to lib/datasource/<module>.xml. It then copies
     * each adapter file: jars go to lib/datasource, and other files go to lib/system only when
     * systemFTPList maps their file name to true. A null nodeNames list does nothing and returns
     * an empty table.
     */
    public static Hashtable rarDeploy(Hashtable systemFTPList,
            ArrayList nodeNames, String moduleName, RARModule rarModule) {
        Hashtable results = new Hashtable();

        ArrayList filePathList = rarModule.getAdaptorFiles();
        NodeControllerStub nodeController = new NodeControllerStub();

        String systemLibPath = "jeus:/lib/system/";
        String datasourcePath = "jeus:/lib/datasource/";
        String targetPath = "";
        String adaptorFilePath = "";
        String nodeName = "";
        String fileName = "";

        for(int i = 0 ; nodeNames != null && i< nodeNames.size(); i++)
        {
            try
            {
                nodeName = (String) nodeNames.get(i);
                nodeController.connectTo(nodeName);

                // FTP Descriptor File
                adaptorFilePath = rarModule.getDescriptorPath();
                targetPath = datasourcePath + moduleName + ".xml";
                boolean result = nodeController.ftp(adaptorFilePath, targetPath, false);
                // The key names the directory, not the full target, so keys stay unique per node
                // and source file.
                String key = "FTP "+adaptorFilePath + " to " + nodeName + " : " + "lib/datasource/";

                if (result)
                    results.put(key, "SUCCESS");
                else
                    results.put(key, "FAIL");

                for (int j = 0; j < filePathList.size(); j++) {
                    adaptorFilePath = (String) filePathList.get(j);
                    // For example, with separator "/" the path "/opt/rar/x.jar" gives "x.jar";
                    // without a separator the whole path becomes the file name.
                    int fileNameIndex = adaptorFilePath.lastIndexOf(Parameters.FS);

                    if (fileNameIndex == -1)
                        fileName = adaptorFilePath;
                    else
                        fileName = adaptorFilePath.substring(fileNameIndex + 1);

                    if (adaptorFilePath.endsWith(".jar")) {
                        targetPath = datasourcePath + fileName;
                        result = nodeController.ftp (adaptorFilePath, targetPath, false);
                        key = "FTP "+fileName + " to " + nodeName + " : " + "lib/datasource/";

                        if (result)
                            results.put(key, "SUCCESS");
                        else
                            results.put(key, "FAIL");
                    }
                    else {
                        // Files missing from the map or mapped to false are skipped and leave no
                        // entry in results.
                        Boolean isFTP = (Boolean) systemFTPList.get(fileName);

                        if (isFTP != null && isFTP.booleanValue() == true) {
                            targetPath = systemLibPath + fileName;
                            result = nodeController.ftp (adaptorFilePath, targetPath, false);
                            key = "FTP "+fileName + " to " + nodeName + " : " + "lib/system/";

                            if (result)
                                results.put(key, "SUCCESS");
                            else
                                results.put(key, "FAIL");
                        }
                    }
                }
                nodeController.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                // adaptorFilePath and targetPath are declared outside the loop, so this key names
                // the last file being handled. If connectTo fails, it still holds the previous
                // node's values, or "" on the first node.
                String key = "FTP "+adaptorFilePath + " to " + nodeName + " : " + targetPath;
                results.put(key, "FAIL");
                disconnectQuietly(nodeController);
            }
        }
        return results;
    }

    /**
     * Prints and swallows any disconnect error, so one node's failure cannot stop the loop over
     * the remaining nodes.
     */
    private static void disconnectQuietly(NodeControllerStub nodeController) {
        try {
            nodeController.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
