/*
 * Pre-deploys a WebLogic web module on JEUS. predeploy checks the module and JEUS home, then
 * deployWEB runs fillFinalDescriptor and actualDeploy. fillFinalDescriptor builds the context
 * descriptor from the module and its weblogic.xml. actualDeploy checks the JEUS version, registers
 * the context in the domain's web container on 3.3, and copies the module source plus a serialized
 * web.conf to every node and engine. State passes between these steps through fields such as
 * SOURCE_PATH, MODULE_NAME and contextDescriptor, so setEngineList and setDomainName must be
 * called before predeploy.
 */
package jeus.tool.converter.weblogic.wltojeus;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.server.NodeControllerStub;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.tool.converter.weblogic.descriptor.WLAppComponent;
import jeus.tool.converter.weblogicxslt.descriptor.WLWEBDescriptor;
import jeus.tool.converter.weblogicxslt.xmltowldesc.WLWEBConverter;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.Version;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.SerializeHandler;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class WLWEBToJeus extends WLModuleToJeus
{
	
	/*=============================================================================
		CONSTANTS VARIABLE .......
	 =============================================================================*/
	String JEUS_HOME           = WIOParameters.JEUS_HOME;
	String FS                  = WLParameter.FS;
	String WEB_INF             = "WEB-INF";
	
	String WEBLOGIC_WEB_PREFIX = "weblogic.xml";
	String SOURCE_PATH         = "";
	String SAVE_DIR            = null;
	
	String WORKING_DIR = WLParameter.JEUS_WORKING_PATH;

	String WEB_CONF         = "web.conf";
	String SERVLET_HOME_AUTO = "servlet:";
	
	
	/**
	 * Maps a node name to a Vector of engine names; null until setEngineList is called, and the
	 * transfer throws while it is null.
	 */
	Hashtable ENGINE_LIST   = null;
	boolean   DD_FTP_ONLY   = false;

    WebAppDescriptor       moduleDescriptor  = null;
    ContextDescriptor      contextDescriptor = null;
    WEBModule              sourceModule      = null;
    String                 MODULE_NAME       = null;
    String                 DOMAIN_NAME       = null;
	
    /**
     * Fills the descriptor name, descriptor directory, suffix and module home fields declared in
     * WLModuleToJeus.
     */
    public WLWEBToJeus() 
    {
    	super();
    	WEBLOGIC_DD   = "weblogic.xml";
    	INF_DIR       = WEB_INF;
    	ModuleExtension    = ".war"; 
    	JEUS_MODULE_HOME = JeusProperties.JEUS_SERVLET_HOME;
    } 
      
    public void predeploy(WEBModule sourceModule, String moduleName, boolean ddFTPOnly) throws JeusException, Exception {
    	String msg =null;
    	if (sourceModule == null){
			msg = "web module is not properly created..";
			System.out.println(msg);
			throw new Exception(msg);
		}
    	// Stored before the JEUS home check because the transfer later reads the module's root and
    	// descriptor from this field.
    	this.sourceModule = sourceModule;
    	
    	if ( JEUS_HOME ==null){
    		msg = "JEUS HOME must be set";
			System.out.println(msg);
			throw new Exception(msg);
		}
    	// SOURCE_PATH is the ftp source for the module, and its last path segment becomes the file
    	// name on the node.
    	SOURCE_PATH = sourceModule.getSource();
    	DD_FTP_ONLY = ddFTPOnly;
    	
    	deployWEB(sourceModule, moduleName);
    }
	    
    public void deployWEB(DeployUnit myUnit, String moduleName) throws JeusException, Exception
	{
    	System.out.println(new StringBuffer().append("[BEGIN NOTICE] pre deployment started for = ").append(moduleName).toString());
		// The order matters: fillFinalDescriptor sets MODULE_NAME and contextDescriptor, which
		// actualDeploy reads.
		fillFinalDescriptor(myUnit, moduleName);
		actualDeploy();
	}
    
    /**
     * hashTable ( 
     *             Key   : nodeName(as String)
     *             Value : nodeEngineList (as Vector)
     *           )
     * @param list
     */
    public void setEngineList(Hashtable list){
    	this.ENGINE_LIST = list;
    }
    
    public void setDomainName(String name)
    {
    	this.DOMAIN_NAME = name;
    }
    

    
    public void actualDeploy() throws Exception
    {
    	// The version check and context registration run first, so an unsupported JEUS version
    	// stops the deployment before any file is sent.
    	createContextDesc();
		if(!transerWARFile())
		{
			System.out.println("file transfer to engine nodes failed");
			throw new Exception("file transfer to engine nodes failed");
		}
    }
    
    public void addContextInfo() throws JeusException, Exception 
    {
		
    	// Without a context descriptor nothing is registered and no error is raised.
    	if(contextDescriptor == null) return;
    	
		WebContainerDescriptor containerDesc = WLDomainToJeus.getWebContainerDesc(DOMAIN_NAME);
		// The context group is found by prefix plus domain name.
		ContextGroupDescriptor ctxGroupDesc = containerDesc.getContextGroupDescriptor(new StringBuffer().append(WLAppComponent.CONTEXT_GROUP_PREFIX).append(DOMAIN_NAME).toString());
		Hashtable vhTable = ctxGroupDesc.getVirtualHostDescriptors();

        VirtualHostDescriptor defaultVHDesc = (VirtualHostDescriptor)vhTable.get("__DEFAULT_HOST__");
        
        // A missing default virtual host is created and added to the group, so the context always
        // lands in __DEFAULT_HOST__.
        if(defaultVHDesc == null)
        {
              defaultVHDesc = new VirtualHostDescriptor();
              defaultVHDesc.setVirtualHostName("__DEFAULT_HOST__");
              ctxGroupDesc.addVirtualHostDescriptor(defaultVHDesc);
        }
        
        Hashtable defaultCTXList = defaultVHDesc.getContextDescriptors();
        // Keyed by context name, so a context already registered under the same name is replaced.
        defaultCTXList.put(contextDescriptor.getContextName(), contextDescriptor );
        // The changed container is stored back under the domain name.
        WLDomainToJeus.putWebContainerDesc(DOMAIN_NAME, containerDesc);
    }
    
    /**
     * Checks the context descriptor and, for JEUS 3.3, adds it to the domain's web container.
     * @throws JeusException
     * @throws Exception
     */
    public void createContextDesc() throws JeusException, Exception
	{	
    
		if(contextDescriptor == null) 
		{
			System.out.println("Can't create Context Descriptor");
			throw new Exception("Can't create Context Descriptor");
		}
		
		// In Case of JEUS 3.X, only 3.3 is supported
		if ( Version.getMainVersionNum() == 3){
			if(!Version.getVersion().startsWith("3.3")) 
			{
				String ver = Version.getVersion();
				System.out.println(new StringBuffer().append("Not supported Version Num = ").append(ver).toString());
				throw new Exception(new StringBuffer().append("Not supported Version Num = ").append(ver).toString());
			}

			addContextInfo();
		} else if ( Version.getMainVersionNum() == 4){
		
		} else {
			
			String ver = Version.getVersion();
			System.out.println(new StringBuffer().append("Not supported Version Num = ").append(ver).toString());
			throw new Exception(new StringBuffer().append("Not supported Version Num = ").append(ver).toString());
		} 
	}
    
    // This transfers MODULE DOC_BASE (WAR, DIRECTORY)
	public boolean transerWARFile() throws JeusException, Exception
	{
		NodeControllerStub   nodeController = new NodeControllerStub();
		
		// These checks come before any connection is made; NODE_NAME is not used, since each key
		// of ENGINE_LIST is a node to connect to.
		if(ENGINE_LIST == null)
		{
			System.out.println("ENGINE List is not set..");
			throw new Exception("ENGINE List is not set..");
		}
		
		if(DOMAIN_NAME == null)
		{
			System.out.println("can't decide CtxGroupName");
			throw new Exception("can't decide CtxGroupName");
		}
		
		boolean result1 = false;
		boolean result2 = false;
		boolean resultall = false;
		
		Enumeration nodeNames = ENGINE_LIST.keys();
		
		while(nodeNames.hasMoreElements())
		{
			String nodeName = (String) nodeNames.nextElement();
			// One connection per node, closed in finally even when ftp or serialization throws.
			nodeController.connectTo(nodeName);
			try {
			
			Vector engineNames = (Vector) ENGINE_LIST.get(nodeName);
			Enumeration engEnum = engineNames.elements();
			
			while(engEnum.hasMoreElements())
			{
				String engineName = (String)engEnum.nextElement();
				String ctxGroupName = new StringBuffer().append(WLAppComponent.CONTEXT_GROUP_PREFIX).append(DOMAIN_NAME).toString();
				String ctxGroupDocBase = new StringBuffer().append(WLAppComponent.CONTEXT_GROUP_DOC_PREFIX).append(DOMAIN_NAME).toString();
					
				// Produces servlet:/ plus group doc base, module name and file name. A source
				// ending in shop.war with module shop gives servlet:/<doc base>/shop/shop.war. If
				// SOURCE_PATH has no separator, lastIndexOf gives -1 and the whole path is used.
				String targetPath = new StringBuffer().append(SERVLET_HOME_AUTO).append("/")
												.append(ctxGroupDocBase).append("/")
												.append(MODULE_NAME).append("/")
									  			.append(SOURCE_PATH.substring(SOURCE_PATH.lastIndexOf(FS)+1)).toString();
				
				result1 = nodeController.ftp(SOURCE_PATH, targetPath, true);
				
				if(result1) System.out.println(new StringBuffer().append("transfer from ").append(SOURCE_PATH).append(" to ").append(targetPath).append(": SUCCESS").toString());
				else        System.out.println(new StringBuffer().append("transfer from ").append(SOURCE_PATH).append(" to ").append(targetPath).append(": FAIL").toString());
				
				
				//servlet deploy ...
				String sourcePath =  new StringBuffer().append(sourceModule.getRoot()).append(FS).append(WEB_INF).append(FS).append(WEB_CONF).toString();
				
				WebAppDescriptor appDesc = (WebAppDescriptor) sourceModule.getDescriptor();
				targetPath = new StringBuffer().append(SERVLET_HOME_AUTO).append("/").append(ctxGroupDocBase).append("/")
							.append(MODULE_NAME).append("/").append(WEB_INF).append("/").append(WEB_CONF).toString();
				SerializeHandler.serialize(sourcePath, appDesc);
				result2 = nodeController.ftp(sourcePath, targetPath, false);
				if(result2) System.out.println(new StringBuffer().append("transfer from ").append(sourcePath).append(" to ").append(targetPath).append(": SUCCESS").toString());
				else        System.out.println(new StringBuffer().append("transfer from ").append(sourcePath).append(" to ").append(targetPath).append(": FAIL").toString());
			}
			
			} finally {
				nodeController.disconnect();
			}
		}
		
		// With no nodes or no engines both flags stay false, so false is returned and actualDeploy
		// throws.
		if(result1 && result2) return true;
		else                   return false;
		
	}
	
    
    public void fillFinalDescriptor(DeployUnit myUnit, String mName ) throws JeusException, Exception 
	{
		
		// Only WEBModule units are accepted; anything else throws before any field is changed.
		if(! (myUnit instanceof WEBModule)) {
			System.out.println("DeployUnit type mismatch...");
			throw new Exception("DeployUnit type mismatch...");
		}
		WEBModule webModule = (WEBModule) myUnit;
		MODULE_NAME = mName;
        String ROOT = null;
		
        // A null module name falls back to the module's source name.
        if(mName == null)
		{
            MODULE_NAME  = webModule.getSourceName();
		}
		else
		{
            MODULE_NAME  = mName;
		}

		webModule.setModuleName(MODULE_NAME);
		ROOT = webModule.getRoot();
		
		try{
			// A failure here is printed and treated as a missing descriptor, which then throws
			// below.
			this.contextDescriptor = webModule.getContextDescriptor();
		} catch (Exception e3)	{
			e3.printStackTrace();
			contextDescriptor = null;
		}
		moduleDescriptor = (WebAppDescriptor)webModule.getDescriptor();
		if(contextDescriptor == null){
			System.out.println( "Something is wrong : can't create Jeus WEB DD Tempate..");
			throw new Exception("Something is wrong : can't create Jeus WEB DD Tempate..");
		}
		String wlWebDescPath = new StringBuffer().append(ROOT).append(FS).append(WEB_INF).append(FS).append(WEBLOGIC_WEB_PREFIX).toString();
		WLWEBDescriptor wlwebDesc = null;
		File wlDescFile = new File(wlWebDescPath);
		// A missing or unreadable weblogic.xml is not fatal: a notice is printed and the context
		// keeps what the module itself supplied.
		if (wlDescFile.exists()){
			wlwebDesc = (WLWEBDescriptor) WLWEBConverter.readConfigureValue(wlWebDescPath);
			if(wlwebDesc == null) {
				System.out.println("weblogic.xml is not reachable");
			}
		} else {
			System.out.println("weblogic.xml is not reachable");
		}

		if(wlwebDesc != null)
		{
			//NEED TO FILL ContextDescriptor info
			//JEUS's CONTEXT DESC SUPPORTS:
			//		: EJB REF, RESOURCE REF, RESOURCE ENV REF, ROLE MAPPING;
			contextDescriptor.setEJBRefs(wlwebDesc.getEJBRefs());
			// The reference lists are copied as weblogic.xml returns them, while the role mapping
			// is replaced only when weblogic.xml supplies one.
			contextDescriptor.setResourceRefs(wlwebDesc.getResourceRefs());
			contextDescriptor.setResourceEnvRefs(wlwebDesc.getResourceEnvRefs());
			if(wlwebDesc.getRoleMapping()!= null)
			{
			    contextDescriptor.setRoleMapping(wlwebDesc.getRoleMapping());
			}	
		}
	}

    /* Nothing to do for WEB modules */
    public void generateJeusDD(String sourcePath, String moduleName,String targetDir){
    	
    }
     

}
