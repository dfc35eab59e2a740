/*
 * Deploys, redeploys, undeploys and registers enterprise archives (EARs) across nodes and their
 * engine containers. The multi-node path (executeTongDeploy, executeTongUndeploy) needs an
 * instance from the no-argument constructor, which loads the system's node-to-container map. For
 * deployment it starts one DeployThread per node; each thread transfers the archive, asks the node
 * controller to deploy it and appends an ok or failed line to a shared vector that the caller
 * waits on. The single-container path (executeDeploy, executeUndeploy) unpacks the EAR and hands
 * each EJB, WEB or client module to its own deploy manager, using instance fields that getWebInfos
 * and getEjbInfos fill as side effects. The static register and deregister methods read the system
 * configuration from the admin repository, edit its EAR list and save it back.
 */
package jeus.tool.deployment;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.descriptor.tool.ApplicationDescriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.descriptor.tool.ModuleInfo;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.admin.config.EARConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.SecurityCheckUtil;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.tool.manager.xml.WIOSystemConfigConverter;
import jeus.tool.manager.xml.WIOWEBDescriptorConverter;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

import tool.util.DebugUtil;

/**
 *
 * Class ApplicationDeployManager supports deployment for eXtended EAR
 */
public class ApplicationDeployManager
{
	/**
	 * Target node and engine container for the single-container operations; the no-argument
	 * constructor leaves both null, so executeDeploy then reports a missing container name.
	 */
	String nodeName;
	String engineContainerName;

	/**
	 * Servlet and EJB engine names picked by executeDeploy from the container's engine list;
	 * deployEAR reports a null name only when a module of that type is present.
	 */
	String targetEARWEBEngine;
	String targetEAREJBEngine;

	/**
	 * Map of node_name as a Key and Vector of engine_container_names as its Value for the whole system.
	 */
	Hashtable nodeECMapInSystem;

	/**
	 * Set from the authorization check in the login constructor; the other constructors leave it
	 * false.
	 */
	private boolean isAuthorized = false;
	public static final String fs = System.getProperty("file.separator");
	
	/**
	 * File-name prefix of the JEUS WEB deployment descriptor; getWebInfos takes the context name
	 * from the text between it and the last dot.
	 */
	static String JEUS_WEB_DD_= "jeus-web-dd_";
	/**
	 * Once set by executeRedeploy it stays true, so later executeDeploy calls on the same instance
	 * also redeploy each module first.
	 */
	boolean isRedeploy = false;
	/**
	 * Passed through to the EJB and WEB deploy managers; set by the executeDeploy and
	 * executeUndeploy overloads that take it, otherwise false.
	 */
	boolean registration;

	/**
	 * Constructs ApplicationDeployManager instance with login information.
	 *
	 * @param nodeName				target node name
	 * @param engineContainerName	target engine container name
	 * @param loginName				login name
	 * @param passWd				login password of the <code>loginName</code>
	 */
	public ApplicationDeployManager(String nodeName, String engineContainerName, String loginName, String passWd)
	{
		// Installs a local or remote security manager, depending on WIOParameters.IS_LOCAL, before
		// logging in; any failure in this block is swallowed.
		try
		{
			if (WIOParameters.IS_LOCAL) 
			{
				SecurityCheckUtil smUtil= new SecurityCheckUtil();
				smUtil.installJSMUtil();
			}
			else JeusSecurityManager.installRemoteJSM(WIOParameters.CONNECTED_SYSTEM_HOST_ID());

			JeusSecurityManager.login(loginName, passWd);
		}
		catch (Exception e) { isAuthorized = false;}

		// The final flag comes only from this check, which runs even when the login above failed,
		// so the flag is whatever authorize reports.
		if (JeusSecurityManager.authorize(new Resource("jeus", "admin", "jadmin")) )
		{
			isAuthorized = true;
		}
		else isAuthorized = false;

		this.nodeName = nodeName;
		this.engineContainerName = engineContainerName;
	}

	/**
	 * Constructs ApplicationDeployManager instance.
	 *
	 * @param nodeName				target node name
	 * @param engineContainerName	target engine container name
	 * @param internalPass			unused
	 */
	public ApplicationDeployManager(String nodeName, String engineContainerName, String internalPass)
	{
		this.nodeName = nodeName;
		this.engineContainerName = engineContainerName;
	}
	
	/**
	 * Constructs ApplicationDeployManager instance with the node/engine container map of the whole system.
	 */
	public ApplicationDeployManager()
	{
		// Fills the map of node name to its set of engine containers; DeployThread and
		// executeTongUndeploy read it and compare a node's requested container count against it.
		NodeEngineTableFactory ntf= new NodeEngineTableFactory();
		ntf.fillNodeEngContainerMap();
		
		nodeECMapInSystem = ntf.getNodeEngineContainerMap();
	}
	
	/**
	 * Undeploys the named EAR from each node key of nodeEcTable, whose values are Vectors of
	 * container names, and stops at the first failure, appending a message to results and
	 * returning false; nodes already handled stay undeployed and later nodes are not touched.
	 * Hashtable enumeration gives no fixed node order. Returns true when every node succeeded,
	 * including when the table is empty.
	 */
	public boolean executeTongUndeploy(Hashtable nodeEcTable, String earName, boolean regist, Vector results) throws Exception, JeusException
	{
		Enumeration nodeKeys = nodeEcTable.keys();

		while(nodeKeys.hasMoreElements()) 
		{
			String nodeName = (String) nodeKeys.nextElement();
			Vector ecList = (Vector) nodeEcTable.get(nodeName);

			TreeSet ecSystemList = (TreeSet)nodeECMapInSystem.get(nodeName);
			boolean isAllUnDeploy = false;

			// Only counts are compared: a request naming as many containers as the node has, e.g.
			// 3 of 3, becomes one "all" undeploy; a node missing from the system map goes
			// container by container.
			if(ecSystemList != null && ecList.size() == ecSystemList.size())
			{
				isAllUnDeploy = true;
			}
			NodeControllerStub nodeController = new NodeControllerStub();

			if (isAllUnDeploy) 
			{
				try
				{
					nodeController.connectTo(nodeName);
					// A false result, unlike an exception, produces a message naming only the
					// node.
					boolean result = nodeController.undeploy("all", earName, regist);

					if (!result)
					{
						results.add( "Undeploy to " + nodeName + "...failed");
						return false;
					}
				}
				catch (JeusServerException ex)
				{
					results.add("Undeploy of " + earName + "...failed\n" + DebugUtil.getStackTraceMessage(ex));
					return false;
				}
				catch(Exception ee) 
				{
					results.add("Undeploy of " + earName + "...failed\n" + DebugUtil.getStackTraceMessage(ee));
					return false;
				}
				finally
				{
					// Runs on every exit, including the early returns, so each node's connection
					// is closed before the next node is handled or the method returns.
					nodeController.disconnect();
				}
			}
			else
			{
				try
				{
					nodeController.connectTo(nodeName);

					// Containers are undeployed in the order given; the first false result aborts,
					// leaving earlier containers of this node already undeployed.
					Enumeration ecEnum = ecList.elements();
					while(ecEnum.hasMoreElements()) 
					{
						String engineContainerName = (String) ecEnum.nextElement();
						boolean resultTmp = nodeController.undeploy(engineContainerName, earName, regist);
						
						if (!resultTmp)
						{
							results.add( "Undeploy to " + nodeName + ":" + engineContainerName + "...failed");
							return false;
						}
					}

				}
				catch (JeusServerException ex)
				{
					results.add("Undeploy of " + earName + "...failed\n" + DebugUtil.getStackTraceMessage(ex));

					return false;
				}
				catch(Exception ee) 
				{
					results.add("Undeploy of " + earName + "...failed\n" + DebugUtil.getStackTraceMessage(ee));

					return false;
				}
				finally
				{
					nodeController.disconnect();
				}
			}
		}

		return true;
	}

	/**
	 * Executes EAR deployment.
	 */
	public boolean executeTongDeploy(Hashtable nodeEcTable, String sourcePath, String ctxGroupName, boolean regist, boolean fastDeploy, Vector results) throws Exception, JeusException
	{
		// Derives the EAR name from the file name without extension, e.g. "/apps/shop.ear" gives
		// "shop" with a slash separator; with no separator lastIndexOf gives -1 and the whole
		// string is used, and only the last dot is cut, so "shop.v2.ear" gives "shop.v2".
		String earName = sourcePath.substring(sourcePath.lastIndexOf(fs) + 1);
		int index = earName.lastIndexOf('.');
		if (index >= 0) earName = earName.substring(0, index);

		// Shared with every DeployThread: each thread ends by adding a "<node>...ok" or
		// "<node>...failed" line and notifying, and this method counts the lines to know when all
		// nodes have reported.
		Vector checkResultTable = new Vector();
		Hashtable threadTable = new Hashtable ();

		Enumeration nodeKeys = nodeEcTable.keys();

		while(nodeKeys.hasMoreElements()) 
		{
			String nodeName = (String) nodeKeys.nextElement();
			Vector ecList = (Vector) nodeEcTable.get(nodeName);

			// Threads run concurrently, one per node, so nodes deploy in parallel and finish in
			// any order.
			DeployThread eachNodeThread = new DeployThread(this, nodeName, ecList, sourcePath, earName, ctxGroupName, regist, fastDeploy, checkResultTable);

			threadTable.put(nodeName, eachNodeThread);
			eachNodeThread.start();
		}

		// Each wait lasts up to 40 seconds; any wake-up with results still missing, whether by
		// notify or timeout, counts against a limit of node count plus 3. With 2 nodes the method
		// gives up on the sixth incomplete wake-up, so after about 240 seconds at most if every
		// wait times out.
		long MAX_TIMEOUT = 40000L;
		int waitTimes = 0;

		while(true)
		{
			synchronized(checkResultTable)
			{
				// Checked before waiting so that lines added before this thread took the lock are
				// not missed.
				if (checkResultTable.size() == nodeEcTable.size()) break;
				checkResultTable.wait(MAX_TIMEOUT);
				if (checkResultTable.size() != nodeEcTable.size())
				{
					waitTimes = waitTimes + 1;
					if (waitTimes > (nodeEcTable.size() + 3))
					{
						// The daemon threads may still be running and keep appending to
						// checkResultTable after this return.
						results.add( "Timeout for Deployment of " + earName);
						return false;
					}
					continue;
				}
				else break; // Check if successful
			}
		}

		// Stays true unless some node line ends in "failed"; every line is copied to results
		// either way, and true is returned only when no node failed.
		boolean bFail = true;

		for (int k = 0; k < checkResultTable.size(); k++)
		{
			String debugMsg = (String)checkResultTable.elementAt(k);

			results.add(debugMsg);
			if (bFail && debugMsg.endsWith("failed")) {
				bFail = false;
			}
		}

		if (bFail)
		{
			return true;
		}
		return false;
	}

	/**
	 * Removes one container from the target list of the named EAR in the system configuration and
	 * saves the whole configuration back. Null arguments make it a no-op; if the EAR is not
	 * listed, the unchanged configuration is still saved.
	 */
	public static void deregisterEARToJEUS(String engineContainerName, String earName) throws Exception
	{
		if (engineContainerName == null || earName == null) return;

		WIOAdminDB repository = new WIOAdminDB();
		XMLTree systemTree = repository.getConfig(1, "JEUS System");
		WIOSystemConfigConverter converter = new WIOSystemConfigConverter();
		JeusSystemConfig systemConfig = (JeusSystemConfig) converter.getUserObject(systemTree);

		Vector earList = systemConfig.getEARList();
		if (earList == null) return;

		Enumeration earEnum = earList.elements();

		while (earEnum.hasMoreElements())
		{
			EARConfig config = (EARConfig) earEnum.nextElement();
			if (!config.getName().equals(earName)) continue;

			Vector ecList = config.getTarget();

			// An EAR entry with no targets ends the method without saving anything.
			if (ecList == null || ecList.size() == 0) return;

			if (ecList.contains(engineContainerName)) 
			{
				ecList.remove(engineContainerName);
				break;
			}
		}

		systemConfig.setEARList(earList);
		systemTree = converter.constructXMLTree(systemConfig);
		repository.saveConfig(null, 1, "JEUS System", systemTree);
	}

	/**
	 * Same as the four-argument form with fastDeploy false.
	 */
	public static void registerEARToJEUS(String engineContainerName, String earName, String ctxGroupName) throws Exception
	{
		registerEARToJEUS(engineContainerName, earName, ctxGroupName, false);
	}

	/**
	 * Registers EAR to JEUS given configuration Server.
	 */
	public static void registerEARToJEUS(String engineContainerName, String earName, String ctxGroupName, boolean fastDeploy) throws Exception
	{
		// Reads the archive from a per-container directory,
		// JEUS_EAR_HOME/<container>/<earName>.ear, unlike the Vector overload, which uses
		// JEUS_EAR_HOME/<earName>.ear.
		String earPathFull = JeusProperties.JEUS_EAR_HOME + fs + engineContainerName + fs + earName + ".ear";

		Application appModule = new Application(earPathFull);
		EARDescriptor appDesc = appModule.getEARDescriptor(earName, ctxGroupName);

		EARConfig earConfig = EARConfig.getConfigFromEARDescriptor(appDesc);
		Vector engineContainerNames = new Vector();
		engineContainerNames.add(engineContainerName);
		earConfig.setTarget(engineContainerNames);
		earConfig.setFast(fastDeploy);

		// The target list holds only the one container, so this loop sets the context group for
		// that container alone.
		Enumeration ecEnumR = engineContainerNames.elements();

		while(ecEnumR.hasMoreElements()) 
		{
			String engineContainerNameTmp = (String) ecEnumR.nextElement();
			earConfig.setCtxGroupName(engineContainerNameTmp,ctxGroupName);
		}

		WIOAdminDB repository = new WIOAdminDB();
		XMLTree systemTree = repository.getConfig(1, "JEUS System");
		WIOSystemConfigConverter converter = new WIOSystemConfigConverter();
		JeusSystemConfig systemConfig = (JeusSystemConfig) converter.getUserObject(systemTree);
		Vector earList = systemConfig.getEARList();

		// In append mode an EAR already listed only gains this container as a target and the
		// freshly built config is dropped; an unlisted EAR is added whole.
		addToEarListOrAppendEC(earConfig, earList, engineContainerName, true);
		systemConfig.setEARList(earList);
		systemTree = converter.constructXMLTree(systemConfig);

		repository.saveConfig(null, 1, "JEUS System", systemTree);
	}

	/**
	 * Removes the whole entry for the named EAR, whatever containers the Vector names; only a null
	 * Vector or name skips the update.
	 */
	public static void deregisterEARToJEUS(Vector engineContainerNames, String earName) throws Exception
	{
		if (engineContainerNames == null || earName == null) return;

		WIOAdminDB repository = new WIOAdminDB();
		XMLTree systemTree = repository.getConfig(1, "JEUS System");
		WIOSystemConfigConverter converter = new WIOSystemConfigConverter();
		JeusSystemConfig systemConfig = (JeusSystemConfig) converter.getUserObject(systemTree);

		Vector earList = systemConfig.getEARList();
		if (earList == null) return;

		Enumeration earEnum = earList.elements();

		while (earEnum.hasMoreElements())
		{
			EARConfig config = (EARConfig) earEnum.nextElement();
			if (!config.getName().equals(earName)) continue;

			earList.remove(config);
			// Leaving the loop right after the removal avoids advancing an Enumeration over a
			// Vector that has just changed.
			break;
		}

		systemConfig.setEARList(earList);
		systemTree = converter.constructXMLTree(systemConfig);
		repository.saveConfig(null, 1, "JEUS System", systemTree);
	}

	/**
	 * Same as the four-argument form with fastDeploy false.
	 */
	public static void registerEARToJEUS(Vector engineContainerNames, String earName, String ctxGroupName) throws Exception
	{
		registerEARToJEUS(engineContainerNames, earName, ctxGroupName, false);
	}

	/**
	 * Registers EAR to JEUS given configuration Server.
	 */
	public static void registerEARToJEUS(Vector engineContainerNames, String earName, String ctxGroupName, boolean fastDeploy) throws Exception
	{
		String earPathFull = JeusProperties.JEUS_EAR_HOME + fs +  earName + ".ear";
		Application appModule = new Application(earPathFull);

		EARDescriptor appDesc = appModule.getEARDescriptor(earName, ctxGroupName);
		EARConfig earConfig = EARConfig.getConfigFromEARDescriptor(appDesc);

		// An empty container list returns here after the archive has already been opened and
		// parsed, and nothing is saved.
		if (engineContainerNames.size() == 0) return;

		String targetCName = (String) engineContainerNames.get(0);
		// The node name is the first container name up to its last underscore, e.g.
		// "node1_container2" gives "node1"; a name with no underscore makes substring throw
		// StringIndexOutOfBoundsException.
		String nodeName = targetCName.substring(0, targetCName.lastIndexOf("_"));

		earConfig.setNodeName(nodeName);
		earConfig.setNodeContextGroupName(ctxGroupName);
		earConfig.setFast(fastDeploy);

		WIOAdminDB repository = new WIOAdminDB();
		XMLTree systemTree = repository.getConfig(1, "JEUS System");
		WIOSystemConfigConverter converter = new WIOSystemConfigConverter();
		
		JeusSystemConfig systemConfig = (JeusSystemConfig) converter.getUserObject(systemTree);
		Vector earList = systemConfig.getEARList();

		// Replaces any entry with the same EAR name, so re-registration overwrites the earlier
		// targets and flags.
		addToEARList(earConfig, earList);
		systemConfig.setEARList(earList);
		systemTree = converter.constructXMLTree(systemConfig);

		repository.saveConfig(null, 1, "JEUS System", systemTree);
	}

	/**
	 * Matches entries by EAR name. With isAppend true, an existing entry only gets ecName added to
	 * its targets if absent, and newConfig is not stored; with isAppend false, the existing entry
	 * is removed and newConfig appended at the end. When no entry matches, newConfig is appended
	 * either way; a null list does nothing.
	 */
	public static void addToEarListOrAppendEC(EARConfig newConfig, Vector existingEARList, String ecName, boolean isAppend)
	{
		boolean isExist = false;
		if (existingEARList == null) return;
		Enumeration enumeration = existingEARList.elements();
		
		while(enumeration.hasMoreElements())
		{
			EARConfig existOne = (EARConfig) enumeration.nextElement();

			if (existOne.getName().equals(newConfig.getName())) 
			{		
				isExist = true;

				if (isAppend)
				{
					Vector ecList = existOne.getTarget();

					if (!ecList.contains(ecName))
					{
						ecList.add(ecName);
						return;
					}
					return;
				}

				// Break right after the removal so the Enumeration is not advanced over the
				// changed Vector.
				existingEARList.remove(existOne);
				break;
			}			
		}		
	
		existingEARList.add(newConfig);				
	}


	/**
	 * Replace-or-add by EAR name: a matching entry is removed and the new one appended, so it
	 * moves to the end of the list; a null list does nothing.
	 */
	public static void addToEARList(EARConfig newConfig, Vector existingEARList)
	{
		boolean isExist = false;
		if (existingEARList == null) return;
		Enumeration enumeration = existingEARList.elements();
		
		while(enumeration.hasMoreElements())
		{
			EARConfig existOne = (EARConfig) enumeration.nextElement();
			if (existOne.getName().equals(newConfig.getName())) 
			{		
				isExist = true;
				existingEARList.remove(existOne);
				break;
			}			
		}		
	
		existingEARList.add(newConfig);				
	}

	/**
	 * Results of getWebInfos, overwritten on each call; executeUndeploy reads ctxGroupName and
	 * ctxName right after calling it.
	 */
	String ctxGroupName = new String("");
	String ctxGroupDocBase = new String("");
	String ctxName = new String("");
	String ctxPath = new String("");
	String ctxDocBase = new String("") ;
	String webappPath = new String("");

	/**
	 * Also set by getWebInfos and kept after it returns, holding the last WEB module it opened.
	 */
	WEBModule webModule = null;
	ContextDescriptor ctxDesc = null;
	WebAppDescriptor webAppDesc = null;

	/**
	 * Collects WEB Module related information.
	 */
	public boolean getWebInfos(String sourcePath, String jdPath, String contextGroupName, String contextPath, Vector results)
	{
		// Fills the WEB fields above from the WAR at sourcePath and reports through results;
		// returns false on any failure rather than throwing.
		String errMessage = null;

		try
		{
			ctxGroupName = contextGroupName;
			WIOAdminDB repository = new WIOAdminDB();

			// Reads the servlet engine container configuration on this node to find the context
			// group's doc base.
			XMLTree containerTree = repository.getConfig(nodeName, 4, "sample_servlet_engine1");
			Enumeration ctxEnum = containerTree.elements("context-group");

			while(ctxEnum.hasMoreElements())
			{
				XMLTree ctxGroupTree = (XMLTree) ctxEnum.nextElement();
				String groupName = XMLUtil.getSubtreeValue(ctxGroupTree,  "group-name");

				// With no group name given, the first context-group in the configuration is
				// chosen, and its doc base is then picked up on the same pass.
				if (ctxGroupName == null) ctxGroupName = groupName;

				if (groupName != null && groupName.equals(ctxGroupName))
				{
					ctxGroupDocBase = XMLUtil.getSubtreeValue(ctxGroupTree,  "group-docbase");
				}
			}

			webModule = new WEBModule(sourcePath);
			webModule.openPackage();

			webappPath = webModule.getDescriptorPath();
			webAppDesc = (WebAppDescriptor) webModule.getDescriptor();

			// jeusDDPath is the shared field declared further down, also written by getEjbInfos; a
			// path given by the caller wins over the one inside the module.
			jeusDDPath = jdPath;

			if(jdPath == null) {
				ctxDesc = webModule.getJeusDescriptor();
				jeusDDPath = webModule.getJeusDescriptorPath();
			}

			// The thrown exception lands in the outer catch, so results get both this message and
			// a stack trace.
			if (jeusDDPath == null) 
			{
				errMessage = "JEUS WEB DD is not available";
				results.add(errMessage);
				throw new Exception(errMessage);
			}

			File jeusDDFile = new File(jeusDDPath);

			WIOWEBDescriptorConverter converter = new WIOWEBDescriptorConverter();
			try {
				// A descriptor found inside the module is replaced by the one loaded from the
				// file; a load failure leaves ctxDesc null, which is handled below.
				ctxDesc = (ContextDescriptor) converter.load(jeusDDFile);
			} catch(JeusException je) {
				je.printStackTrace();
				errMessage = je.getMessage();
				ctxDesc = null;
			} catch(Exception ex) {
				errMessage = "JEUS WEB DD desriptor conversion error : Context Info not available";
				ex.printStackTrace();
				ctxDesc = null;
			}

			if (ctxDesc == null)
			{
				errMessage = "JEUS WEB DD desriptor conversion error";
				results.add(errMessage);

				return false;
			}

			/* Fill informations from jeus-dd - contextName, docBase */
			try {
				// Takes the text between the last "jeus-web-dd_" and the last dot, e.g.
				// "/tmp/jeus-web-dd_shop.xml" gives "shop"; indices out of order throw and end in
				// the catch below.
				ctxName = jeusDDPath.substring(jeusDDPath.lastIndexOf(JEUS_WEB_DD_) + JEUS_WEB_DD_.length(), jeusDDPath.lastIndexOf('.') );
			} catch (Exception e) {
				errMessage = "Jeus WEB DD File format mismatch: module name must be set.";
				results.add(errMessage + "\n" + DebugUtil.getStackTraceMessage(e));

				return false;
			}

			ctxDocBase = ctxDesc.getDocBase();
			webModule.setModuleName(ctxName);

			// Defaults the context path to "/" plus the context name, e.g. "/shop"; the path is
			// then written into the loaded descriptor.
			if (contextPath == null) ctxPath = "/" + ctxName;
			else ctxPath = contextPath;

			ctxDesc.setContextPath(ctxPath);
		}
		catch (JeusException je)
		{
			results.add(DebugUtil.getStackTraceMessage(je));
			return false;
		}
		catch (Exception ex)
		{
			results.add(DebugUtil.getStackTraceMessage(ex));

			return false;
		}
	   	return true;
	}

	/**
	 * Results of getEjbInfos; executeUndeploy reads moduleName right after calling it. jeusDDPath
	 * is shared with getWebInfos.
	 */
	String moduleName = new String("");
	String sourcePath = new String("");
	String sourceFileName = new String("");
	String clientJar = new String("");
	String clientJarPath = new String("");
	String ejbDDPath = new String("");
	String jeusDDPath = new String("");

	EJBModDescriptor modDescriptor = null;
	EJBModule ejbModule = null;

	/**
	 * Collects EJB Module related information.
	 */
	public boolean getEjbInfos(String sourcePath, String jdPath, Vector results)
	{
		// Fills the EJB fields from the module at sourcePath the same way getWebInfos does for WEB
		// modules, returning false with a message on failure.
		String errMessage = null;

		try {
			ejbModule = new EJBModule(sourcePath);
			ejbModule.openPackage();

			ejbDDPath = ejbModule.getDescriptorPath();
			clientJar = ((EJBModuleDescriptor) ejbModule.getDescriptor()).getEJBClientJar();

			// Without an EJB client jar, clientJarPath keeps its value from an earlier call.
			if (clientJar != null) clientJarPath = ejbModule.getClientJarPath(clientJar);
			jeusDDPath = jdPath;

			if(jdPath == null) {
				modDescriptor = ejbModule.getJeusDescriptor();
				jeusDDPath = ejbModule.getJeusDescriptorPath();
			}

			if (jeusDDPath == null) 
			{
				errMessage = "JEUS EJB DD is not available";
				results.add(errMessage);

				throw new Exception(errMessage);
			}

			File jeusDDFile = new File(jeusDDPath);
			EJBDescriptorConverter converter = new EJBDescriptorConverter();

			try {
				modDescriptor = (EJBModDescriptor) converter.load(jeusDDFile);
			} catch(JeusException je) {
				je.printStackTrace();
				errMessage = je.getMessage();
				modDescriptor = null;
			} catch(Exception ex) {
				errMessage = "JEUS EJB DD desriptor conversion error : Context Info not available";
				ex.printStackTrace();
				modDescriptor = null;
			}

			if (modDescriptor == null) 
			{
				errMessage = "JEUS EJB DD desriptor conversion error";
				results.add(errMessage);
				return false;
			}

			/* Fill informations from jeus-dd - module name */
			try {
				// The module name is the text between the last "jeus-ejb-dd_" and the last dot,
				// e.g. "jeus-ejb-dd_orders.xml" gives "orders".
				moduleName = jeusDDPath.substring(jeusDDPath.lastIndexOf("jeus-ejb-dd_") + "jeus-ejb-dd_".length(), jeusDDPath.lastIndexOf('.') );
			} catch (Exception e) {
				errMessage = "Jeus EJB DD File format mismatch: module name must be set.";
				results.add(errMessage + "\n" + DebugUtil.getStackTraceMessage(e));
				return false;
			}

			ejbModule.setModuleName(moduleName);
			// The module name is set first, and the loaded descriptor then passes through the
			// module, whose result replaces it.
			modDescriptor = ejbModule.getEJBModDescriptor(modDescriptor);
		} catch(Exception ex) {
			ex.printStackTrace();
			results.add(DebugUtil.getStackTraceMessage(ex));

			return false;
		}
		return true;
	}

	/**
	 * Executes EAR undeploy.
	 */
	public boolean executeUndeploy(String sourcePath, Vector results, boolean registration) throws Exception, JeusException
	{
		// Stored on the instance, so it also applies to later calls of the two-argument overloads.
		this.registration = registration;
		return executeUndeploy(sourcePath, results);
	}

	/**
	 * Executes EAR undeploy.
	 */
	public boolean executeUndeploy(String sourcePath, Vector results) throws Exception, JeusException
	{
		// Both arguments are the node name, so the node's own name is used as the group whose
		// containers are listed; null means the node controller was not working.
		Hashtable engineEcList = getEngineListPerEngineContainer(nodeName, nodeName);
		if (engineEcList == null)
		{
			results.add("Engine List is not available");
			return false;
		}
		Vector engines = (Vector) engineEcList.get(engineContainerName);
		if (engines == null)
		{
			results.add("Engine List is not available");
			return false;
		}

		String servletEngineName = "";
		String ejbEngineName = "";

		for ( int i = 0; i < engines.size(); i++)
		{
			String engineName = (String) engines.get(i);
			
			// A marker must appear after the first character, since the test is indexOf > 0; with
			// several matches the last one in the list wins, and a kind with no match stays the
			// empty string.
			if (engineName.indexOf("_servlet_") > 0) servletEngineName = engineName;
			else if (engineName.indexOf("_ejb_") > 0) ejbEngineName = engineName;
		}

		Application appModule = new Application(sourcePath);
		appModule.openEARPackageOnly();
		ApplicationDescriptor appDesc = (ApplicationDescriptor) appModule.getDescriptor();
		Vector modules = appDesc.getModules();

		if (modules == null)
		{
			results.add("Module Info is not available");
			return false;
		}

		for( int i = 0; i < modules.size(); i++)
		{
			ModuleInfo moduleInfo = (ModuleInfo) modules.get(i);
			// Builds the module's unpacked path from the EAR root and its URI, turning URI slashes
			// into the platform separator.
			String source = appModule.getRoot() + fs + (moduleInfo.getURI()).replace('/', fs.charAt(0));
			int type = moduleInfo.getType();

			// 1: EJB module, 2: WEB module
			if (type == 1)
			{
				// A failure stops the undeploy. executeUnDeploy reads moduleName as set by this
				// call.
				if (!getEjbInfos(source, null, results)) return false;

				EJBDeployManager ejbManager = new EJBDeployManager(nodeName, ejbEngineName, "internalPass");
				if (!ejbManager.executeUnDeploy(moduleName, registration, results)) return false;
			}
			else if (type == 2)
			{
				// Likewise, ctxGroupName and ctxName come from getWebInfos, and a failure stops the
				// undeploy. A null group means the first group found in the container config.
				if (!getWebInfos(source, null, null, null, results)) return false;

				WEBDeployManager webManager = new WEBDeployManager(nodeName, servletEngineName, "internalPass");
				if (!webManager.executeUnDeploy(ctxGroupName, ctxName, registration, results)) return false;
			}
		}
		return true;
	}

	/**
	 * Executes EAR Re-deployment.
	 */
	public boolean executeRedeploy(String sourcePath, Vector results) throws Exception, JeusException
	{
		// Sets the flag for good on this instance, then runs the normal deploy, which redeploys
		// each module before deploying it.
		isRedeploy = true;
		return executeDeploy(sourcePath, results);
	}

	/**
	 * Executes EAR deployment.
	 */
	public boolean executeDeploy(String sourcePath, Vector results, boolean registration) throws Exception, JeusException
	{
		this.registration = registration;

		return executeDeploy(sourcePath, results);
	}

	/**
	 * Executes EAR deployment.
	 */
	public boolean executeDeploy(String sourcePath, Vector results) throws Exception, JeusException
	{
		boolean res = false;

		// Checked first because Hashtable.get, used below with this name, throws
		// NullPointerException on a null key.
		if (engineContainerName == null) {
			results.add("Engine Container Name is not available");
			return false;
		}

		try
		{
			Hashtable engineListTable = getEngineListPerEngineContainer(nodeName, nodeName);

			if (engineListTable == null)
			{
				results.add("Engine List is not available");
				return false;
			}

			Vector engineList = (Vector)engineListTable.get(engineContainerName); 

			if (engineList == null) {
				results.add("Engine List is not available");
				return false;
			}

			java.util.Enumeration engEnum = engineList.elements();

			while(engEnum.hasMoreElements())
			{
				String engineName = (String) engEnum.nextElement();

				// Both checks run on every name and later matches overwrite earlier ones; a kind
				// with no match keeps its previous value, null on a fresh instance.
				if (engineName.indexOf("_servlet_") > 0) targetEARWEBEngine = engineName;
				if (engineName.indexOf("_ejb_") > 0) targetEAREJBEngine = engineName;
			}
		}
		catch(Exception e)
		{
			results.add(DebugUtil.getStackTraceMessage(e));
			return false;
		}
		Application appModule = new Application(sourcePath);

		try {
			appModule.openEARPackageOnly();
		} catch (Exception ex) {
			results.add("Unpackaging the module(" + appModule.getSourceName() + ".ear)... Failed\n" + DebugUtil.getStackTraceMessage(ex));
			return false;
		}

		// The success line is logged before deployEAR so the results read in step order.
		results.add("Unpackaging the module(" + appModule.getSourceName() +".ear)... OK");
		res = deployEAR(appModule, results); 
		// Unpacked files are removed after deployEAR returns, whether it succeeded or failed; an
		// exception from deployEAR skips this.
		appModule.deleteDeployedFiles();

		return res;
	}

	/**
	 * Executes EAR Deployment.
	 */
	private boolean deployEAR(Application appModule, Vector results) throws Exception, JeusException
	{
		// Deploys the EAR's modules in descriptor order and stops at the first failure, returning
		// false; modules deployed earlier stay deployed. Each module gets a begin line and, on
		// success, a completed line in results.
		ApplicationDescriptor appDesc = (ApplicationDescriptor) appModule.getDescriptor();
		Vector modules = appDesc.getModules();

		if (modules == null)
		{
			results.add("Module Info is not available");
			return false;
		}

		EJBDeployManager ejbManager = null;
		WEBDeployManager webManager = null;
		// The client module manager is built unconditionally, while the EJB and WEB managers exist
		// only when the matching engine was found.
		AppCliDeployManager cliManager = new AppCliDeployManager(nodeName, "internalPass");

		if (targetEAREJBEngine != null) ejbManager = new EJBDeployManager(nodeName, targetEAREJBEngine, "internalPass");
		if (targetEARWEBEngine != null) webManager = new WEBDeployManager(nodeName, targetEARWEBEngine, "internalPass");

		for( int i = 0; i < modules.size(); i++)
		{
			ModuleInfo moduleInfo = (ModuleInfo) modules.get(i);
			String source = appModule.getRoot() + fs + (moduleInfo.getURI()).replace('/', fs.charAt(0));
            int type = moduleInfo.getType();
			moduleInfo.getAltDD();

			results.add("Deploying the Embedded module(" + (moduleInfo.getURI()) + ")... begins");

			try
			{ 
				// 1: EJB module, 2: WEB module, 3: application client module
				if ( type == 1 )
				{
					if ( ejbManager == null )
					{
						results.add("EJB Engine is not available");
						return false;
					}

					// On redeploy, a module is first redeployed and then deployed as well; both
					// steps must succeed.
					if (isRedeploy)
					{
						if (!ejbManager.executeReDeploy(source, null, results))
						{
							results.add("ReDeploying the Embedded module(" + (moduleInfo.getURI()) + ")...Failed");
							return false;
						}
					}

					if (!ejbManager.executeDeploy(source, null, registration, results))
					{
						results.add("Deploying the Embedded module(" + (moduleInfo.getURI()) + ")...Failed");
						return false;
					}
				}
				else if ( type == 2)
				{
					if ( webManager == null )
					{
						results.add("WEB Engine is not available");
						return false;
					}

					if (isRedeploy)
					{
						if (!webManager.executeReDeploy(source, null, null, null, results))
						{
							results.add("ReDeploying the Embedded module(" + (moduleInfo.getURI()) + ")...Failed");
							return false;
						}
					}

					if (!webManager.executeDeploy(source, null, null, null, registration, results))
					{
						results.add("Deploying the Embedded module(" + (moduleInfo.getURI()) + ")...Failed");
						return false;
					}
				}
				else if (type == 3)
				{
					// A failed client module returns without adding a failure line here.
					if (!cliManager.executeDeploy(source, null, results)) return false;
				}
			}
			catch (Exception ex)
			{
				results.add("Deploying the Embedded module(" + (moduleInfo.getURI()) + ")... Failed\n" + DebugUtil.getStackTraceMessage(ex));
				return false;
			}

			// Modules of any other type are skipped, yet still reported as completed.
			results.add("Deploying the Embedded module(" + (moduleInfo.getURI()) + ")... completed");
		}
		return true;
	}

	/**
	 * Returns engine lists per engine container
	 *
	 * @param nodeName				target node name
	 * @param groupName				name whose engine containers are collected
	 */
	 private Hashtable getEngineListPerEngineContainer(String nodeName, String groupName) throws Exception
	 {
		// connectTo runs outside the try, so a failed connect propagates without reaching
		// disconnect.
		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(nodeName);

		Hashtable engineList = null;

		try
		{
			// When the controller is not working the method returns null, which callers report as
			// "Engine List is not available".
			if (nodeController.isWorking())
			{
				// Maps each container name to the Vector of its engine names as the node
				// controller reports them.
				engineList = new Hashtable();
				Vector engineContainers = nodeController.getContainerList(groupName);

				for(int i = 0; i < engineContainers.size(); i++)
				{
					String containerName = (String) engineContainers.get(i);
					Vector engines = nodeController.getEngineList(containerName);
					engineList.put(containerName, engines);
				}
			}
		}
		finally
		{
			nodeController.disconnect();
		}
		return engineList;
	}

	/**
	 * Parses the EAR at earPath using its source name as the application name.
	 */
	public static EARDescriptor getEARDescriptorFromEAR(String earPath, String ctxGroupName) throws Exception
	{
		Application appModule = new Application(earPath);
		String appName = appModule.getSourceName();
		return appModule.getEARDescriptor(appName, ctxGroupName);
	}

	/**
	 * Returns list of running EARs.
	 */
	public static Vector getRunningEARList(String groupName, Hashtable earContainerMap) throws Exception
	{
		// Clears the caller's map first, then fills it with application name to the Vector of
		// containers running it; the returned list holds one name per application line, so an
		// application in two containers appears twice.
		earContainerMap.clear();
		Vector appList = new Vector();

		NodeControllerStub nodeController = new NodeControllerStub();
		nodeController.connectTo(groupName);
		Vector someList;
		try
		{
			// Only the fetch is inside the try, so the connection is closed before the lines are
			// parsed.
			someList = nodeController.getApplicationList(groupName);
		}
		finally
		{
			nodeController.disconnect();
		}

		java.util.Enumeration someEnum= someList.elements();
		String containerName = "";
		Vector appForCont = null;
		
		while(someEnum.hasMoreElements())
		{
			String line = (String)someEnum.nextElement();

			if (line.indexOf("CONTAINER") >= 0)
			{
				// Lines containing "CONTAINER" start a new container section; the name is what
				// follows the first 12 characters, trimmed.
				int prefixSize = 12;
				containerName = line.substring(prefixSize);
				containerName = containerName.trim();
				appForCont = new Vector();
			}
			else
			{
				// An application line keeps the text after the first double space, trimmed; e.g. "
				// shop" has the double space at 0, so substring(1) and trim give "shop". Without a
				// double space, indexOf gives -1 and the whole trimmed line is used.
				String appName = line.substring(line.indexOf("  ")+1);
				appName = appName.trim();

				appList.add(appName);
				appForCont.add(appName);

				Vector existingContainerList = (Vector)earContainerMap.get(appName);

				if(existingContainerList == null) { 
					existingContainerList = new Vector();
					earContainerMap.put(appName, existingContainerList);
					
				}
				// Appends the current section's container, so an application listed under two
				// sections gets a list such as [c1, c2].
				existingContainerList.add(containerName);

				earContainerMap.put(appName, existingContainerList);
			}
		}
		return appList;
	}


	/**
	 * This class is a thread class for Deploying Application(EAR) in multiple Node.
	 */

	static class DeployThread  extends Thread
	{
		// used for deploying
		String nodeNameDT;
		Vector ecListDT;
		String sourcePathDT;
		String ctxGroupNameDT;
		String earNameDT;
		boolean registDT;
		boolean fastDeployDT;
		/**
		 * Per-thread record of failed steps, keyed by a step description with the value "FAIL".
		 */
		Hashtable resultTable;
		/**
		 * The vector shared with executeTongDeploy; every add and notifyAll on it is made while
		 * holding its lock.
		 */
		Vector checkTableDT;
		/**
		 * Gives access to the manager's nodeECMapInSystem, so the manager must come from the
		 * no-argument constructor.
		 */
		private final ApplicationDeployManager manager;

		public DeployThread (ApplicationDeployManager manager, String n, Vector ecList, String sourcePath, String earName, String ctxGroupName, boolean regist, boolean fastDeploy, Vector checkTable) {
			this.manager = manager;

			// Daemon threads do not keep the JVM alive, which matters when executeTongDeploy times
			// out and leaves them running.
			setDaemon (true);

			nodeNameDT = n;
			ecListDT = ecList;
			sourcePathDT = sourcePath;
			ctxGroupNameDT = ctxGroupName;
			registDT = regist;
			fastDeployDT = fastDeploy;

			resultTable = new Hashtable();
			checkTableDT = checkTable;
			earNameDT = earName;
		}

		public Hashtable getResultTable() {
			return resultTable;
		}

		/**
		 * Reports to checkTableDT by appending "<node>...ok" on success or "<node>...failed" on a
		 * failure, then notifying; exceptions outside the inner handlers, such as a node missing
		 * from a null map, reach the outer catch and still report failure.
		 */
		public void run()
		{
			try {

				boolean isAllDeploy = false;

				TreeSet ecSystemList = (TreeSet)manager.nodeECMapInSystem.get(nodeNameDT);
				// As in executeTongUndeploy, only container counts decide between one "all" deploy
				// and per-container deploys.
				if(ecSystemList != null && ecListDT.size() == ecSystemList.size())
				{
					isAllDeploy = true;
				}

				NodeControllerStub nodeController = new NodeControllerStub();

				if (!isAllDeploy) 
				{
					String earTargetPath = null;

					try
					{
						nodeController.connectTo(nodeNameDT);

						Enumeration ecEnum = ecListDT.elements();

						while(ecEnum.hasMoreElements()) 
						{
							String engineContainerName = (String) ecEnum.nextElement();

							// The archive is transferred once per container to a
							// container-specific target before that container is deployed, e.g.
							// "ear:/c1/shop.ear" for container c1 and EAR shop.
							earTargetPath = "ear:/" + engineContainerName + "/" + earNameDT + ".ear";

							boolean result = nodeController.ftp(sourcePathDT, earTargetPath, false);

							if (!result) 
							{
								resultTable.put("File Transfer to :" + nodeNameDT + " (" + earTargetPath + ")", "FAIL");

								// Returning inside the synchronized block releases the lock and
								// still runs the finally below, so the connection is closed.
								synchronized (checkTableDT) {
									checkTableDT.add(nodeNameDT + "...failed");
									checkTableDT.notifyAll();
									return;
								}
							}

							// A blank or null context group is sent as the "_NULL" token; it is
							// rewritten once and then reused for later containers.
							if (ctxGroupNameDT == null || ctxGroupNameDT.trim().equals("")) ctxGroupNameDT = "_NULL";

							boolean resultTmp = nodeController.deploy(engineContainerName, earNameDT, ctxGroupNameDT, fastDeployDT, registDT);

							if (!resultTmp) 
							{
								resultTable.put("Deployment to "+nodeNameDT+":"+engineContainerName, "FAIL");

								synchronized (checkTableDT) {
									checkTableDT.add(nodeNameDT + "...failed");
									checkTableDT.notifyAll();
									return;
								}
							}
						}

					}
					catch (JeusServerException ex)
					{
						ex.printStackTrace();
						resultTable.put("Deployment of " + earTargetPath + " to " + nodeNameDT, "FAIL");

						synchronized (checkTableDT) {
							checkTableDT.add(nodeNameDT + "...failed");
							checkTableDT.notifyAll();
							return;
						}
					}
					catch(Exception ee) 
					{
						ee.printStackTrace();
						resultTable.put("Deployment of " + earTargetPath +" to "+nodeNameDT, "FAIL");

						synchronized (checkTableDT) {
							checkTableDT.add(nodeNameDT + "...failed");
							checkTableDT.notifyAll();
							return;
						}
					}
					finally
					{
						nodeController.disconnect();
					}
				}
				else 
				{
					// In the all-containers case a single transfer targets "ear:/<ear>.ear", with
					// no container directory.
					String earTargetPath = "ear:/" + earNameDT + ".ear";

					try
					{
						nodeController.connectTo(nodeNameDT);
						// The transfer is skipped when this node is the local host name from
						// WIOParameters.
						if (!nodeNameDT.equals(WIOParameters.HOST_NAME))
						{
							boolean result = nodeController.ftp(sourcePathDT, earTargetPath, false);
							if (!result) 
							{
								resultTable.put("File Transfer to :" + nodeNameDT + " (" + earTargetPath + ")", "FAIL");

								synchronized (checkTableDT) {
									checkTableDT.add(nodeNameDT + "...failed");
									checkTableDT.notifyAll();
									return;
								}
							}
						}

						if (ctxGroupNameDT == null || ctxGroupNameDT.trim().equals("")) ctxGroupNameDT = "_NULL";

						boolean resultTmp = nodeController.deploy("all", earNameDT, ctxGroupNameDT, fastDeployDT, registDT);

						if (!resultTmp) 
						{
							resultTable.put("Deployment to "+nodeNameDT, "FAIL");

							synchronized (checkTableDT) {
								checkTableDT.add(nodeNameDT + "...failed");
								checkTableDT.notifyAll();
								return;
							}
						}
					}
					catch (JeusServerException ex)
					{
						ex.printStackTrace();
						resultTable.put("Deployment of " + earTargetPath + " to " + nodeNameDT, "FAIL");

						synchronized (checkTableDT) {
							checkTableDT.add(nodeNameDT + "...failed");
							checkTableDT.notifyAll();
							return;
						}
					}
					catch(Exception ee) 
					{
						ee.printStackTrace();
						resultTable.put("Deployment of " + earTargetPath + " to " + nodeNameDT, "FAIL");

						synchronized (checkTableDT) {
							checkTableDT.add(nodeNameDT + "...failed");
							checkTableDT.notifyAll();
							return;
						}
					}
					finally
					{
						nodeController.disconnect();
					}
				}
				// Inside the lock the order of notifyAll and add does not matter, since the
				// waiting thread cannot resume until this block exits, and it then sees the line.
				synchronized (checkTableDT) {
					checkTableDT.notifyAll();
					checkTableDT.add(nodeNameDT+"...ok");
				}
			} catch(Exception ee) {
				ee.printStackTrace();
				synchronized (checkTableDT) {
					checkTableDT.add(nodeNameDT+"...failed");
					checkTableDT.notifyAll();
				}
			}
		}
	}
}
