/*
 * Runs one deployment on its own thread and reports each step to a DeployProgressPane.
 * runProperDeploy picks a deploy method by the runtime class of the DeployArg, stores the typed
 * argument in the matching field, and shows a success or failure dialog from that method's boolean
 * result. The EJB, web, client and RAR paths push files to nodes through a NodeControllerStub
 * (connectTo, ftp, disconnect, close); the EAR path hands each container to an
 * ApplicationDeployManager. The EJB and web paths can then deploy at runtime through a JNDI lookup
 * and register the module. A failed transfer or a caught exception ends the method with false, so
 * later steps do not run.
 */
package jeus.tool.manager.deploy;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.swing.JOptionPane;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.jeusserver.ClientContainerDescriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.ejb.ejbserver.EJBServerController;
import jeus.server.NodeControllerStub;
import jeus.servlet.common.WebContainerControl;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.common.xml.ClientContainerDescriptorConverter;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.EJBModuleDescriptorConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.deployment.ApplicationClientModule;
import jeus.tool.deployment.ApplicationDeployManager;
import jeus.tool.deployment.EJBModule;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.SerializeHandler;
import jeus.tool.manager.deployui.DeployProgressPane;
import jeus.tool.util.FileUtil;
import jeus.tool.util.JarManager;

import tool.util.DebugUtil;

/**
 * Extending Thread lets a caller start() the deployment without blocking. Each deploy method
 * numbers its own pane messages with a local stepIndex that starts at 0.
 */
public class DeployProgress extends Thread 
{
  /**
   * The argument as given to the constructor; its concrete class decides which deploy method runs.
   */
  DeployArg arg;
  DeployProgressPane prgPane;
  /**
   * Typed views of arg. runProperDeploy sets only the one that matches arg's class and leaves the
   * others null, which is why each deploy method first checks its own field for null.
   */
  EJBDeployArg ejbarg;
  WEBDeployArg webarg;
  AppCliDeployArg cliarg;
  RARDeployArg rararg;
  EARDeployArg eararg;
  /**
   * Read from WIOParameters.DEPLOY_MODE when the instance is built. A value equal to "JAR",
   * ignoring case, turns on repacking in ejbDeploy and webDeploy and makes ejbDeploy send the
   * module with a plain ftp instead of ejbftp.
   */
  protected String deployMode = WIOParameters.DEPLOY_MODE; 
	    
  /**
   * Only stores its inputs; no deployment work happens until run or runProperDeploy is called.
   */
  public DeployProgress (DeployArg arg, DeployProgressPane pane) 
  {
  	this.arg = arg;
  	this.prgPane = pane;
  }
  
  public void run() 
  {
  	this.runProperDeploy();
  }
  
  /**
   * The instanceof checks run in a fixed order and only the first match runs. A null arg fails
   * every check, so arg.getClass() throws NullPointerException. An unsupported class throws
   * RuntimeException; in both cases no dialog is shown and deployStatusSetting is not called.
   */
  public void runProperDeploy() 
  {
  	boolean result = false;
	if (arg instanceof EJBDeployArg) {
	    ejbarg = (EJBDeployArg) arg;
		result = this.ejbDeploy();
	} else if (arg instanceof WEBDeployArg) {
	    webarg = (WEBDeployArg) arg;
	    result = this.webDeploy();
	} else if (arg instanceof AppCliDeployArg) {
	    cliarg = (AppCliDeployArg) arg;
	    result = this.cliDeploy();
	} else if (arg instanceof RARDeployArg) {
	    rararg = (RARDeployArg) arg;
	    result = this.rarDeploy();
	} else if (arg instanceof EARDeployArg) {
	    eararg = (EARDeployArg) arg;
	    result = this.earDeploy();
	} else {
		throw new RuntimeException(arg.getClass().getName() + ":unsupported deploy argument");
	}
	
	// showMessageDialog is modal, so the pane's status is reset only after the user closes this
	// dialog.
	if (result) {
		JOptionPane.showMessageDialog(this.prgPane, "Success in Deployment");
	} else {
		JOptionPane.showMessageDialog(this.prgPane, "Failure in Deployment");
	}
	prgPane.deployStatusSetting(false);
  }
  
  /**
   * Works in up to three phases, each with its own stub and its own finally close. First the
   * source file goes to each node under client:/<module>/. Next jeus-client-dd.xml is written
   * locally and sent to each node. If JNLP export is on, the module is jarred with a serialized
   * descriptor and the jar and ClientApp.jnlp are sent. A failure in any phase returns false
   * before the next phase starts.
   */
  public boolean cliDeploy() 
  {
  	if (cliarg == null) return false;
  	
  	int stepIndex = 0;
  	String moduleName = cliarg.getModuleName();
  	String source = cliarg.getSourcePath();
  	Vector nodeList = cliarg.getNodeList();
  	XMLTree descTree  = cliarg.getJeusDDXML();
  	cliarg.getJNLPXML();
  	boolean isJNLP = cliarg.isJNLPExport();
  	String msg = "App Client Module Transfer";

  	prgPane.setProgressValue(msg+" begins...");
  	
  	String sourceName = null;
  	NodeControllerStub nodeController = null;
  	try {
  		nodeController = new NodeControllerStub();
  		// Keeps only the text after the last separator. For "/tmp/app.jar" with FS "/" this gives
  		// "app.jar"; with no separator, lastIndexOf returns -1, the start becomes 0 and the whole
  		// string is kept.
  		sourceName = source.substring(source.lastIndexOf(WIOParameters.FS)+1);
  		String msg1 = null;

  		// A single stub serves every node: it connects, transfers, then disconnects before the
  		// next node. An early return skips disconnect, but the finally block still closes the
  		// stub.
  		for (Enumeration nodeNames = nodeList.elements(); nodeNames.hasMoreElements(); ) {
  			String nodeName = (String)nodeNames.nextElement();
  			nodeController.connectTo(nodeName);
  			// For module "shop" and source name "app.jar" the target is "client:/shop/app.jar".
  			// The JNLP phase writes its jar to this same path.
  			String targetPath = "client:/" + moduleName + "/" +  sourceName;
  			msg1 = "Transferring from " + source + " to " + targetPath + "(node:" + nodeName + ")";
			if (!nodeController.ftp(source, targetPath, false)) {
				prgPane.setProgressValue(stepIndex++, msg1+"...Failed");
				return false;
			}
			prgPane.setProgressValue(stepIndex++, msg1+"...OK");
			
  			nodeController.disconnect();
  		}
  	} catch (Exception ex) {
  	  prgPane.setProgressValue(msg+"...Faild\n"+DebugUtil.getStackTraceMessage(ex));
  	  return false;
  	} finally {
  	  if (nodeController != null) {
  	  	nodeController.close();
  	  	nodeController = null;
  	  }
  	}
  	prgPane.setProgressValue(stepIndex++, msg+"....Ok");

  	msg = "Creation and Transferring of Deployment Description";
  	try {
  		nodeController = new NodeControllerStub();
  		String msg1 = null;
  		// The descriptor is written once into the working directory, before the loop, so every
  		// node receives the same file.
  		String sourcePath = WIOParameters.WORKING_DIR + WIOParameters.FS + "jeus-client-dd.xml";
		File saveFile = new File(sourcePath);
		XMLUtil xmlutil = new XMLUtil();
		xmlutil.saveWIO(descTree, 1001, saveFile);

  		for (Enumeration nodeNames = nodeList.elements(); nodeNames.hasMoreElements(); ) {
  			String nodeName = (String)nodeNames.nextElement();
  			nodeController.connectTo(nodeName);
  			String targetPath = "client:/" + moduleName + "/" +  "jeus-client-dd.xml";
  			msg1 = "Transferring DD(node:" + nodeName + ", target:" + targetPath + ")";
			if (!nodeController.ftp(sourcePath, targetPath, false)) {
				prgPane.setProgressValue(msg1+"...Failed");
				return false;
			}
			prgPane.setProgressValue(stepIndex++, msg1+"...OK");
			
  			nodeController.disconnect();
  		}
  	} catch (Exception ex) {
  	  prgPane.setProgressValue(msg+"...Faild\n"+DebugUtil.getStackTraceMessage(ex));
  	  return false;
  	} finally {
  	  if (nodeController != null) {
  	  	nodeController.close();
  	  	nodeController = null;
  	  }
  	}
  	prgPane.setProgressValue(stepIndex++, msg+"....Ok");
  	// Runs only when JNLP export was requested; otherwise the method goes straight to the final
  	// success message.
  	if (isJNLP) {
  		msg = "JNLP Export";
  		prgPane.setProgressValue(msg+" begins...");
  		
	  	try {
	  		nodeController = new NodeControllerStub();
	  		ApplicationClientModule appcliUnit = cliarg.getDeployUnit();
	  		/** Convert jeusDD to Conf */
			ClientContainerDescriptorConverter conv = new ClientContainerDescriptorConverter();
			// The XML tree is converted to a ClientContainerDescriptor and serialized into the
			// module's META-INF before the jar is built, so the jar contains jeus-client-dd.conf.
			ClientContainerDescriptor jeusDesc = (ClientContainerDescriptor)conv.getUserObject(descTree);
			String targetConfPath = appcliUnit.getRoot()+WIOParameters.FS+"META-INF"+WIOParameters.FS+"jeus-client-dd.conf";
			SerializeHandler.serialize(targetConfPath, jeusDesc);
			/** Jar build */
			String tmpSource = WIOParameters.WORKING_DIR+WIOParameters.FS+sourceName;
			// Builds a jar of the module root in the working directory under sourceName. Each node
			// receives it at the same target path as the first phase.
			JarManager.jar(tmpSource, appcliUnit.getRoot());
			/** transfer jnlp and jar */
			String tmpJNLP = WIOParameters.WORKING_DIR+WIOParameters.FS+"ClientApp.jnlp";
			File saveFile = new File(tmpJNLP);
	  		XMLUtil xmlutil = new XMLUtil();
			// The same descTree is saved again, this time with code 602, into the file sent as
			// ClientApp.jnlp.
			xmlutil.saveWIO(descTree, 602, saveFile);
	  		String msg1 = null;
	
	  		for (Enumeration nodeNames = nodeList.elements(); nodeNames.hasMoreElements(); ) {
	  			String nodeName = (String)nodeNames.nextElement();
	  			nodeController.connectTo(nodeName);
	  			// JAR
	  			String targetPath = "client:/" + moduleName + "/" +  sourceName;
	  			msg1 = "Transferring " + tmpSource + " to " + targetPath;
				if (!nodeController.ftp(tmpSource, targetPath, false)) {
					prgPane.setProgressValue(msg1+"...Failed");
					return false;
				}
				prgPane.setProgressValue(stepIndex++, msg1+"...OK");
				
				// JNLP
	  			targetPath = "client:/" + moduleName + "/" +  "ClientApp.jnlp";
	  			msg1 = "transfer from " + tmpJNLP + " to " + targetPath ;
				if (!nodeController.ftp(tmpJNLP, targetPath, false)) {
					prgPane.setProgressValue(msg1+"...Failed");
					return false;
				}
				prgPane.setProgressValue(stepIndex++, msg1+"...OK");
	  			nodeController.disconnect();
	  		}
	  	} catch (Exception ex) {
	  	  prgPane.setProgressValue(msg+"...Faild\n"+DebugUtil.getStackTraceMessage(ex));
	  	  return false;
	  	} finally {
	  	  if (nodeController != null) {
	  	  	nodeController.close();
	  	  	nodeController = null;
	  	  }
	  	}
	  	prgPane.setProgressValue(stepIndex++, msg+"....Ok");
  	}
  	prgPane.setProgressValue(stepIndex++, "Deploying of Application Client Module was completed successfully");
  	return true;
  }
  
  /**
   * Deploys the whole source once per engine container. engineContainerTable maps a node name to a
   * Vector of container names. A single results Vector is passed to every ApplicationDeployManager
   * and also collects this method's own success lines. Its contents are shown only on a failure or
   * after the last container succeeds.
   */
  public boolean earDeploy() 
  {
  	if (eararg == null) return false;
  	
  	int stepIndex = 0;
  	
  	String source = eararg.getSourcePath();

  	Hashtable engineContainerTable = eararg.getEngineContainerTable();
  	Vector results = new Vector();

  	// An empty table returns false before any manager is created.
  	if (engineContainerTable.size() <= 0) {
		prgPane.setProgressValue("There is no selected engine");
		return false;
  	}

  	Enumeration nodeNames = engineContainerTable.keys();

  	try {
		while (nodeNames.hasMoreElements()) {
		  String nodeName = (String) nodeNames.nextElement();
		  Vector engineContainerNames = (Vector) engineContainerTable.get(nodeName);
		  Enumeration enumeration = engineContainerNames.elements();
		  while (enumeration.hasMoreElements()) {
		    String engineContainerName = (String) enumeration.nextElement();
		    ApplicationDeployManager appManager = new ApplicationDeployManager(nodeName, engineContainerName, "");
		    // On failure the pane receives everything in results, including success lines for
		    // earlier containers, and then the failure line.
		    if (!appManager.executeDeploy(source, results)) {
		      for (int k = 0; k < results.size(); k++)
		        prgPane.setProgressValue(stepIndex++, (String) results.elementAt(k));
		      prgPane.setProgressValue(stepIndex++, "Deploying the " + eararg.getSourcePath() + " was failed");
		      return false;
          }
          results.add("Deployed successfully(node:" + nodeName + ", container:" + engineContainerName + ")");
		}
      }
      // Success lines reach the pane only here, after every container has deployed.
      for (int k = 0; k < results.size(); k++) {
		prgPane.setProgressValue(stepIndex++, (String) results.elementAt(k));
      }

  	} catch (Exception ex) {
  	  // stepIndex is not advanced for the exception message.
  	  prgPane.setProgressValue(stepIndex, DebugUtil.getStackTraceMessage(ex));
  	  return false;
  	}
  	prgPane.setProgressValue(stepIndex++, "Deploying the " + eararg.getSourcePath() + " was completed successfully");
  	return true;
  }
  
  /**
   * For each node this sends the RAR descriptor to jeus:/lib/datasource/<module>.xml, then sends
   * each adaptor file to a directory chosen by its name. The first failed transfer returns false;
   * an exception reports the stack trace and also returns false.
   */
  public boolean rarDeploy() 
  {
  	if (rararg == null) return false;

  	int stepIndex = 0;
  	String moduleName = rararg.getModuleName();
  	String rarDDPath = rararg.getRARDDPath();
  	rararg.getSourcePath();
  	Vector nodeList = rararg.getNodeList();
  	Vector ftpList = rararg.getFTPList();
  	ArrayList adaptorFiles = rararg.getAdFiles();
  
  	boolean allresult = true;
  	boolean result = false;
  	boolean everyResult = true;
  	
  	String msg = "RAR Module Transfer";

  	prgPane.setProgressValue(stepIndex++, msg+" begins...");
  	
  	String systemLibPath = "jeus:/lib/system/";
  	String datasourcePath = "jeus:/lib/datasource/";
  	String adaptorFilePath = "";
  	String fileName = "";  	
  	// The stub is created before the try, so an exception from its constructor is not caught here
  	// and reaches runProperDeploy.
  	NodeControllerStub nodeController = new NodeControllerStub();
  	
  	try {
  		String msg1 = null;
		String targetPath = null;
  		
  		for (Enumeration nodeNames = nodeList.elements(); nodeNames.hasMoreElements(); ) {
  			String nodeName = (String)nodeNames.nextElement();
  			nodeController.connectTo(nodeName);
			// copy the RAR deployment descriptor to jeus:/lib/datasource/
  			targetPath = datasourcePath + moduleName + ".xml";
  			msg1 = "Transferring to " + targetPath + "(node:" + nodeName + ")";
			if (!nodeController.ftp(rarDDPath, targetPath, false)) {
				prgPane.setProgressValue(msg1+"...Failed");
				return false;
			}
			prgPane.setProgressValue(stepIndex++, msg1+"...OK");
			
			// adaptor files: jars go to the datasource path, listed files to the system lib path
			for(int j = 0; j< adaptorFiles.size(); j++){
				
				adaptorFilePath = (String)adaptorFiles.get(j);
				// Takes the bare file name: "/opt/ra/x.jar" with FS "/" gives "x.jar"; a path with
				// no separator is used whole.
				int fileNameIndex = adaptorFilePath.lastIndexOf(WIOParameters.FS);
				if(fileNameIndex == -1){
					fileName = adaptorFilePath;
				}else{
					fileName = adaptorFilePath.substring(fileNameIndex + 1);
				}
					
				
				// The routing is case-sensitive. A name ending in ".jar" always goes to the
				// datasource directory and is never checked against ftpList. Any other file goes
				// to the system lib directory only if its bare name is in ftpList; otherwise it is
				// skipped without a message.
				if(adaptorFilePath.endsWith(".jar")){
					targetPath = datasourcePath + fileName;	
					msg1 = "Transferring from " + adaptorFilePath + " to "+ targetPath + "(node:" + nodeName + ")";
					if (!nodeController.ftp(adaptorFilePath, targetPath, false)) {
						prgPane.setProgressValue(msg1+"...Failed");
						return false;
					}
					prgPane.setProgressValue(stepIndex++, msg1+"...OK");
				}else if(ftpList.contains(fileName)){
					targetPath = systemLibPath + fileName;
					msg1 = "Transferring from " + adaptorFilePath + " to "
							+ targetPath + "(node:" + nodeName + ")";
					if (!nodeController.ftp(adaptorFilePath, targetPath, false)) {
						prgPane.setProgressValue(msg1 + "...Failed");
						return false;
					}

					prgPane.setProgressValue(stepIndex++, msg1 + "...OK");
				
				}
			}
  			nodeController.disconnect();
  		}
  	} catch (Exception ex) {
  	  prgPane.setProgressValue(msg+"...Faild\n"+DebugUtil.getStackTraceMessage(ex));
  	  return false;
  	} finally {
  	  if (nodeController != null) {
  	  	nodeController.close();
  	  	nodeController = null;
  	  }
  	}
  	prgPane.setProgressValue(stepIndex++, msg+"....Ok");
   
    return true;
  }

  /**
   * Prints the stack trace into a StringWriter, then appends the throwable's toString and message
   * after it, and returns the combined text.
   */
  public String getTraceString(Throwable t) {

    java.io.StringWriter out = new java.io.StringWriter();
    PrintWriter pout = new PrintWriter(out, true);
    t.printStackTrace(pout);
    out.write(t.toString() + " : " + t.getMessage());
    return out.toString();

  }

  /**
   * Runs in stages, and each stage returns false on its first failure. Validation loads and merges
   * the two descriptors. An optional repack runs in JAR mode. The module goes to each node in
   * engineTable. ejb-jar.xml and jeus-ejb-dd.xml go into each engine's config directory. If
   * requested, the module is deployed at runtime through JNDI and registered on each engine.
   */
  public boolean ejbDeploy() 
  {
  	if (ejbarg == null) return false;
  	
  	int stepIndex = 0;
  	
  	String moduleName = ejbarg.getModuleName();
  	String clientJar = ejbarg.getClientJarName();
  	String clientJarPath = ejbarg.getClientJarPath();
  	String source = ejbarg.getSourcePath();
  	String ejbDDPath = ejbarg.getEJBDDPath();
  	String jeusDDPath = ejbarg.getJeusDDPath();
  	XMLTree jeusDDTree = ejbarg.getJeusDDXML();
  	Hashtable engineTable = ejbarg.getEngineTable();
  	Hashtable moduleRegistTable = ejbarg.getModuleRegistTable();
  	Hashtable runtimeTable = ejbarg.getRuntimeTable();
  	
  	EJBModule ejbModule = ejbarg.getDeployUnit();
  	boolean runtime = ejbarg.isRuntimeUpdate();
  	boolean moduleregist = ejbarg.isModuleRegist();
  	boolean ddSave = ejbarg.isDDXMLSave();
  	
  	boolean result = false;
  	NodeControllerStub nodeController = null;
  	File j2eeDDFile = null;
  	File jeusDDFile = null;
  	try {
        EJBDescriptorConverter dConverter = new EJBDescriptorConverter();
        EJBModuleDescriptorConverter mdConverter = new EJBModuleDescriptorConverter();
        EJBModDescriptor moduleD = null;

        // The descriptor tree is set on the module and saved before the descriptors are read back
        // from disk below.
        ejbModule.setJeusDescriptorTree(jeusDDTree);
        ejbModule.saveDescriptorWIO();  
        
		j2eeDDFile = new File(ejbDDPath);
    	// A null or empty jeus DD path is replaced by the module's own descriptor path. The later
    	// DD transfer also uses this value.
    	if (jeusDDPath == null || jeusDDPath.equals("")) {
    		jeusDDPath = ejbModule.getJeusDescriptorPath();
    	}
		jeusDDFile = new File(jeusDDPath);
    	// The standard descriptor is converted and merged with the jeus descriptor under
    	// moduleName, then validated. Any Throwable here, including a validation error, reports
    	// "Valiation module... Failed" with its stack trace.
    	EJBModuleDescriptor mDescriptor = (EJBModuleDescriptor)mdConverter.load(j2eeDDFile);
        moduleD = (EJBModDescriptor) dConverter.load(jeusDDFile);
    	moduleD = mDescriptor.toEJBModDescriptor(moduleD, moduleName);
    	moduleD.validate();
  	  	// The engine check comes after validation, so validation runs even when no engine is
  	  	// selected.
  	  	if (engineTable.size() <= 0) {
      		prgPane.setProgressValue("There is no selected engine");
      		return false;
      	}
	} catch (Throwable t) {
		return displayErrorMessage(t, "Valiation module... Failed");
	} finally {
		if (j2eeDDFile != null) {
			j2eeDDFile = null;
		}
		if (jeusDDFile != null) {
			jeusDDFile = null;
		}
	}
	prgPane.setProgressValue(stepIndex++, "Valiation module... OK");

	try {
		// Repacking happens only when ddSave is set and the mode is JAR. The jar is built in the
		// working directory and then copied over the source path, so the transfers below send the
		// rebuilt jar. "Saving module... OK" is reported even when this step is skipped.
		if ((ddSave)&&deployMode.equalsIgnoreCase("JAR")){
	        ejbModule.setJeusDescriptorTree(jeusDDTree);           
	      
	      String tempSourcePath = WIOParameters.WORKING_DIR+WIOParameters.FS+moduleName+".jar";
	      ejbModule.createJarWIO(tempSourcePath);
	      
	      FileUtil.copy(tempSourcePath, source);
	    }
	} catch (Throwable t) {
		return displayErrorMessage(t, "Saving module... Failed");
	}
	prgPane.setProgressValue(stepIndex++, "Saving module... OK");
	

	try {  	
  	nodeController = new NodeControllerStub();
  	String targetPath = null;

  		// engineTable keys are node names. Here only the keys are used, once per node. The Vector
  		// of engine names under each key is used in the DD stage.
  		for (Enumeration nodeNames = engineTable.keys(); nodeNames.hasMoreElements(); ) {
  			String nodeName = (String)nodeNames.nextElement();
  			nodeController.connectTo(nodeName);
				
  	  try {
            // In JAR mode the module goes to ejb:/<module>.jar. For module "acct" that is
            // "ejb:/acct.jar".
            if((deployMode != null)&&deployMode.equalsIgnoreCase("JAR")){
  			targetPath = "ejb:/" + moduleName + ".jar";
			result = nodeController.ftp(source, targetPath, false);
  	  } 
            }
		catch (Throwable t) {
			return displayErrorMessage(t, moduleName+".jar transfer(node:" + nodeName + ")... Failed");
		}
		
		if ((deployMode != null)&&deployMode.equalsIgnoreCase("JAR")) {
		if (!result) {
			prgPane.setProgressValue(moduleName+".jar transfer(node:" + nodeName + ")... Failed");
			return false;
		}
		prgPane.setProgressValue(stepIndex++, moduleName+".jar transfer(node:" + nodeName + ")... OK");
		}
			
	// Outside JAR mode, ejbftp sends the source with a "module,clientJar" string, or null when
	// there is no client jar. For module " acct " and client jar "c.jar" the string is
	// "acct,c.jar"; only the module name is trimmed.
	if((deployMode == null)||(!deployMode.equalsIgnoreCase("JAR"))){
		try {
			String tmpClientJar = null;
			if (clientJar != null) {
				tmpClientJar = moduleName.trim() + "," + clientJar;
			}
			result = nodeController.ejbftp(source, "ejb:/sourceJar.jar", tmpClientJar);
		} catch (Throwable t) {
			return displayErrorMessage(t, clientJar+" transfer(node:" + nodeName + ")... Failed");
		}
		if (!result) {
			prgPane.setProgressValue(clientJar+" transfer(node:" + nodeName + ")... Failed");
			return false;
		}
		prgPane.setProgressValue(stepIndex++, clientJar+" transfer(node:" + nodeName + ")... OK");
	}
		// transfer the client jar when its path is specified
		else if ((clientJar != null)&&(!clientJar.trim().equals("")) 
				&& (clientJarPath != null)&&(!clientJarPath.trim().equals(""))) 
		{
			// Reached in JAR mode only, and only when both the client jar name and its path are
			// non-blank after trimming. The client jar is sent separately to ejb:/<clientJar>.
			try {
				targetPath = "ejb:/" + clientJar;
  			result = nodeController.ftp(clientJarPath, targetPath, false);
		} catch (Throwable t) {
			return displayErrorMessage(t, clientJar+" transfer(node:" + nodeName + ")... Failed");
		}
	
		if (!result) {
			prgPane.setProgressValue(clientJar+" transfer(node:" + nodeName + ")... Failed");
			return false;
		}
		prgPane.setProgressValue(stepIndex++, clientJar+" transfer(node:" + nodeName + ")... OK");
	}
  		}
	} catch (Throwable t) {
		return displayErrorMessage(t, "Error ocurred in transferring module");
	} finally {
  	  try {
  	    if (nodeController != null) {
  	  		nodeController.close();
  	  		nodeController = null;
  	    }
	  } catch (Exception t) {
	  	return displayErrorMessage(t, "Error ocurred in disconnecting ftp");
	  }
	}

	try {
  	nodeController = new NodeControllerStub();
    // The jeus DD tree is saved to jeusDDPath before the loop, which may be the fallback path from
    // above. Every engine then receives that same file.
    File jeusDDSaveFile = new File(jeusDDPath);
    XMLUtil xutil = new XMLUtil();
    xutil.saveWIO(jeusDDTree, 1000, jeusDDSaveFile);

  		for (Enumeration nodeNames = engineTable.keys(); nodeNames.hasMoreElements(); ) {
  			String nodeName = (String)nodeNames.nextElement();
  			nodeController.connectTo(nodeName);
  			Vector engineNames = (Vector)engineTable.get(nodeName);
			for (Enumeration enumeration = engineNames.elements(); enumeration.hasMoreElements(); ) {
				String engineName = (String)enumeration.nextElement();
				// the group name is the part of the engine name before "_ejb_"
				String groupName = engineName.substring(0,engineName.indexOf("_ejb_"));
				String targetPath = null;
				try {
		    	// For group "main", engine "main_ejb_e1" and module "acct" the target is
		    	// "jeus:/config/main/main_ejb_e1/ejb-jar_acct.xml".
		    	targetPath = "jeus:/config/" + groupName + "/" + engineName + "/ejb-jar_" + moduleName + ".xml";
					result = nodeController.ftp(ejbDDPath, targetPath, false);
				} catch (Throwable t) {
					return displayErrorMessage(t, "ejb-jar.xml transfer(node:" + nodeName + ", engine:" + engineName + ")... Failed");
				}

				// jeus-ejb-dd.xml is sent only after ejb-jar.xml succeeds for the same engine.
				// Either failure returns false without advancing stepIndex.
				if (result) {
				  prgPane.setProgressValue(stepIndex++, "ejb-jar.xml transfer(node:" + nodeName + ", engine:" + engineName + ")... OK");
				  try {
		        targetPath = "jeus:/config/" + groupName + "/" + engineName + "/jeus-ejb-dd_" + moduleName + ".xml";
					  result = nodeController.ftp(jeusDDPath, targetPath, false);
  	  	  } 
				  catch (Throwable t) {
				  	return displayErrorMessage(t, "jeus-ejb-dd.xml transfer(node:" + nodeName + ", engine:" + engineName + ")... Failed");
				  }
				  
				  if (result) {
				    prgPane.setProgressValue(stepIndex++, "jeus-ejb-dd.xml transfer(node:" + nodeName + ", engine:" + engineName + ")... OK");
				  } else {
				    prgPane.setProgressValue(stepIndex, "jeus-ejb-dd.xml transfer(node:" + nodeName + ", engine:" + engineName + ")... Failed");
				    return false;
				  }
				} else {
		      prgPane.setProgressValue(stepIndex, "ejb-jar.xml transfer(node:" + nodeName + ", engine:" + engineName + ")... Failed");
		      return false;
  	    }
  			}
  			nodeController.disconnect();
  		}
  	} catch (Throwable t) {
  		return displayErrorMessage(t, "Error occrred in transferring DD files");
  	} finally {
  	  try {
  	    if (nodeController != null) {
  	  		nodeController.close();
  	  		nodeController = null;
  	    }
	  } catch (Exception t) {
	  	return displayErrorMessage(t, "Error ocurred in disconnecting ftp");
	  }
	}
	
	// Runtime update uses the platform default InitialContext when WIOParameters.IS_LOCAL is set.
	// Otherwise it builds properties that name the connected host as the provider URL.
	if (runtime) {
		if (runtimeTable.size() > 0) {
		  try {
		    InitialContext ctx = null;
		    if (WIOParameters.IS_LOCAL) {
				  ctx = new InitialContext();
		    } else {
          Properties props = new Properties (); 
          try { 
          	// If the factory property is already JNSContextFactory it is left to the system
          	// property. Otherwise JEUSContextFactory is set. When the property is unset,
          	// the JEUS factory is set as well.
          	if (!"jeus.jndi.JNSContextFactory".equals(
						System.getProperty ("java.naming.factory.initial"))) {
          	  props.put ("java.naming.factory.initial", 
            	"jeus.jndi.JEUSContextFactory");
            }
            props.put ("java.naming.provider.url", WIOParameters.CONNECTED_SYSTEM_HOST_ID());
        	} catch (Throwable t) {
          	// Reached if reading the system property or the host id throws. The context is then
          	// built with the JEUS factory, and it has no provider URL if the host id call failed.
          	props.put ("java.naming.factory.initial", 
            "jeus.jndi.JEUSContextFactory");
        	}
          ctx = new InitialContext (props);
		    }
		    EJBServerController ejbController = null;
        // Only the values of runtimeTable are used, each a Vector of engine names, and the node
        // keys are ignored. Each engine name is looked up as a JNDI name and cast to
        // EJBServerController. A failed lookup or cast reaches the outer catch.
        for (Enumeration engines = runtimeTable.elements(); engines.hasMoreElements(); ) {
        	Vector engineList = (Vector)engines.nextElement();
      		if (engineList == null) continue;
      		for (Enumeration enumeration = engineList.elements(); enumeration.hasMoreElements(); ) {
						String engineName = (String)enumeration.nextElement();
				    ejbController = (EJBServerController)ctx.lookup(engineName);
	          try {
	          	ejbController.deploy(moduleName, false, false);
	          } catch (Throwable t) {
			  		return displayErrorMessage(t, "Module runtime update(engine:" + engineName + ")... Failed");
	        	}
    	    prgPane.setProgressValue(stepIndex++, "module runtime update(engine:" + engineName + ")... OK");
        	} 
        }
  	  } catch (Throwable t) {
  		return displayErrorMessage(t, "Error occrred in module runtime update");
  	  }
		}
		else {
		  // If a runtime update was requested but no engine was chosen, only a message is shown
		  // and the method goes on, so it can still return true.
		  prgPane.setProgressValue("There is no selected engine");
		}
	}
	
	// Registers the module on each engine listed per node, reusing one stub with connect and
	// disconnect per node. A false result or an exception ends the method with false.
	if (moduleregist){
		if (moduleRegistTable.size() > 0) {
		  try {
		  	nodeController = new NodeControllerStub();
		  	for (Enumeration menum = moduleRegistTable.keys(); menum.hasMoreElements(); ) {
		  		String nodeName = (String)menum.nextElement();
		  		nodeController.connectTo(nodeName);
		  		Vector engineList = (Vector)moduleRegistTable.get(nodeName);
		  		for (Enumeration egEnum = engineList.elements(); egEnum.hasMoreElements(); ) {
		  			String engineName = (String)egEnum.nextElement();
					try {
					  result = nodeController.registerEJBModule(engineName, moduleName);
		  	    } catch (Throwable t) {
		  		  return displayErrorMessage(t, "module registration(node:" + nodeName + ", engine:" + engineName + ")... Failed");
					}
					if (!result) {
			  	  prgPane.setProgressValue(stepIndex, "module registration(node:" + nodeName + ", engine:" + engineName + ")... Failed");
			  	  return false;
					}
					prgPane.setProgressValue(stepIndex++, "module registration(node:" + nodeName + ", engine:" + engineName + ")... OK");
    		  	}
		  		nodeController.disconnect();
		  	}
  	  	  } catch (Throwable t) {
  		  	return displayErrorMessage(t, "Error occrred in module registration");
  	  	  } finally {
      		try {
      	  	  if (nodeController != null) {
  	  			nodeController.close();
  	  			nodeController = null;
  	    	  }
	  		} catch (Exception t) {
	  			return displayErrorMessage(t, "Error ocurred in disconnecting ftp");
	  		}
		  }
		} else {
		  prgPane.setProgressValue("There is no selected engine");
		}
	}

	prgPane.setProgressValue(stepIndex++, "Deploying the " + ejbarg.getSourcePath() + " was finished successfully");
	prgPane.setProgressValue("-----------------------------------------------\n");
	return true;
  }
  
  /**
   * Writes the short message to the progress area and the full stack trace to the info area. It
   * always returns false, so callers can return its result directly.
   */
  private boolean displayErrorMessage(Throwable t, String msg) {
  	StringWriter strWriter = new StringWriter();
  	PrintWriter writer = new PrintWriter(strWriter, true);
  	prgPane.setProgressValue(msg);
  	t.printStackTrace(writer);
  	prgPane.setInfoValue(strWriter.toString());
  	return false;
  }

  /**
   * engineTable maps a node to a Hashtable whose keys are engine names and whose values are
   * TreeSets of context-group names. The war and web.conf go to each group on each engine, and
   * then one jeus-web-dd file goes to each engine. Runtime deployContext calls and registration
   * per group are optional. Any failure returns false.
   */
  public boolean webDeploy() 
  {
  	int stepIndex = 0;
  	if (webarg == null) return false;

  	String moduleName = webarg.getModuleName();
  	String contextPath = webarg.getContextPath();
  	String source = webarg.getSourcePath();
  	Hashtable engineTable = webarg.getEngineTable();
  	Hashtable moduleRegistTable = webarg.getModuleRegistTable();
  	Hashtable runtimeTable = webarg.getRuntimeTable();
  	ContextDescriptor contextDesc = webarg.getContextDesc();
  	String contextDocBase = contextDesc.getDocBase();
  	String root = webarg.getModuleRoot();
    WebAppDescriptor appDesc = webarg.getAppDesc();
  	XMLTree jeusDDTree = webarg.getJeusDDXML();
  	String jeusDDPath = "";

  	WEBModule warModule = webarg.getDeployUnit();
  	boolean ddSave = webarg.isDDXMLSave();
  	boolean runtime = webarg.isRuntimeUpdate();
  	boolean moduleregist = webarg.isModuleRegist();
  	boolean result = false;

  	// Unlike ejbDeploy, the engine check runs before the repack, so an empty table stops the
  	// method before any file is written.
  	if (engineTable.size() <= 0) {
      	prgPane.setProgressValue("There is no selected engine");
      	return false;
  	}
  	
	try {
	  // Repacking works as in ejbDeploy: the war is built in the working directory and copied over
	  // the source path. "Saving module... OK" is reported even when the step is skipped.
	  if ((ddSave)&&deployMode.equalsIgnoreCase("JAR")) {
		warModule.setJeusDescriptorTree(jeusDDTree);
	      
		String tempSourcePath = WIOParameters.WORKING_DIR+WIOParameters.FS+moduleName+".war";
		warModule.createJarWIO(tempSourcePath);
    	      
		FileUtil.copy(tempSourcePath, source);
	   }
	  
	} catch (Throwable t) {
	  return displayErrorMessage(t, "Saving module... Failed");
	}
	prgPane.setProgressValue(stepIndex++, "Saving module... OK");
  	
  	NodeControllerStub nodeController = null;
  	
  	try {
  	  nodeController = new NodeControllerStub();
  		for (Enumeration nodeNames = engineTable.keys(); nodeNames.hasMoreElements(); ) {
  			String nodeName = (String)nodeNames.nextElement();
  			nodeController.connectTo(nodeName);
  			Hashtable engineMap = (Hashtable)engineTable.get(nodeName);
  			if (engineMap == null) continue;

  			for (Enumeration engineMapEnum = engineMap.keys(); engineMapEnum.hasMoreElements(); ) {
  				String engineName = (String)engineMapEnum.nextElement();
  				// Maps each context-group name to its doc base for this node and engine. A group
  				// with no doc base is skipped without a message.
  				Hashtable ctxGroupDocList = webarg.getCtxGroupDocList(nodeName, engineName);
  				TreeSet groupList = (TreeSet)engineMap.get(engineName);
  				if (groupList == null) continue;

  				// A TreeSet gives the group names in sorted order, which fixes the order of
  				// transfers and of progress lines.
  				for (Iterator itr = groupList.iterator(); itr.hasNext(); ) {
  					String ctxGroupName = (String)itr.next();
  					String groupDocBase = (String)ctxGroupDocList.get(ctxGroupName);
  					if (groupDocBase == null) continue;

		  	  // For group doc base "grp", context doc base "ctx" and source "/w/shop.war" with FS
		  	  // "/", the target is "servlet:/grp/ctx/shop.war".
		  	  String targetPath = "servlet:/" + groupDocBase + "/" + contextDocBase  + "/" + source.substring(source.lastIndexOf(WIOParameters.FS)+1);
					try {
						result = nodeController.ftp(source, targetPath, true);
	  			} catch (Throwable t) {
	  		  	return displayErrorMessage(t, moduleName + ".war transfer(node:" + nodeName + ", engine:" + engineName + ", ctx-group:" + ctxGroupName + ")... Failed");
					}

					if (result) {
					  prgPane.setProgressValue(stepIndex++, moduleName+".war transfer(node:" + nodeName + ", engine:" + engineName + ", ctx-group:" + ctxGroupName + ")... OK");

					  // web.conf is serialized into the module root's WEB-INF from appDesc. This
					  // happens again for each group, just before that group's transfer.
					  String sourcePath = root + WIOParameters.FS + "WEB-INF" + WIOParameters.FS + "web.conf";
					  targetPath = "servlet:/" + groupDocBase + "/" + contextDocBase  + "/" + "WEB-INF" + "/" + "web.conf";
					  
					  // serialize web.conf locally and transfer it to the target
					  SerializeHandler.serialize(sourcePath, appDesc);
					  try {
  	  				  result = nodeController.ftp(sourcePath, targetPath, false);
					  }
					  catch (Throwable t) {
					  	return displayErrorMessage(t, "web.conf transfer(node:" + nodeName + ", engine:" + engineName + ", ctx-group:" + ctxGroupName + ")... Failed");
					  }

					  if (result) {
			  	    prgPane.setProgressValue(stepIndex++, "web.conf transfer(node:" + nodeName + ", engine:" + engineName + ", ctx-group:" + ctxGroupName + ")... OK");
					  } else {
					    // The failure line also shows the remote target path on a new tab-indented
					    // line.
					    prgPane.setProgressValue("web.conf transfer(node:" + nodeName + ", engine:" + engineName + ", ctx-group:" + ctxGroupName + ")... Failed" + "\n\t" + targetPath);
		  	    return false;
					  }
					} else {
					  prgPane.setProgressValue(moduleName + ".war transfer(node:" + nodeName + ", engine:" + engineName + ", ctx-group:" + ctxGroupName + ")... Failed\n\t" + targetPath);
		  	    return false;
					}
  				}
  			}
  			nodeController.disconnect();
  		}
  	} catch (Throwable t) {
  		return displayErrorMessage(t, "Error occrred in module transfer");
  	} finally {
			try {
  	  			if (nodeController != null) {
  	  				nodeController.close();
  	  				nodeController = null;
  	    		}
  			} catch (Exception t) {
  				return displayErrorMessage(t, "Error ocurred in disconnecting ftp");
  			}
  	}

  	try {
  	  	nodeController = new NodeControllerStub();
  	  	// The local file name is fixed and does not include the module name. The remote names
  	  	// built below do include it.
  	  	jeusDDPath = WIOParameters.WORKING_DIR + WIOParameters.FS + "jeus-web-dd_"+ ".xml" ;
	  	File jeusDDSaveFile = new File(jeusDDPath);
	  	XMLUtil xutil = new XMLUtil();
	  	xutil.saveWIO(jeusDDTree, 1002, jeusDDSaveFile);

  		for (Enumeration nodeNames = engineTable.keys(); nodeNames.hasMoreElements(); ) {
  			String nodeName = (String)nodeNames.nextElement();
  			nodeController.connectTo(nodeName);
  			Hashtable engineMap = (Hashtable)engineTable.get(nodeName);
  			if (engineMap == null) continue;

  			for (Enumeration engineMapEnum = engineMap.keys(); engineMapEnum.hasMoreElements(); ) {
  				String engineName = (String)engineMapEnum.nextElement();
  				// the group name is the part of the engine name before "_servlet_"
  				String groupName = engineName.substring(0,engineName.indexOf("_servlet_"));
	  			// One jeus-web-dd file goes to each engine, however many context groups that
	  			// engine has.
	  			String targetPath = "jeus:/config/" + groupName + "/" + engineName + "/jeus-web-dd_"+ moduleName + ".xml";
	  			try {
					result = nodeController.ftp(jeusDDPath, targetPath, false);
	  			} catch (Throwable t) {
					return displayErrorMessage(t, "jeus-web-dd.xml transfer(node:" + nodeName + ", engine:" + engineName + ", group:" + groupName + ")... Failed");
	  		  	}
  		  	
	  			if (!result) {
					prgPane.setProgressValue("jeus-web-dd.xml transfer(node:" + nodeName + ", engine:" + engineName + ", group:" + groupName + ")... Failed" + "\n\t" + targetPath);
			  	    return false;
			  	}
	  	  	  	prgPane.setProgressValue(stepIndex++, "jeus-web-dd.xml transfer(node:" + nodeName + ", engine:" + engineName + ", group:" + groupName + ")... OK");
	  	  	  }
	  		  nodeController.disconnect();
	    	}
	  	} catch (Throwable t) {
	  		return displayErrorMessage(t, "Error occrred in jeus-web-dd or web.conf transfer");
	  	} finally {
	  		try {
  	  			if (nodeController != null) {
  	  				nodeController.close();
  	  				nodeController = null;
  	    		}
  			} catch (Exception t) {
  				return displayErrorMessage(t, "Error ocurred in disconnecting ftp");
  			}
	  	}

  	if (runtime) {
		if (runtimeTable.size() > 0) {
		  try {
		    InitialContext ctx = null;
		    if (WIOParameters.IS_LOCAL) {
				  ctx = new InitialContext();
		    } else {
          Properties props = new Properties (); 
          try { 
            if (!"jeus.jndi.JNSContextFactory".equals(System.getProperty ("java.naming.factory.initial"))) {
          	  props.put ("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
            }
            props.put ("java.naming.provider.url", WIOParameters.CONNECTED_SYSTEM_HOST_ID());
        	} 
          catch (Throwable t) {
          	props.put ("java.naming.factory.initial",  "jeus.jndi.JEUSContextFactory");
        	}
          ctx = new InitialContext (props);
		    }
			
            // The context path is set on the shared descriptor before the loop, so each
            // deployContext call receives it.
            contextDesc.setContextPath(contextPath);
            
            // The values of runtimeTable have the same shape as those of engineTable, and the node
            // keys are ignored. The JNDI lookup is repeated for each group, and a false result
            // from deployContext ends the method.
            for (Enumeration engines = runtimeTable.elements(); engines.hasMoreElements(); ) {
        		  Hashtable engineMap = (Hashtable)engines.nextElement();
        		  if (engineMap == null) continue;

        		  for (Enumeration engineMapEnum = engineMap.keys(); engineMapEnum.hasMoreElements(); ) {
        		  	String engineName = (String)engineMapEnum.nextElement();
        		  	TreeSet groupList = (TreeSet)engineMap.get(engineName);
        		  	if (groupList == null) continue;

        		  	for (Iterator itr = groupList.iterator(); itr.hasNext(); ) {
        		  		String groupName = (String)itr.next();
		              	WebContainerControl containerControl = (WebContainerControl)ctx.lookup(engineName);
                		try {
		            	  result = containerControl.deployContext(groupName, contextDesc, appDesc);
                		} catch (Throwable t) {
		            	  	return displayErrorMessage(t, "Module runtime update(engine:" + engineName + ", group:" + groupName + ")... Failed");
                		}
					
					if (!result) {
			            prgPane.setProgressValue("Module runtime update(engine:" + engineName + ", group:" + groupName + ")... Failed");
		            	return false;
		          	}
		          
		          prgPane.setProgressValue(stepIndex++, "Module runtime update(engine:" + engineName + ", group:" + groupName + ")... OK");
        		  	}
        		  }
        	    }
        	  } catch (Throwable t) {
  		  	return displayErrorMessage(t, "Error occrred in web module runtime update");
  			}
			}
			else {
				prgPane.setProgressValue("There is no selected engine");
			}
		}

	// Here only an exception counts as a failure. After each registerWEBModule call returns, the
	// OK line is reported.
	if (moduleregist) {
		if (moduleRegistTable.size() > 0) {
		  try {
		  	nodeController = new NodeControllerStub();
		  	for (Enumeration mrEnum = moduleRegistTable.keys(); mrEnum.hasMoreElements(); ) {
		  		String nodeName = (String)mrEnum.nextElement();
		  		nodeController.connectTo(nodeName);
		  		Hashtable engineMap = (Hashtable)moduleRegistTable.get(nodeName);
		  		if (engineMap == null) continue;

		  		for (Enumeration engineMapEnum = engineMap.keys(); engineMapEnum.hasMoreElements(); ) {
		  			String engineName = (String)engineMapEnum.nextElement();
  					webarg.getCtxGroupDocList(nodeName, engineName);
  					TreeSet groupList = (TreeSet)engineMap.get(engineName);
  					if (groupList == null) continue;

  					for (Iterator itr = groupList.iterator(); itr.hasNext(); ) {
  						String ctxGroupName = (String)itr.next();
		  				try {
					  		nodeController.registerWEBModule(engineName, ctxGroupName, moduleName, contextPath);
		  	  		} catch (Throwable t) {
	  		  	    	return displayErrorMessage(t, "Module registration(node:" + nodeName + 
		  	  			", engine:" + engineName + 
		  	  			", ctx-group:" + ctxGroupName + 
		  	  			", ctx-path:" + contextPath + ")... Failed");
		  	  		}
		  				prgPane.setProgressValue(stepIndex++, "Module registration(node:" + nodeName + ", engine:" + engineName + ", ctx-group:" + ctxGroupName + ", ctx-path:" + contextPath + ")... OK");
		  			}
		  		}
		  		nodeController.disconnect();
		  	}
  	  	  } catch (Throwable t) {
  		  	return displayErrorMessage(t, "Error occrred in web module registration");
  	  	  } finally {
      		try {
      	  	  if (nodeController != null) {
  	  			nodeController.close();
  	  			nodeController = null;
  	    	  }
	  		} catch (Exception t) {
	  			return displayErrorMessage(t, "Error ocurred in disconnecting ftp");
	  		}
		  }
		} else {
		  prgPane.setProgressValue("There is no selected engine");
		}
	}
		  	
	// Reached when the transfers succeed and every requested runtime update and registration
	// either succeeds or is skipped because its table is empty.
	prgPane.setProgressValue(stepIndex++, "Deploying the " + webarg.getSourcePath() + " was finished successfully");
	prgPane.setProgressValue("-----------------------------------------------\n");
  
	return true;
  }  
}
