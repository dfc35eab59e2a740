/*
 * Copies the client jars of an EAR application to a JEUS node. deployClientJarOfEarToJeus stores
 * the node, the domain, the application and the caller's client-jar-to-module map in fields. It
 * then passes each map key to transferInApplication. That method scans the application's files for
 * an entry whose URI equals the key and sends it by the JAR or the directory transfer, chosen by
 * WIOParameters.DEPLOY_MODE. The transfer methods read NODE_NAME, so the fields must be set first.
 */
package jeus.tool.converter.weblogic.wltojeus;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.server.NodeControllerStub;
import jeus.tool.deployment.Application;
import jeus.tool.deployment.FileInfo;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusException;

public class WLClientJarToJeus
{
	
	String NODE_NAME;
	String DOMAIN_NAME;
	/**
	 * Application whose file list is scanned; stays null until deployClientJarOfEarToJeus gets a
	 * non-null application.
	 */
	Application  	   myUnit;
	Hashtable          clientJarMap; // clientJarName -> moduleName
	
	public WLClientJarToJeus() {} 
	
	
	/**
	 * A null application or an empty or null map returns at once without touching the fields.
	 */
	public void deployClientJarOfEarToJeus(String nodeName, String domainName, Application  appUnit, Hashtable  possibleClientJarList ) throws Exception, JeusException
	{
		if(appUnit == null)
		{
			return;
		}
		
		if(possibleClientJarList == null || possibleClientJarList.size() == 0)
		{
			return;
		}
		// Stored before the loop because transferInApplication and both transfer methods read
		// these fields rather than parameters.
		this.NODE_NAME = nodeName;
		this.DOMAIN_NAME = domainName;
		this.myUnit      = appUnit;
		this.clientJarMap = possibleClientJarList;
		
		Enumeration enumeration = possibleClientJarList.keys();
		while(enumeration.hasMoreElements()){
			String clientJarName = (String) enumeration.nextElement();
			transferInApplication(clientJarName);
		}
	}
	
	
	/**
	 * 
	 * @param moduleName  : ejb module name
	 * @param clientJarName  : file name of the client jar
	 * @param clientJarPath  : client jar's path in source area
	 * @throws Exception
	 * @throws JeusException
	 */
	public void transferJARMode(String moduleName, String clientJarName, File clientJarPath ) throws Exception, JeusException
	{
		// Each call opens its own node connection; the finally block closes it even when ftp
		// throws.
		NodeControllerStub   nodeController = new NodeControllerStub();
		nodeController.connectTo(NODE_NAME);
		try {
		String engineName = new StringBuffer().append(NODE_NAME).append("_ejb_").append(DOMAIN_NAME).toString();
		// JAR mode puts the file straight under ejb:/; the suffix is added only when missing, so
		// client becomes ejb:/client.jar and client.jar stays as it is.
		String targetPath = new StringBuffer().append("ejb:/").append(clientJarName).toString();
		
		boolean result = false;
		
		if(!targetPath.endsWith(".jar")){
			targetPath = new StringBuffer().append(targetPath).append(".jar").toString();
		}
		
		// JAR mode passes false as the third ftp argument, directory mode passes true. The result
		// only chooses the SUCCESS or FAIL line that is printed; it is not returned.
		result = nodeController.ftp(clientJarPath.getPath(), targetPath, false);
		
		String key = new StringBuffer().append("FTP ").append(clientJarPath.getPath()).append(" to ").append(NODE_NAME).append(" : ").append(targetPath).toString();
		if(result) System.out.println(new StringBuffer().append(key).append(" : SUCCESS").toString());
		else       System.out.println(new StringBuffer().append(key).append(" : FAIL").toString());
		} finally {
			nodeController.disconnect();
		}
	}
	
	
	public void transferDIRMode(String moduleName, String clientJarName, File clientJarPath ) throws Exception, JeusException
	{
		NodeControllerStub   nodeController = new NodeControllerStub();
		nodeController.connectTo(NODE_NAME);
		try {
		String engineName = new StringBuffer().append(NODE_NAME).append("_ejb_").append(DOMAIN_NAME).toString();
		// Directory mode places the file under ejb:/client_jar/, with the same .jar suffix rule as
		// JAR mode.
		String targetPath = new StringBuffer().append("ejb:/client_jar/").append(clientJarName).toString();
		
		boolean result = false;
		if(!targetPath.endsWith(".jar")){
			targetPath = new StringBuffer().append(targetPath).append(".jar").toString();
		}
		
		result = nodeController.ftp(clientJarPath.getPath(), targetPath, true);
		
		
		String key = new StringBuffer().append("FTP ").append(clientJarPath.getPath()).append(" to ").append(NODE_NAME).append(" : ").append(targetPath).toString();
		if(result) System.out.println(new StringBuffer().append(key).append(" : SUCCESS").toString());
		else       System.out.println(new StringBuffer().append(key).append(" : FAIL").toString());
		} finally {
			nodeController.disconnect();
		}
	}
	
	 
	public boolean transferInApplication(String clientJarName) throws Exception, JeusException {
				
		if(myUnit == null)
		{
			return false;
		}
		
		// The client jar is looked up among the application's packaged files by URI, not by file
		// name.
		Vector fileList = myUnit.getFileContents();
		
		if(fileList == null) 
		{
			return false;
		}
		Enumeration enumeration = fileList.elements();
		
		while(enumeration.hasMoreElements())
		{
			FileInfo finfo = (FileInfo) enumeration.nextElement();
			// The loop does not stop at the first match, so every file entry with this URI is
			// transferred.
			if(clientJarName.equals(finfo.getURI()))
			{
				// The module name comes from the map the caller passed in, keyed by the same
				// client jar name.
				String moduleName = (String) clientJarMap.get(clientJarName);
				File  filePath   = finfo.getFile();
				String clientJarNeatName = finfo.getFileName();
				// DEPLOY_MODE is compared ignoring case; a null value or any value other than JAR
				// selects the directory transfer.
				if (WIOParameters.DEPLOY_MODE != null && WIOParameters.DEPLOY_MODE.equalsIgnoreCase("JAR")){
					transferJARMode(moduleName, clientJarNeatName, filePath);
				} else {
					transferDIRMode(moduleName, clientJarNeatName, filePath);
				}
			}
		}
		
		return false;
	}
	
}
