/*
 * Base for converters that turn a WebLogic module into JEUS descriptors. Subclasses set the
 * descriptor name, descriptor directory, archive suffix and module home fields in their
 * constructors and implement generateJeusDD. setVariable writes two static values shared by every
 * converter in the JVM. createDeployUnit probes an archive for standard descriptor entries and
 * opens an EJB module or an EAR application. For web, client and connector archives it prints a
 * notice and returns null.
 */
package jeus.tool.converter.weblogic.wltojeus;

import jeus.tool.deployment.Application;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.EJBModule;
import jeus.tool.util.JarManager;
import jeus.util.JeusException;

public abstract class WLModuleToJeus 
{
	/*=============================================================================
		CONSTANTS VARIABLE .......
	 =============================================================================*/
	
	   
    public String      WEBLOGIC_DD = null;   
    public String      INF_DIR     = null;
	
    public String      ModuleExtension    = null; 

    public String      JEUS_MODULE_HOME = null;

    /**
     * Static, so a call to setVariable affects all converter instances at once.
     */
    public static boolean isStandAlone = false;
    public static String  engineName   = null;

    public WLModuleToJeus() {} 
    
	public static void setVariable(boolean _isStandAlone, String _engineName){
		isStandAlone = _isStandAlone;
		engineName 	 = _engineName;
	}

	/**
	 * Converts the module at sourcePath named moduleName, writing the result into targetDir.
	 */
	public abstract void generateJeusDD(String sourcePath, String moduleName, String targetDir) throws Exception;
	
	public static DeployUnit createDeployUnit(String sourcePath) throws JeusException, Exception
	{
		String msg = "";
        String ejb = "META-INF/ejb-jar.xml";
        String web = "WEB-INF/web.xml";
        String appClient = "META-INF/application-client.xml";
        String app = "META-INF/application.xml";
        String rar = "META-INF/ra.xml";
        DeployUnit myUnit = null;
		try {
			// The checks run in a fixed order, so an archive holding both ejb-jar.xml and
			// application.xml is opened as an EJB module.
			if (JarManager.existInJar(sourcePath, ejb)){
				//This Module is A EJB MODULE
				myUnit = new EJBModule(sourcePath);
				myUnit.openPackage();
				return myUnit;
				
			} else if (JarManager.existInJar(sourcePath, app)) {
				//This Module is EAR MODULE
				myUnit = new Application(sourcePath);
				myUnit.openPackage();
				return myUnit ;
			} else if (JarManager.existInJar(sourcePath, web)) {
				msg = "WAR Module conversion is not supported yet";
				System.out.println(msg);
				return null;
			} else if (JarManager.existInJar(sourcePath, appClient)) {
				msg = "Application Client Module conversion is not supported yet";
				System.out.println(msg);
				return null;
			} else if (JarManager.existInJar(sourcePath, rar)) {
				msg = "RAR Module conversion is not supported yet";
				System.out.println(msg);
				return null;
			}
		} catch (Exception e){
			msg = "Fail to create deploy unit";
			System.out.println(msg);
			e.printStackTrace();
			throw new Exception(msg);
		}
		// Reached only when none of the five descriptor entries exists, so the result is null.
		return myUnit;
	}
	
}
