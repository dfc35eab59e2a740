/*
 * Deploys, redeploys, undeploys and reloads web modules on web containers across one or more
 * nodes, and builds context descriptors from WAR archives through static helpers. A constructor
 * fixes the node-to-engines map and the authorization flag, and it also writes the static host
 * settings in WIOParameters that every instance shares. Each execute method checks that flag and
 * then calls fillBasicInfo, which fills the instance fields that later steps read. The later steps
 * are handleFileTransfer, then handleModuleRegist if requested, then handleRuntimeDeploy or
 * handleRedeploy. The public handle methods therefore expect fillBasicInfo to have run first.
 * Every step appends progress text to the caller's results Vector and returns false at the first
 * failure, so later steps do not run.
 */
package jeus.tool.deployment;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.naming.InitialContext;

import jeus.descriptor.tool.EJBReference;
import jeus.descriptor.tool.EnvironEntry;
import jeus.descriptor.tool.ResourceEnvironReference;
import jeus.descriptor.tool.ResourceReference;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.server.NodeControllerStub;
import jeus.servlet.common.ContextGroupInfo;
import jeus.servlet.common.WebContainerAdminConstants;
import jeus.servlet.common.WebContainerControl;
import jeus.servlet.common.WebContainerInfo;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.admin.WEBMonitor;
import jeus.tool.common.Parameters;
import jeus.tool.common.SecurityCheckUtil;
import jeus.tool.common.xml.WebAppDescriptorConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.ddinit.JeusDDAutoConst;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.DistributeHandler;
import jeus.tool.manager.xml.WIOWEBDescriptorConverter;
import jeus.tool.util.SerializeManager;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

import tool.util.DebugUtil;

public class WEBDeployManager implements WebContainerAdminConstants {
	private Object object = null;
	
	private String selectedEngineName = null;
	/**
	 * Maps a node name to a Vector of engine names. Deploy, undeploy and transfer loops walk every
	 * key, and for each key every engine in its Vector.
	 */
	private Hashtable selectedEngines = null;
	/**
	 * First or only node. fillBasicInfo uses it for the repository lookup and executeReload uses
	 * it for the monitor.
	 */
	String nodeName;
	
	/**
	 * These fields start empty and are filled by fillBasicInfo. handleFileTransfer,
	 * handleModuleRegist, handleRuntimeDeploy and handleRedeploy then read them.
	 */
	String sourcePath= new String("");
	String sourceFileName= new String("");
	String ctxGroupName= new String("");
	String ctxGroupDocBase= new String("");
	String ctxName= new String("");
	String ctxPath= new String("");
	String ctxDocBase= new String("");
	String webappPath= new String("");
	String jeusDDPath= new String("");
	/**
	 * Prefix of the descriptor file name written to each engine's config directory, as in
	 * jeus-web-dd_shop.xml for a context named shop.
	 */
	static String JEUS_WEB_DD = "jeus-web-dd";
	
	/**
	 * Checked only by the execute methods. The public handle methods run without checking it.
	 */
	private boolean isAuthorized = false;
	
	WEBModule webModule = null;
	ContextDescriptor ctxDesc = null;
	WebAppDescriptor webAppDesc = null;
	
	/**
	 * Source of the container configuration tree that fillBasicInfo scans for context groups.
	 */
	WIOAdminDB repository= new WIOAdminDB();
	
	/**
	 * Logs in with the given credentials, either locally or against the node's security manager,
	 * then asks for authorization on the admin resource.
	 */
	public WEBDeployManager(String nodeName, String engineName, String loginName, String passWd){
		// A null node, or one equal to LOCAL_HOST_NAME ignoring case, leaves the static host
		// settings as an earlier instance left them. Because these settings are static, the last
		// constructor run decides them for every instance.
		if(nodeName != null && !nodeName.equalsIgnoreCase(WIOParameters.LOCAL_HOST_NAME)){
			if(nodeName.equalsIgnoreCase("localhost")){
				WIOParameters.HOST_NAME = WIOParameters.LOCAL_HOST_NAME;
				WIOParameters.IS_LOCAL = true;
			}else{
				WIOParameters.HOST_NAME = nodeName;
				WIOParameters.IS_LOCAL = false;
			}
		}
		// IS_LOCAL picks a local security-manager install or a remote one bound to HOST_NAME.
		try{
			if( WIOParameters.IS_LOCAL ) {
				SecurityCheckUtil smUtil = new SecurityCheckUtil();
				smUtil.installJSMUtil();
			}else {
				JeusSecurityManager.installRemoteJSM(WIOParameters.HOST_NAME);
			}			
			JeusSecurityManager.login(loginName,passWd);
		}catch(Exception e){
			isAuthorized = false;
		}			
		// The authorize call runs even when setup or login threw, so its result alone decides the
		// final flag.
		if(JeusSecurityManager
				.authorize(new Resource("jeus", "admin","jadmin"))) {
			isAuthorized = true;
		} else {
			isAuthorized = false;
		}
		this.nodeName=nodeName;
		// Builds a map with exactly one node holding one engine.
		selectedEngines = new Hashtable();
		Vector engines = new Vector();
		engines.addElement(engineName);
		selectedEngineName = engineName;
		selectedEngines.put(nodeName, engines);
	}
	
	/**
	 * Needs no login. The flag becomes true only when internalPass equals the fixed literal. A
	 * null argument skips the check and leaves the flag at its default of false.
	 */
	public WEBDeployManager(String nodeName, String engineName, String internalPass){
		if(internalPass != null)
			if(internalPass.equals("internalPass"))
				isAuthorized=true;	
			else isAuthorized=false;
		this.nodeName=nodeName;
		if(nodeName != null && !nodeName.equalsIgnoreCase(WIOParameters.LOCAL_HOST_NAME)){
			if(nodeName.equalsIgnoreCase("localhost")){
				WIOParameters.HOST_NAME = WIOParameters.LOCAL_HOST_NAME;
				WIOParameters.IS_LOCAL = true;
			}else{
				WIOParameters.HOST_NAME = nodeName;
				WIOParameters.IS_LOCAL = false;
			}
		}
		selectedEngines = new Hashtable();
		Vector engines = new Vector();		
		engines.addElement(engineName);
		selectedEngineName = engineName;
		selectedEngines.put(nodeName, engines);
	}
	
	/**
	 * Takes the caller's map as it is and grants authorization without a check. nodeName and
	 * selectedEngineName come from the first key the Hashtable enumerates, which has no defined
	 * order. A null map leaves both null, and an empty engine Vector makes get(0) throw.
	 */
	public WEBDeployManager(Hashtable nodeMap){
		selectedEngines = nodeMap;
		isAuthorized = true;
		if(selectedEngines != null){
			Enumeration ne = selectedEngines.keys();
			if(ne.hasMoreElements()){
				nodeName = (String)ne.nextElement();
				Vector engines = (Vector)selectedEngines.get(nodeName);
				selectedEngineName = (String)engines.get(0);
			}
		}	
	}
	
	/**
	 * Parses WEB-INF/web.xml from the archive at warPath. It throws when that entry is absent, and
	 * it closes the JarFile on both the success and the failure path.
	 */
	public static WebAppDescriptor getWebAppDescriptorFromWar( 
		String warPath) throws Exception{
    	final String DEPLOYMENT_DESCRIPTOR_ENTRY = "WEB-INF/web.xml";

		WebAppDescriptorConverter converter = new WebAppDescriptorConverter();
		JarFile myWarFile = new JarFile(warPath);
		ZipEntry deploymentEntry = myWarFile.getEntry(DEPLOYMENT_DESCRIPTOR_ENTRY);
		if (deploymentEntry == null) {
			myWarFile.close();
			throw new Exception("descriptor does not exist in WAR");
		}
		WebAppDescriptor appDesc;
		try {
			InputStream fis = myWarFile.getInputStream(deploymentEntry);
			appDesc = (WebAppDescriptor)converter.load(fis);
		} finally {
			myWarFile.close();
		}
		return appDesc;	
	}



   /**
    * When no entry name in the archive contains the JEUS descriptor prefix, builds a
    * ContextDescriptor from web.xml, with defaults supplied by JeusDDAutoConst loaded from
    * propertyPath. Otherwise it delegates to getContextDescriptorFromWar.
    */
   public static ContextDescriptor getContextDescriptorFromWarForAuto( 
		String warPath, 
		String warExtractedPath, 
		String propertyPath, String default_context_path) throws Exception{
    	String JEUS_DESCRIPTOR_PREFIX = "jeus-web-dd";
    	
		JarFile myWarFile = new JarFile(warPath);
		try {
		boolean isExist = false;
		// Check JEUS_DESCRIPTOR_PREFIX
		Enumeration me = myWarFile.entries();
		// A substring match over every entry. Any path containing the prefix, such as
		// WEB-INF/jeus-web-dd.xml, counts as a JEUS descriptor.
		while(me.hasMoreElements()) {
			ZipEntry jeusDescriptorEntry = (ZipEntry)me.nextElement();
			if(jeusDescriptorEntry.getName().indexOf(JEUS_DESCRIPTOR_PREFIX) >= 0) {
		    	    isExist = true;
			}
		}
		
		if(!isExist) {
                    // Built only on the auto path. It turns resource types into the values stored
                    // in the reference tables below.
                    JeusDDAutoConst constObject = new JeusDDAutoConst(propertyPath);
                    final String  DEPLOYMENT_DESCRIPTOR_ENTRY = "WEB-INF/web.xml";

                    WebAppDescriptorConverter converter = new WebAppDescriptorConverter();
                    ZipEntry deploymentEntry = myWarFile.getEntry(DEPLOYMENT_DESCRIPTOR_ENTRY);
                    if (deploymentEntry == null) {
                            myWarFile.close();
                            throw new Exception("descriptor does not exist in WAR");
                    }
                    InputStream fis = myWarFile.getInputStream(deploymentEntry);
                    WebAppDescriptor appDesc = (WebAppDescriptor)converter.load(fis);
                    
                    ContextDescriptor ctxDesc = new ContextDescriptor();
                    //set modulename
                    String moduleName = warPath.substring(warPath.lastIndexOf(System.getProperty("file.separator"))+1);
                    int index = moduleName.lastIndexOf('.');
                    if(index>=0)
                        moduleName = moduleName.substring(0,index);
                                            
                    ctxDesc.setContextName(moduleName);
                    // set docBase
                    ctxDesc.setDocBase(warExtractedPath);
                    
                    // set context path
                    if(ctxDesc.getContextPath()==null) {
						if(default_context_path!=null)
							ctxDesc.setContextPath(default_context_path);
						else
							ctxDesc.setContextPath("/" + ctxDesc.getContextName());
					}

                    // set jsp compile output dir and jsp work dir
                    Hashtable jspConfig = new Hashtable();
                    String FS = System.getProperty("file.separator");
                    // The JSP compile output and the JSP work directory both point at the
                    // extracted WAR directory.
                    String jspOutputDir = warExtractedPath;
                    jspConfig.put("CompileOutputDir", jspOutputDir);
                    jspConfig.put("JspWorkDir", jspOutputDir);
                    ctxDesc.setJspConfig(jspConfig);
                        
                    // ejb references mapping
                     EJBReference[] ejbRefs = appDesc.getEJBRefs();
                     Hashtable ejbRefTable = new Hashtable();
                     if ((ejbRefs != null) && (ejbRefs.length > 0)) {
                         for (int i = 0; i < ejbRefs.length; i++) {
                             String refName = ejbRefs[i].getName();
                             String ejbRefValue = ejbRefs[i].getHome();
                             ejbRefTable.put(refName, ejbRefValue);
                         }                             	
                     }
                     
                     EJBReference[] ejbLocalRefs = appDesc.getEJBLocalRefs();
                     if ((ejbLocalRefs != null) && (ejbLocalRefs.length > 0)) {
                         for (int i = 0; i < ejbLocalRefs.length; i++) {
                             String refName = ejbLocalRefs[i].getName();
                             String ejbRefValue = ejbLocalRefs[i].getHome();
                             ejbRefTable.put(refName, ejbRefValue);
                         }                             	
                     }
                                           
                     // The EJB table is set even when empty. The two resource tables below are set
                     // only when at least one reference exists.
                     ctxDesc.setEJBRefs(ejbRefTable);

                    // environment entries are not mapped
                    EnvironEntry[] env = appDesc.getEnvironEntries();
                    if ((env != null) && (env.length > 0)) {

                    }  
					// resource environment reference mapping
					ResourceEnvironReference[] resEnvRefs = appDesc.getResourceEnvRefs();
					if ((resEnvRefs != null) && (resEnvRefs.length > 0)) {
						Hashtable resEnvTable = new Hashtable();
						for (int i = 0; i < resEnvRefs.length; i++) {
							String resName = resEnvRefs[i].getName();
							String resType = resEnvRefs[i].getType();
							String resValue = constObject.getResValueFromType(resType, null);
							resEnvTable.put(resName, resValue);
						}
						ctxDesc.setResourceEnvRefs(resEnvTable);                            
					}
	                    
                    // resource reference mapping
                    ResourceReference[] resRefs = appDesc.getResourceRefs();
                    if ((resRefs == null) || (resRefs.length <= 0)) {
                    }
                    else {
                                 Hashtable resTable = new Hashtable();
                                 for (int i = 0; i < resRefs.length; i++) {
                                 	String resName = resRefs[i].getName();
                                    String resType = resRefs[i].getType();
                                    String resValue = constObject.getResValueFromType(resType, null);
                                    resTable.put(resName, resValue);
                                }
                                ctxDesc.setResourceRefs(resTable);
                                 
                            }
                            
                   // addClasspath
                   addClassFromJar(warPath, ctxDesc);
                   
                   // The finally block still runs after this return and after the delegation
                   // below.
                   myWarFile.close();
                   return ctxDesc;
                  }
				
                  myWarFile.close();	
                  // The delegate reopens the same archive to parse the bundled JEUS descriptor.
                  return getContextDescriptorFromWar(warPath, warExtractedPath);
		} finally {
			myWarFile.close();
		}
				
   }
		
   /**
    * Loads the bundled JEUS descriptor, then sets docBase, a default context path, the JSP
    * directories, and the manifest class path, and marks the descriptor for EAR deployment. It
    * throws when no entry matches the prefix.
    */
   public static ContextDescriptor getContextDescriptorFromWar( 
		String warPath, 
		String warExtractedPath) throws Exception{

    	String JEUS_DESCRIPTOR_PREFIX = "jeus-web-dd";
		JarFile myWarFile = new JarFile(warPath);
		WIOWEBDescriptorConverter converter = new WIOWEBDescriptorConverter();

		ContextDescriptor ctxDesc = null;
		try {
		Enumeration me = myWarFile.entries();
		while(me.hasMoreElements()) {
			ZipEntry jeusDescriptorEntry = (ZipEntry)me.nextElement();
			if(jeusDescriptorEntry.getName().indexOf(JEUS_DESCRIPTOR_PREFIX) >= 0) {
		   		// Every matching entry is parsed, so when several match, the last one enumerated
		   		// becomes the result.
		   		InputStream fis = myWarFile.getInputStream(jeusDescriptorEntry);
		   		ctxDesc = (ContextDescriptor)converter.load(fis);
			}
		}

		if (ctxDesc == null) {
			myWarFile.close();
			throw new Exception("jeus descriptor does not exist in WAR");
		}
        
        // set docBase
        ctxDesc.setDocBase(warExtractedPath);

        // set context path
        if(ctxDesc.getContextPath()==null)
           ctxDesc.setContextPath("/" + ctxDesc.getContextName());

        // set jsp compile output dir and jsp work dir
        Hashtable jspConfig = new Hashtable();
        String FS = System.getProperty("file.separator");
        String jspOutputDir = warExtractedPath;
        jspConfig.put("CompileOutputDir", jspOutputDir);
        jspConfig.put("JspWorkDir", jspOutputDir);
        ctxDesc.setJspConfig(jspConfig);
         
        // addClasspath
        addClassFromJar(warPath, ctxDesc);
        
         // Only descriptors loaded from a bundled JEUS descriptor get this flag. The auto-built
         // descriptor does not.
         ctxDesc.setEarDeploy(true);
		} finally {
			myWarFile.close();
		}

        return ctxDesc;
    

	}    
   
    /**
     * Reads the manifest Class-Path and resolves each token against the archive's directory. For
     * example, /apps/shop.war with Class-Path "lib/a.jar lib/b.jar" yields /apps/lib/a.jar and
     * /apps/lib/b.jar, each passed on for recursive inclusion.
     */
    static void addClassFromJar(String fileName, ContextDescriptor ctxDesc) 
		throws Exception {
		JarFile srcJar = new JarFile(fileName);
		// With no separator in fileName the prefix stays empty, so tokens resolve against the
		// process's working directory.
		int index = fileName.lastIndexOf(File.separatorChar);

		String absolutePath = "";
		if(index > -1) 
			absolutePath = fileName.substring(0, index+1);
		
		Manifest manifest;
		// The archive is closed right after reading the manifest. The rest of the method uses only
		// the Manifest object.
		try {
			manifest = srcJar.getManifest();
		} finally {
			srcJar.close();
		}
		if(manifest == null) return;
		
		Attributes attribs = manifest.getMainAttributes();
		String classPath = attribs.getValue(Attributes.Name.CLASS_PATH);
		if(classPath == null) return;
		
		StringTokenizer st = 
			new StringTokenizer(classPath, " " + File.pathSeparatorChar);
		while(st.hasMoreTokens()) {
			String path = st.nextToken();
			reculsiveAddPath(absolutePath + path, ctxDesc);
		}
    }


	/**
	 * Adds the path only if it is an existing regular file ending in jar, war or rar
	 * (case-sensitive), then follows that archive's own manifest. Directories, missing files and
	 * other suffixes are ignored. A path with no dot yields the whole path as its suffix and is
	 * skipped.
	 */
	static void reculsiveAddPath(String path, ContextDescriptor ctxDesc) 
		throws Exception {
		File file = new File(path);
		if(file.isFile() && file.exists()) {
			String surfix = path.substring(path.lastIndexOf('.') + 1);
		      if (surfix.equals("jar") || surfix.equals("war") || surfix.equals("rar")) {
				ctxDesc.addAddedClassPath(path);
				addClassFromJar(path, ctxDesc);
		      }
		}
	}
    	
	/**
	 * Runs, in order, authorization, descriptor gathering, file transfer, optional registration
	 * and runtime deployment, stopping at the first step that returns false.
	 */
	public boolean executeDeploy(String sourcePath, String jeusDDPath, String contextGroupName, String ctxPath,boolean moduleRegist, Vector results) {
		if (!isAuthorized) {
			results.add("Authorization failed");
			return false;
		}
		if(!fillBasicInfo(sourcePath, jeusDDPath, contextGroupName, ctxPath, results)) {
			return false;
		}
		if(!handleFileTransfer(results)) {
			return false;
		}
		if(moduleRegist) {
			if(!handleModuleRegist(results)) {
				return false;
			}
		}		
		if(!handleRuntimeDeploy(results)) {				
			return false;
		}
		return true;
	}
	
	/**
	 * Same sequence as executeDeploy but without runtime deployment, so files are placed and
	 * optionally registered, and no context is started.
	 */
	public boolean executePreDeploy(String sourcePath, String jeusDDPath, String contextGroupName, String ctxPath,boolean moduleRegist, Vector results) {
		if (!isAuthorized) {
			results.add("Authorization failed");
			return false;
		}
		if(!fillBasicInfo(sourcePath, jeusDDPath, contextGroupName, ctxPath, results)) {
			return false;
		}
		if(!handleFileTransfer(results)) {
			return false;
		}
		if(moduleRegist) {
			if(!handleModuleRegist(results)) {
				return false;
			}
		}		
		return true;
	}

	/**
	 * There is no registration step. handleRedeploy undeploys the context if it is present and
	 * then deploys it again on every engine.
	 */
	public boolean executeReDeploy(String sourcePath, String jeusDDPath, String contextGroupName, String ctxPath,Vector results) {
		if (!isAuthorized) {
			results.add("Authorization failed");
			return false;
		}
		if(!fillBasicInfo(sourcePath, jeusDDPath, contextGroupName, ctxPath, results)) {
			return false;
		}
		if(!handleFileTransfer(results)) {
			return false;
		}
		if(!handleRedeploy(results)) {
			return false;
		}		
	
		return true;
	}

	/**
	 * For each node, opens a JNDI context and undeploys the context on each of its engines. A null
	 * result from undeployContext counts as failure. handleModuleDeregist itself walks every node
	 * in selectedEngines, so it is called once per pass of this outer loop.
	 */
	public boolean executeUnDeploy(String context_group_name, String context_name, boolean deregist, Vector results) {
		if (!isAuthorized) {
			results.add("Authorization failed");
			return false;
		}
		String msg = "UnDeploy web module(ctxGrpName:"+context_group_name+", ctxName:"+context_name+")";

		    results.add(msg + " begins...");
		    Enumeration ne = selectedEngines.keys();
			while(ne.hasMoreElements()) {
				InitialContext ctx = null;
				try{
					String nodeName = (String)ne.nextElement();
					// Local nodes use the default InitialContext. Remote nodes use the node name
					// as the provider URL. The factory is set to JEUSContextFactory unless the
					// system property already names JNSContextFactory, in which case it is left to
					// that property. If reading the property throws, the JEUS factory is set.
					if( WIOParameters.IS_LOCAL ) {
											
					ctx = new InitialContext();
					}	else {
						Properties props = new Properties();
						try {
							if( !"jeus.jndi.JNSContextFactory".equals(System.getProperty("java.naming.factory.initial")) )
								props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
							props.put("java.naming.provider.url", nodeName);
						}catch(Throwable t) {
								props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
						}
						ctx = new InitialContext(props);
					}
						Vector engineNames = (Vector)selectedEngines.get(nodeName);
						Enumeration enumeration = engineNames.elements();
						while(enumeration.hasMoreElements()) {
						   String engineName = (String)enumeration.nextElement();
						   // The engine name is used directly as the JNDI name of its container
						   // controller.
						   WebContainerControl controller = (WebContainerControl)ctx.lookup(engineName);
						   if(controller.undeployContext(context_group_name, context_name) == null) {
							   results.add("Undeploy(node:"+nodeName+"engine:"+engineName+"...Failed");
						       return false;
						   }
						   results.add("Undeploy(engine:"+engineName+"...OK");
						}
						if(deregist == true) {
							if(!handleModuleDeregist(context_group_name, context_name, results)) {
								return false;
							}
							results.add("Module DeRgistration(node:"+nodeName+"...OK");
						}
					
						
				}
				catch(Exception ex) {
					results.add(msg + "....Failed\n"+DebugUtil.getStackTraceMessage(ex));
				   return false;
				}
				finally {
					// Runs for each node, including on early returns from inside the loop.
					closeContext(ctx);
				}
						
			}			
		
		results.add(msg + " was completed successfully");
		return true;
	}
	
	/**
	 * Sends a Restart command through WEBMonitor for the single node and engine fixed at
	 * construction, passing the group and context names and a null third argument. Only the exact
	 * result SUCCESS counts as success.
	 */
	public boolean executeReload(String context_group_name, String context_name, Vector results) {
		String errMessage = null;
		if (!isAuthorized) {
			errMessage = "Authorization failed";
			results.add(errMessage);
			return false;
		}
		
	
		WEBMonitor webMonitor = new WEBMonitor(nodeName,selectedEngineName,false);
    	String[] args = new String[3];
 		args[0] = null;
 		args[1] = null;
 		args[2] = null;
		args[0] = context_group_name;
		args[1] = context_name;
		String execResult  = webMonitor.execCommand("Restart",args);
		results.add("Reload Result : " + execResult);
		if(execResult.equals("SUCCESS")) {
			return true;
		}else
		    return false;
	}
	/**
	 * Uses ctxGroupName, ctxName, ctxDesc and webAppDesc set by fillBasicInfo. For each engine, it
	 * reads the container state, fails if the group is absent, undeploys the context if it is
	 * listed, and then deploys it.
	 */
	public boolean handleRedeploy(Vector results) {
		String msg = "ReDeploy of web module";
		
		    results.add(msg +  " begins");
			Enumeration ne = selectedEngines.keys();
			while(ne.hasMoreElements()) {
				InitialContext ctx = null;
				try{
					String nodeName = (String)ne.nextElement();
					if( WIOParameters.IS_LOCAL ) {
					ctx = new InitialContext();
					}	else {
						Properties props = new Properties();
						try {
							if( !"jeus.jndi.JNSContextFactory".equals(System.getProperty("java.naming.factory.initial")) )
								props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
							props.put("java.naming.provider.url", nodeName);
						}catch(Throwable t) {
								props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
						}
						ctx = new InitialContext(props);
					}
					Vector engineNames = (Vector)selectedEngines.get(nodeName);
					Enumeration enumeration = engineNames.elements();
					while(enumeration.hasMoreElements()) {
					   String engineName = (String)enumeration.nextElement();
					   WebContainerControl controller = (WebContainerControl)ctx.lookup(engineName);

					   // The five bits combine into 0x1F, which is passed to getContainerLog.
					   int flags = 0x0;
					   flags |= 0x1;
					   flags |= 0x2;
					   flags |= 0x4;
					   flags |= 0x8;
					   flags |= 0x10;
					   WebContainerInfo containerInfo =
							controller.getContainerLog(flags);

					ContextGroupInfo[] ctxGroupInfos = containerInfo.getContextGroupInfo();
					ContextGroupInfo foundOne = null;
						if(ctxGroupInfos != null) {
						   for(int k = 0;k<ctxGroupInfos.length;k++) {
							  // The loop does not stop on a match, so if names repeat, the last
							  // matching group is used.
							  if(ctxGroupInfos[k].getContextGroupName().equals(ctxGroupName))
							      foundOne = ctxGroupInfos[k];
							}
						}
					if(foundOne == null) {
						results.add("Context Group Name ["+ctxGroupName+"] is not found!");
					    return false;
					}

					String[] ctxNameList = foundOne.getContextNames();
					boolean ctxFound = false;
					if(ctxNameList != null) {
						for(int j = 0;j<ctxNameList.length;j++) {
							if(ctxNameList[j].equals(ctxName))
							     ctxFound = true;
						}
					}
					String msg1 = "Undeploying context [node:"+nodeName+", engine:"+engineName+", context group:"+
							ctxGroupName+", context name:"+ctxName+"]";
					// A context not yet deployed is only reported. Deployment still proceeds, so
					// redeploy also works as a first deploy.
					if(ctxFound) {
						try {
							  // the web container reports a failed undeploy by an exception
							  controller.undeployContext(ctxGroupName, ctxName);
						}catch(Exception ex) {
							 results.add(msg1+"...Failed\n"+DebugUtil.getStackTraceMessage(ex));
							 return false;
						}

						results.add(msg1+"...OK");
					}	
					else {
						results.add("Context Name ["+ctxName+"] is not found: undeploy is skiped");
					}
					msg1 = "Deploying context [node:"+nodeName+", engine:"+engineName+", context group:"+
							ctxGroupName+", context name:"+ctxName+"]";
					try {
					     // Either a false return or an exception from deployContext ends the whole
					     // redeploy with false.
					     if(!controller.deployContext(ctxGroupName, ctxDesc, webAppDesc)) {
					     	results.add(msg1+"...Failed");
						    return false;
				         }
					}catch(Exception ex) {
						results.add(msg1+"...Failed\n"+DebugUtil.getStackTraceMessage(ex));
						return false;
					}
					results.add(msg1+"...OK");
				}
			}
				catch(Exception ex) {
				   results.add(msg +"...Failed\n"+DebugUtil.getStackTraceMessage(ex));
				   return false;
				}
				finally {
					closeContext(ctx);
				}
			}
		
    	results.add(msg +"was completed successfully");
		return true;
	}

	/**
	 * Connects to each node, unregisters the module from each of its engines, and disconnects. The
	 * parameters shadow the same-named fields. The finally block closes the stub even after an
	 * early return.
	 */
	public boolean handleModuleDeregist(String ctxGroupName, String ctxName, Vector results) {
		String msg = "Module Unregisteration" ;
		
		NodeControllerStub nodeController = new NodeControllerStub();
		Enumeration ne;
		try{
			ne = selectedEngines.keys();
			while(ne.hasMoreElements()) {
				String nodeName = (String)ne.nextElement();
				nodeController.connectTo(nodeName);
				Vector engineList = (Vector)selectedEngines.get(nodeName);
				Enumeration egEnum = engineList.elements();
				while(egEnum.hasMoreElements()) {
					String engineName = (String)egEnum.nextElement();
					String msg1 = "Module UnRegistration(node:"+nodeName+", engine:"+engineName+
													", ctxGrpName:"+ctxGroupName+", ctxName:"+ctxName+")";
					if(!nodeController.unregisterWEBModule(engineName, ctxGroupName,
															ctxName))
					{
						results.add(msg1+"...Failed");
						return false;
					}
					results.add(msg1+"...OK");
				}
				nodeController.disconnect();
			}
		}catch(Exception ee) {
			results.add(msg+"...Failed\n"+DebugUtil.getStackTraceMessage(ee));
			return false;
		}finally {
			if(nodeController != null) {
				nodeController.close();
				nodeController = null;
			}
		}
		results.add(msg +"was completed successfully");
		return true;
	}
	

	/**
	 * Registers the module on every engine of every node, using ctxGroupName, ctxName and ctxPath
	 * from fillBasicInfo. The inner finally disconnects from each node whether its engines succeed
	 * or fail.
	 */
	public boolean handleModuleRegist(Vector results) {
		String mssg = "Module Registration of webmodule";

		results.add(mssg + " begins...");
		
		NodeControllerStub nodeController = new NodeControllerStub();

		try{
			Enumeration ne = selectedEngines.keys();
			while(ne.hasMoreElements()) {
				String nodeName = (String)ne.nextElement();
				nodeController.connectTo(nodeName);
				Vector engineList = (Vector)selectedEngines.get(nodeName);
				Enumeration egEnum = engineList.elements();
				try{
					while(egEnum.hasMoreElements()) {
						String engineName = (String)egEnum.nextElement();
						String msg1 = "Module Registration(node:"+nodeName+", engine:"+engineName+
							", ctxGrpName:"+ctxGroupName+", ctxName:"+ctxName+", ctxPath:"+ctxPath+")";
						if(!nodeController.registerWEBModule(engineName, ctxGroupName, ctxName,
													  ctxPath)) {
							results.add(msg1+"....Failed");
							return false;
						}
						results.add(msg1+"...OK");
					}
				}catch(Exception ex){
					results.add(("Module Registration(node:"+nodeName+
									", ctxGrpName:"+ctxGroupName+", ctxName:"+ctxName+
									", ctxPath:"+ctxPath+")") + "....Failed\n"+DebugUtil.getStackTraceMessage(ex));
					return false;
				}
				finally{
					if(nodeController != null) {
						nodeController.disconnect();
					}
				}

			}
		}catch(Exception ex) {
		   results.add(mssg+"...Failed\n"+DebugUtil.getStackTraceMessage(ex));
		   return false;
		}
		results.add(mssg+" was completed successfully");
		return true;
	}

	/**
	 * For each node, opens a JNDI context as in the undeploy method and calls deployContext on
	 * each engine with ctxDesc and webAppDesc. A false return or an exception ends with false.
	 */
	public boolean handleRuntimeDeploy(Vector results) {
		
		String msg = "Runtime Deploy of the webmodule";

		results.add(msg + " begins...");
		Enumeration ne = selectedEngines.keys();
				while(ne.hasMoreElements()) {
			InitialContext ctx = null;
			try{
				String nodeName = (String)ne.nextElement();
				if( WIOParameters.IS_LOCAL ) {
					ctx = new InitialContext();
				}	else {
					Properties props = new Properties();
					try {
						if( !"jeus.jndi.JNSContextFactory".equals(System.getProperty("java.naming.factory.initial")) )
							props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
						props.put("java.naming.provider.url", nodeName);
					}catch(Throwable t) {
							props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
					}
					ctx = new InitialContext(props);
				}
    			Vector engineNames = (Vector)selectedEngines.get(nodeName);
				Enumeration enumeration = engineNames.elements();
				// Stays empty until the first engine's lookup succeeds. If that lookup throws, the
				// failure line starts with just "...Failed".
				String msg1 = "";
				try {
					while(enumeration.hasMoreElements()) {
						String engineName = (String)enumeration.nextElement();
						WebContainerControl controller = (WebContainerControl)ctx.lookup(engineName);
						msg1 = "Runtime Deploy(node:"+nodeName+", engine:"+engineName+", ctxGrpName:"+
								ctxGroupName+", ctxName:"+ctxDesc.toString()+")";
					     if(!controller.deployContext(ctxGroupName, ctxDesc, webAppDesc)) {
					     	results.add(msg1+"...Failed");
						    return false;
				         }
						 results.add(msg1+"...OK");
					}
				}catch(Exception ex) {
					results.add(msg1+"...Failed\n"+DebugUtil.getStackTraceMessage(ex));
					return false;
				}
			}
			catch(Exception ex) {
				// The nodeName declared inside the try is out of scope here, so this message uses
				// the field.
				results.add("Runtime Deploy(node:"+nodeName+")...Failed\n"+DebugUtil.getStackTraceMessage(ex));
				return false;
			}
			finally {
				closeContext(ctx);
			}
		}
		results.add(msg + " was completed successfully");
		return true;
	}

	/**
	 * Accepts null and ignores close failures, so cleanup in finally blocks cannot replace the
	 * method's result.
	 */
	private static void closeContext(InitialContext ctx) {
		if(ctx != null) {
			try {
				ctx.close();
			}catch(Exception e) {
			}
		}
	}
	

	/**
	 * For each node, first connects and disconnects once so that an unreachable node gets its own
	 * message. It then sends three things: the archive, web.conf serialized from webAppDesc, and
	 * the JEUS descriptor, which goes once per engine.
	 */
	public boolean handleFileTransfer(Vector results) {
		
		 String msg = "Transferring files related to the web module" ;
		results.add(msg + " begins...");
		NodeControllerStub nodeController = new NodeControllerStub();
		Enumeration ne = selectedEngines.keys();
		try {
		while(ne.hasMoreElements()) {
		   String nodeName = (String)ne.nextElement();
		   try{
			   nodeController.connectTo(nodeName);
			   nodeController.disconnect();
		   }catch(Exception ex) {
			   results.add("Connection fail to node ["+nodeName+"]\n"+DebugUtil.getStackTraceMessage(ex));
			   return false;
		   }
		   try{
			   nodeController.connectTo(nodeName);

			   boolean result = false;
			   String engineName = null;
			   Vector engineNames = (Vector)selectedEngines.get(nodeName);
			   Enumeration enumeration = engineNames.elements();
			   String serTmpPath = null;
			   StringBuffer middlePart = new StringBuffer();
			   // Builds the target directory from the non-blank docbases. For example, group
			   // docbase webhome, context docbase shop and source /tmp/shop.war give
			   // servlet:/webhome/shop/shop.war. With both docbases blank the target is
			   // servlet:/shop.war.
			   middlePart.append("/");
			   
			   if(ctxGroupDocBase!= null && !ctxGroupDocBase.trim().equals("")) 
				middlePart.append (ctxGroupDocBase + "/");
			   if(ctxDocBase!= null && !ctxDocBase.trim().equals(""))
				middlePart.append(ctxDocBase + "/");
		       	String targetPath =
			    "servlet:" +
			    		middlePart.toString() +
			    		sourcePath.substring(sourcePath.lastIndexOf(Parameters.FS)+1);
			   String msg1 = "Transfers"+sourcePath+" to "+ targetPath+"[node:"+nodeName+"]";
			   try {
			       if(!nodeController.ftp(sourcePath, targetPath, true)) {
				      results.add(msg1+"...Failed");
				      return false;
			       }			      	
			   }catch(Exception ex) {
			       results.add(msg1+"...Failed\n"+DebugUtil.getStackTraceMessage(ex));
			       return false;
			   }
			   results.add(msg1+"...OK");
			   // webModule must already have been opened by fillBasicInfo. Its root directory
			   // holds the local web.conf that is written and then sent.
			   serTmpPath = webModule.getRoot()+Parameters.FS+"WEB-INF"+Parameters.FS+
			   				"web.conf";
			   targetPath =
			      "servlet:" + middlePart.toString() + "WEB-INF" + "/" +
				   "web.conf";
			   msg1 = "FTP "+ serTmpPath+" to "+ targetPath+"[node:"+nodeName+"]";
			   try {
					// Writes webAppDesc to the local file just before each node's transfer.
					SerializeManager.serialize(serTmpPath,webAppDesc);
				    if(!nodeController.ftp(serTmpPath, targetPath, false)) {
					     results.add( msg1+"...Failed");
					     return false;
				    }
			   }catch(Exception ex) {
				     results.add(msg1+"...Failed\n"+DebugUtil.getStackTraceMessage(ex));
				     return false;
			   	}

			   results.add(msg1+"...OK");

			   while(enumeration.hasMoreElements()) {
				   engineName = (String)enumeration.nextElement();
				   // Each engine's group name selects its config directory. For example, engine e1
				   // in group g1 with context shop gives jeus:/config/g1/e1/jeus-web-dd_shop.xml.
				   String groupName = DistributeHandler.getGroupName(engineName);
				   targetPath ="jeus:" + "/config/"+ groupName + "/" + engineName+"/"+
				   				JEUS_WEB_DD+"_"+ctxName+".xml";
				   msg1 = "Transferring " +jeusDDPath+" to "+nodeName+" : "+targetPath;

					try{
						if(!nodeController.ftp(jeusDDPath, targetPath, false)) {
						    results.add( msg1+"...Failed");
							return false; 
						}
				    }catch(Exception ex) {
						results.add( msg1+"...Failed\n"+DebugUtil.getStackTraceMessage(ex));
						return false;
					}
					
					results.add(msg1+"...OK");
			   }

			   nodeController.disconnect();
		   }
		   catch(JeusException je) {
			   results.add(msg+":"+ErrorMsgManager.getLocalizedString(je)+"\n"+DebugUtil.getStackTraceMessage(je));
			   return false;
		   }
		   catch(Exception ex) {
			   results.add(msg+"\n"+DebugUtil.getStackTraceMessage(ex));
			   return false;
		   }

    	}
		} finally {
			// Closes the stub once after all nodes, and also on any early return.
			nodeController.close();
		}
		results.add(msg+" to all target nodes is completed successfully");
		return true;
	}
	
	/**
	 * Fills the shared fields: the source file name, the context group and its docbase, the opened
	 * module, the web descriptor, the JEUS descriptor and its path, the context name, the context
	 * docbase and the context path. Any exception becomes a failure message.
	 */
	private boolean fillBasicInfo(String sourcePath,String jdPath, String contextGroupName, String contextPath,Vector results) {
		String mssg = "Getting the information related webmodule";
		results.add(mssg+ " begins...");
		String errMessage= null;
		try {
			
		this.sourcePath =sourcePath;
		// For example, /tmp/shop.war gives shop.war. With no separator, the whole path is kept.
		sourceFileName=sourcePath.substring(sourcePath.lastIndexOf(Parameters.FSC)+1);
		ctxGroupName = contextGroupName;
		// Fetches the container configuration for this node and engine, whose context-group
		// elements are scanned below.
		XMLTree containerTree =
					repository.getConfig(nodeName,4,selectedEngineName);

 		Enumeration ctxEnum = containerTree.elements("context-group");

 		while(ctxEnum.hasMoreElements()) {
 			XMLTree ctxGroupTree = (XMLTree)ctxEnum.nextElement();
 			String groupName = XMLUtil.getSubtreeValue(ctxGroupTree,"group-name");
 			// A null group name adopts the first group encountered. A later group with the same
 			// name overwrites the docbase.
 			if(ctxGroupName == null) ctxGroupName = groupName;
 			if(groupName != null && groupName.equals(ctxGroupName) ) {
 				ctxGroupDocBase = XMLUtil.getSubtreeValue(ctxGroupTree, "group-docbase");
 			}
 		}
		
    		webModule = new WEBModule(sourcePath);
		webModule.openPackage();
	    webappPath = webModule.getDescriptorPath();
		webAppDesc = (WebAppDescriptor)webModule.getDescriptor();

		jeusDDPath = jdPath;
		// An explicit descriptor path takes precedence. Otherwise the module's own JEUS descriptor
		// path is used, and null there ends with failure.
		if(jdPath == null)
		{
			ctxDesc = webModule.getJeusDescriptor();
			jeusDDPath = webModule.getJeusDescriptorPath();
		}
		
		if(jeusDDPath == null) {
			results.add("JEUS WEB DD is not available");
			return false;
		}
		
		File jeusDDFile = new File(jeusDDPath);
		String msg0 = "JEUS WEB DD desriptor conversion error";
		String msg = "JEUS WEB DD desriptor conversion error : Context Info not available" ;
		try {
  		    	   WIOWEBDescriptorConverter converter = new WIOWEBDescriptorConverter();
  		    	   // ctxDesc is always reloaded from the file, replacing any descriptor taken from
  		    	   // the module. A null load counts as failure.
  		    	   if( (ctxDesc=(ContextDescriptor)converter.load(jeusDDFile)) == null) {
  		    	   		results.add(msg);
						return false;
  		    	   }
		}catch(JeusException je) {
					results.add( msg0+":"+ErrorMsgManager.getLocalizedString(je)+"\n"+DebugUtil.getStackTraceMessage(je));
					return false;
		}
		catch(Exception ex) {
					results.add( msg0+"\n"+DebugUtil.getStackTraceMessage(ex));
					return false;
		}
		
		// Removes the last extension, for example shop.war gives shop. A name with no dot makes
		// substring throw, which the outer catch reports as failure.
		ctxName = sourceFileName.substring(0,sourceFileName.lastIndexOf('.'));
		ctxDocBase = ctxDesc.getDocBase();
		webModule.setModuleName(ctxName);
		
		// Precedence runs: explicit contextPath, then the descriptor's own non-blank path, then a
		// slash plus ctxName. In the middle case the ctxPath field keeps its earlier value.
		if(contextPath != null && !contextPath.trim().equals("")) {
			ctxPath = contextPath;
			ctxDesc.setContextPath(ctxPath);		
		}
		else if(ctxDesc.getContextPath() == null || ctxDesc.getContextPath().trim().equals("")) {
			ctxPath = "/"+ctxName;
			ctxDesc.setContextPath(ctxPath);
		}

		}catch(JeusException je) {
		   results.add ( mssg+"...Failed\n"+ErrorMsgManager.getLocalizedString(je)+"\n"+ DebugUtil.getStackTraceMessage(je));
		   return false;
		}catch(Exception ex) {
		   results.add (mssg+"...Failed\n"+DebugUtil.getStackTraceMessage(ex));
		   return false;
		}
	   
		results.add( mssg+"was completed successfully");
		return true;
	}
	
	/**
	 * Writes the current field values to standard output.
	 */
	public void printAllInformation() {
		System.out.println("nodeName= "+nodeName);
		System.out.println("engineName= "+selectedEngineName);
		System.out.println("sourcePath= "+sourcePath);
		System.out.println("sourceFileName= "+sourceFileName);
		System.out.println("ctxGroupName= "+ctxGroupName);
		System.out.println("ctxGroupDocBase= "+ctxGroupDocBase);
		System.out.println("ctxName= "+ctxName);
		System.out.println("ctxPath= "+ctxPath);
		System.out.println("ctxDocBase= "+ctxDocBase);
		System.out.println("webappPath= "+webappPath);
		System.out.println("jeusDDPath= "+jeusDDPath);
	}

    /**
     * These getters return the values set by fillBasicInfo. Before it runs they return empty
     * strings, and getContextDesc returns null.
     */
    public String getGroupName() {
    	return ctxGroupName;
    }
    
    public String getGroupDocBase() {
    	return ctxGroupDocBase;
    }

    public String getContextDocBase() {
    	return ctxDocBase;
    }
    
    public ContextDescriptor getContextDesc() {
    	return ctxDesc;
    }
}
