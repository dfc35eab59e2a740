/*
 * Converts a WebLogic web module into a JEUS deployment and copies it to engine nodes. predeploy
 * checks the module and JEUS_HOME and records the archive path. deployWEB then calls
 * fillFinalDescriptor, which merges references from WEB-INF/weblogic.xml into the module's context
 * descriptor, and then actualDeploy, which checks the version and runs the transfers.
 * setEngineList and setDomainName must be called before predeploy, or the transfer step throws.
 * MODULE_NAME, SOURCE_PATH, sourceModule and contextDescriptor carry state from one step to the
 * next.
 */
package jeus.tool.converter.weblogicxslt.wltojeus;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.server.NodeControllerStub;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLAppComponent;
import jeus.tool.converter.weblogicxslt.descriptor.WLWEBDescriptor;
import jeus.tool.converter.weblogicxslt.xmltowldesc.WLWEBConverter;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.Version;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.SerializeHandler;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class WLWEBToJeus extends WLModuleToJeus {	
	String JEUS_HOME = WIOParameters.JEUS_HOME;
	String FS = WLParameter.FS;
	String WEB_INF = "WEB-INF";
	String WEBLOGIC_WEB_PREFIX = "weblogic.xml";
	String SOURCE_PATH = "";
	String SAVE_DIR = null;
	String WORKING_DIR = WLParameter.JEUS_WORKING_PATH;
	String WEB_CONF = "web.conf";
	String SERVLET_HOME_AUTO = "servlet:";

	Hashtable ENGINE_LIST = null;
	boolean DD_FTP_ONLY = false;

	WebAppDescriptor moduleDescriptor = null;
	ContextDescriptor contextDescriptor = null;	
	WEBModule sourceModule = null;

	String MODULE_NAME = null;
	String DOMAIN_NAME = null;

	/**
	 * Sets the inherited module settings: the WebLogic descriptor name, the INF directory, the
	 * archive extension and the JEUS servlet home.
	 */
	public WLWEBToJeus() {
		WEBLOGIC_DD = "weblogic.xml";
		INF_DIR = "WEB-INF";
		ModuleExtension = ".war";
		JEUS_MODULE_HOME = JeusProperties.JEUS_SERVLET_HOME;
	}

	/**
	 * Throws before storing anything if sourceModule is null, and throws if JEUS_HOME is null.
	 * Exceptions from the later steps reach the caller unchanged.
	 */
	public void predeploy(WEBModule sourceModule, String moduleName, boolean ddFTPOnly) throws JeusException, Exception {
		String msg = null;

		if (sourceModule == null) {
			msg = "web module is not properly created..";
			System.out.println(msg);
			throw new Exception(msg);
		}

		this.sourceModule = sourceModule;

		if( JEUS_HOME == null ) {
			msg = "JEUS HOME must be set";
			System.out.println(msg);
			throw new Exception(msg);
		}		

		// The part of this path after the last FS becomes the file name of the transferred
		// archive.
		SOURCE_PATH = sourceModule.getSource();

		DD_FTP_ONLY = ddFTPOnly;

		deployWEB(sourceModule, moduleName);
	}

	public void deployWEB(DeployUnit myUnit, String moduleName) throws JeusException, Exception {
		System.out.println("[BEGIN NOTICE] pre deployment started for = "+moduleName);
		// Must run before actualDeploy, because createContextDesc throws while contextDescriptor
		// is still null.
		fillFinalDescriptor(myUnit, moduleName);

		actualDeploy();
	}

	/**
	 * Keys are node names and values are Vectors of engine names, as transerWARFile casts them.
	 */
	public void setEngineList(Hashtable list) {
		ENGINE_LIST = list;
	}
	
	public void setDomainName(String name) {
		DOMAIN_NAME = name;
	}

	public void actualDeploy() throws Exception {
		createContextDesc();
		
		if(!transerWARFile()) {
			System.out.println("file transfer to engine nodes failed");
			throw new Exception("file transfer to engine nodes failed");
		}
	}	

	/**
	 * Builds nothing. It only checks that contextDescriptor exists and the version is supported.
	 * Main version 4 passes, and main version 3 passes only if the version string starts with
	 * "3.3", so "3.2.1" throws.
	 */
	public void createContextDesc() throws JeusException, Exception {
		if (contextDescriptor == null) {
			System.out.println("Can't create Context Descriptor");
			throw new Exception("Can't create Context Descriptor");
		}		
		
		// only 3.3.x and 4.x are supported
		if(Version.getMainVersionNum() == 3) {
			if(!Version.getVersion().startsWith("3.3")) {
				String ver = Version.getVersion();
				System.out.println("Not supported Version Num = "+ver);
				throw new Exception("Not supported Version Num = "+ver);
			}
		} else if(Version.getMainVersionNum() == 4) {
		} else {
			String ver = Version.getVersion();
			System.out.println("Not supported Version Num = "+ver);
			throw new Exception("Not supported Version Num = "+ver);
		}
	}		

	/**
	 * Connects to each node, and for each engine on it copies the archive and then a freshly
	 * serialized web.conf. The node is disconnected in finally, even when a transfer throws. The
	 * target paths do not include engineName, so every engine on a node repeats the same two
	 * transfers.
	 */
	public boolean transerWARFile() throws JeusException, Exception {
		NodeControllerStub NODE_CONTROLLER = new NodeControllerStub();

		if( ENGINE_LIST == null ) {
			System.out.println("ENGINE List is not set..");
			throw new Exception("ENGINE List is not set..");
		}

		if( DOMAIN_NAME == null ) {
			System.out.println("can't decide CtxGroupName");
			throw new Exception("can't decide CtxGroupName");
		}

		boolean result1 = false;
		boolean result2 = false;
		String nodeName = null;
		String engineName = null;
		boolean resultall = false;
		
		Enumeration nodeNames = ENGINE_LIST.keys();
		while(nodeNames.hasMoreElements()) {
			nodeName = (String) nodeNames.nextElement();
			NODE_CONTROLLER.connectTo(nodeName);
			try {
			
			Vector engineNames = (Vector) ENGINE_LIST.get(nodeName);
			Enumeration engEnum = engineNames.elements();
			while(engEnum.hasMoreElements()) {
				engineName = (String) engEnum.nextElement();
				
				String ctxGroupName = WLAppComponent.CONTEXT_GROUP_PREFIX + DOMAIN_NAME;
				String ctxGroupDocBase = WLAppComponent.CONTEXT_GROUP_DOC_PREFIX + DOMAIN_NAME;
				
				String targetPath = "";
				
				// For example, SOURCE_PATH "/x/app.war", FS "/" and module "m" give "servlet:/" +
				// doc prefix + domain + "/m/app.war". If FS does not occur, lastIndexOf returns
				// -1, the +1 makes it 0, and the whole path is used.
				targetPath = SERVLET_HOME_AUTO+"/"+ctxGroupDocBase+"/"+MODULE_NAME+"/"+SOURCE_PATH.substring(SOURCE_PATH.lastIndexOf(FS) + 1);
				
				result1 = NODE_CONTROLLER.ftp(SOURCE_PATH, targetPath, true);

				if(result1) {
					System.out.println("transfer from "+SOURCE_PATH+" to "+targetPath+": SUCCESS");
				} else {
					System.out.println("transfer from "+SOURCE_PATH+" to "+targetPath+": FAIL");
				}
				
				// WEB-INF/web.conf 개별 transfer
				String sourcePath = sourceModule.getRoot()+FS+WEB_INF+FS+WEB_CONF;
				WebAppDescriptor appDesc = (WebAppDescriptor) sourceModule.getDescriptor();
				
				targetPath = SERVLET_HOME_AUTO+"/"+ctxGroupDocBase+"/"+MODULE_NAME+"/"+WEB_INF+"/"+WEB_CONF;
				
				// Writes the module's current descriptor over WEB-INF/web.conf under the module
				// root before the file is copied.
				SerializeHandler.serialize(sourcePath, appDesc);
				
				result2 = NODE_CONTROLLER.ftp(sourcePath, targetPath, false);
				
				if(result2) {
					System.out.println("transfer from "+sourcePath+" to "+targetPath+": SUCCESS");
				} else {
					System.out.println("transfer from "+sourcePath+" to "+targetPath+": FAIL");
				}
			}

			} finally {
				NODE_CONTROLLER.disconnect();
			}
		}

		// Only the last pair of transfers decides the result, because each iteration overwrites
		// result1 and result2 and earlier failures are only printed. An empty engine list returns
		// false.
		if(result1 && result2)
			return true;
		else
			return false;
	} 


	/**
	 * A null mName falls back to the module's source name. An exception from getContextDescriptor
	 * is printed and then reported through the "can't create" exception below. A missing or
	 * unreadable weblogic.xml is only printed, and the context descriptor is left as the module
	 * supplied it.
	 */
	public void fillFinalDescriptor(DeployUnit myUnit, String mName) throws JeusException, Exception {

		if( !(myUnit instanceof WEBModule) ) {
			System.out.println("DeployUnit type mismatch...");
			throw new Exception("DeployUnit type mismatch...");
		}

		WEBModule webModule = (WEBModule) myUnit;

		this.MODULE_NAME = mName;
		String ROOT = null;
		if( mName == null ) {
			MODULE_NAME = webModule.getSourceName();
		} else {
			MODULE_NAME = mName;
		}
		
		webModule.setModuleName(MODULE_NAME);
		ROOT = webModule.getRoot();

		try {
			contextDescriptor = webModule.getContextDescriptor();
		} catch(Exception e3) {
			e3.printStackTrace();
			contextDescriptor = null;
		}

		moduleDescriptor = (WebAppDescriptor) webModule.getDescriptor();

		if( contextDescriptor == null ) {
			System.out.println("Something is wrong : can't create Jeus WEB DD Tempate..");
			throw new Exception("Something is wrong : can't create Jeus WEB DD Tempate..");
		}
		
		String wlWebDescPath = ROOT + FS + WEB_INF + FS + WEBLOGIC_WEB_PREFIX;
		WLWEBDescriptor wlwebDesc = null;
		File wlDescFile = new File(wlWebDescPath);
		
		if(wlDescFile.exists()) {
			wlwebDesc = (WLWEBDescriptor) WLWEBConverter.readConfigureValue(wlWebDescPath);
			if( wlwebDesc == null ) {
				System.out.println("weblogic.xml is not reachable");
			}
		} else {
			System.out.println("weblogic.xml is not reachable");
		}

		if( wlwebDesc != null ) {
			// The EJB, resource and resource-env references are replaced with whatever the
			// WebLogic descriptor returns, even null.
			contextDescriptor.setEJBRefs(wlwebDesc.getEJBRefs());
			contextDescriptor.setResourceRefs(wlwebDesc.getResourceRefs());
			contextDescriptor.setResourceEnvRefs(wlwebDesc.getResourceEnvRefs());
			
			// The role mapping, unlike the references, is kept when the WebLogic descriptor has
			// none.
			if (wlwebDesc.getRoleMapping() != null) {
				contextDescriptor.setRoleMapping(wlwebDesc.getRoleMapping());
			}
		}
	}
	
	/**
	 * Does nothing for web modules.
	 */
	@Override
	public void generateJeusDD(String sourceDir, String moduleName, boolean localDtd,
			boolean appendModuleNameToOutput) {
		// nothing to target

	}
}
