/*
 * Abstract base for descriptor converters, whose subclasses implement generateJeusDD. isStandAlone
 * and engineName are static and set through setVariable, so they are shared by every subclass and
 * instance and keep their values until the next call. createDeployUnit inspects a package's
 * entries and builds and opens an EJBModule or an Application. For web, application client or
 * resource adapter packages it prints a message and returns null.
 */
package jeus.tool.converter.weblogicxslt.wltojeus;

import jeus.tool.converter.weblogicxslt.xslt.CommonMethod;
import jeus.tool.deployment.Application;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.EJBModule;
import jeus.tool.util.JarManager;
import jeus.util.JeusException;

public abstract class WLModuleToJeus
{
	public String WEBLOGIC_DD = null;
	public String INF_DIR = null;
	public String ModuleExtension = null;
	public String JEUS_MODULE_HOME = null;

	public static boolean isStandAlone = false;
	public static String engineName = null;

	public static CommonMethod com = null;
	public static String FS = System.getProperty("file.separator");

	public static void setVariable(boolean _isStandAlone, String _engineName)
	{
		isStandAlone = _isStandAlone;
		engineName = _engineName;
	}

	public abstract void generateJeusDD(String METAINF_PATH, String refSysPath, boolean LocalDTD, boolean isEAR) throws Exception;

	/**
	 * 패키지 안의 descriptor를 보고 EJB 모듈 또는 Application을 생성한다.
	 * 지원하지 않는 모듈이면 null을 리턴한다.
	 */
	public static DeployUnit createDeployUnit(String sourcePath) throws JeusException, Exception
	{
		String msg = "";
		String ejb = "META-INF/ejb-jar.xml";
		String web = "WEB-INF/web.xml";
		String appClient = "META-INF/application-client.xml";
		String app = "META-INF/application.xml";
		String rar = "META-INF/ra.xml";
		DeployUnit myUnit = null;

		try
		{
			// Checks run in a fixed order, so a package holding both META-INF/ejb-jar.xml and
			// META-INF/application.xml becomes an EJBModule.
			if(JarManager.existInJar(sourcePath, ejb))
			{
				myUnit = new EJBModule(sourcePath);
				myUnit.openPackage();
			}
			else if(JarManager.existInJar(sourcePath, app))
			{
				myUnit = new Application(sourcePath);
				myUnit.openPackage();
			}
			else if(JarManager.existInJar(sourcePath, web))
			{
				msg = "WAR Module conversion is not supported yet";
				System.out.println(msg);
				return null;
			}
			else if(JarManager.existInJar(sourcePath, appClient))
			{
				msg = "Application Client Module conversion is not supported yet";
				System.out.println(msg);
				return null;
			}
			else if(JarManager.existInJar(sourcePath, rar))
			{
				msg = "RAR Module conversion is not supported yet";
				System.out.println(msg);
				return null;
			}
		}
		catch(Exception e)
		{
			// Any failure, including one from openPackage, is printed and then replaced by this
			// generic exception, so callers never receive the original cause.
			msg = "Fail to create deploy unit";
			System.out.println(msg);
			e.printStackTrace();
			throw new Exception(msg);
		}

		// Null here means none of the five descriptors was found.
		return myUnit;
	}
}
