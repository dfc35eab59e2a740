/*
 * Pushes client jars found inside an application to a node's EJB engine through the node
 * controller's ftp call. deployClientJarOfEarToJeus stores the node, domain, application and jar
 * map in fields, then passes each map key to transferInApplication. That method sends every file
 * entry whose URI equals the key, in JAR or directory mode depending on WIOParameters.DEPLOY_MODE.
 * The transfer methods read NODE_NAME and clientJarMap, so deployClientJarOfEarToJeus must have
 * set them first.
 */
package jeus.tool.converter.weblogicxslt.wltojeus;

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
	//	모듈이 위치하였던 Node명
	String NODE_NAME = null;
	String DOMAIN_NAME = null;

	Application myUnit = null;
	/**
	 * Keys are client jar URIs inside the application; values are module names read back as
	 * strings in transferInApplication.
	 */
	Hashtable clientJarMap = null;

	public void deployClientJarOfEarToJeus(String nodeName, String domainName, Application appUnit, Hashtable possibleClientJarList)
		throws Exception, JeusException
	{
		if(appUnit==null)
		{
			return;
		}
		// These early returns happen before any field is assigned, so values from an earlier call
		// are kept.
		if(possibleClientJarList == null || possibleClientJarList.size()==0)
		{
			return;
		}
		NODE_NAME = nodeName;
		DOMAIN_NAME = domainName;

		myUnit = appUnit;
		clientJarMap = possibleClientJarList;

		Enumeration enumeration = possibleClientJarList.keys();

		while		( enumeration.hasMoreElements())
		{
			String clientJarName = (String)enumeration.nextElement();
			transferInApplication(clientJarName);
		}
	}

	public void transferJARMode(String moduleName, String clientJarName, File clientJarPath)
		throws Exception, JeusException
	{
		// 접속하여
		NodeControllerStub nodeController = new NodeControllerStub();
		// The connection opens before the try, so disconnect in the finally block runs only after
		// connectTo succeeds.
		nodeController.connectTo(NODE_NAME);
		try {
		// applicationPath 설정
		String applicationPath = NODE_NAME+"_ejb_"+DOMAIN_NAME;
		// file path 생성
		String targetPath = "ejb:/"+clientJarName;
		// file path 보정
		if(!targetPath.endsWith(".jar"))
		{
			targetPath += ".jar";
		}
		// FTP
		boolean result = nodeController.ftp(clientJarPath.getPath(), targetPath, false);

		// 결과 출력
		String key = "FTP "+clientJarPath.getPath()+" to "+NODE_NAME+" : "+targetPath;
		if(result)
		{
			System.out.println(key+" : SUCCESS");
		}
		else
		{
			System.out.println(key+" : FAIL");
		}
		} finally {
		// 접속을 끊는다.
		nodeController.disconnect();
		}
	}

	public void transferDIRMode(String moduleName, String clientJarName, File clientJarPath)
		throws Exception, JeusException
	{
		// 접속하여
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(NODE_NAME);
		try {
		// applicationPath 설정
		String applicationPath = NODE_NAME+"_ejb_"+DOMAIN_NAME;
		// file path 생성
		String targetPath = "ejb:/client_jar/"+clientJarName;
		// file path 보정
		if(!targetPath.endsWith(".jar"))
		{
			targetPath += ".jar";
		}
		// FTP
		boolean result = nodeController.ftp(clientJarPath.getPath(), targetPath, true);

		// 결과 출력
		String key = "FTP "+clientJarPath.getPath()+" to "+NODE_NAME+" : "+targetPath;
		if(result)
		{
			System.out.println(key+" : SUCCESS");
		}
		else
		{
			System.out.println(key+" : FAIL");
		}
		} finally {
		// 접속을 끊는다.
		nodeController.disconnect();
		}
	}

	/**
	 * Returns false in every case, whether or not a match was found, and transfers every matching
	 * entry rather than stopping at the first.
	 */
	public boolean transferInApplication(String clientJarName) throws Exception, JeusException
	{
		if(myUnit==null)
		{
			return false;
		}

		Vector fileList = myUnit.getFileContents();
		if(fileList == null)
		{
			return false;
		}
		Enumeration enumeration = fileList.elements();
		while(enumeration.hasMoreElements())
		{
			FileInfo finfo = (FileInfo)enumeration.nextElement();
			if(clientJarName.equals(finfo.getURI()))
			{
				String moduleName = (String)clientJarMap.get(clientJarName);
				// FTP PUSH
				File filePath = finfo.getFile();
				// The remote name comes from the entry's file name, not from the URI used as the
				// map key.
				String clientJarNeatName = finfo.getFileName();

				// Any DEPLOY_MODE other than "JAR" in any letter case, including null, selects
				// directory mode.
				if(WIOParameters.DEPLOY_MODE != null && WIOParameters.DEPLOY_MODE.equalsIgnoreCase("JAR"))
					transferJARMode(moduleName, clientJarNeatName, filePath);
				else
					transferDIRMode(moduleName, clientJarNeatName, filePath);
			}
		}

		return false;
	}
}
