/*
 * Turns a source archive path into a DeployUnit, and lists the module sources of such a unit.
 * getDeployUnit asks JarManager.existInJar about each standard descriptor entry in a fixed order.
 * Only an EJB module or an application is built and opened; web, application-client and
 * resource-adapter archives raise an exception. getSourcePathList and getSourceList then read
 * either the EJB module itself or each module named in the application descriptor.
 */
package jeus.tool.ddinit.ui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.tool.ApplicationDescriptor;
import jeus.descriptor.tool.ModuleInfo;
import jeus.tool.deployment.Application;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.EJBModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.util.JarManager;

public class DeployUnitHandler {
	static String JEUS_HOME = WIOParameters.JEUS_HOME;
	static String FS =  System.getProperty("file.separator");
	static String META_INF = "META-INF";
	
	public static DeployUnit getDeployUnit(String sourcePath ) throws Exception {
		String msg = "";
		
		if( sourcePath == null) {
			msg = "Source Path must be set";
			throw new Exception(msg);
		}
		if( JEUS_HOME == null ) {
			msg = "JEUS HOME must be set";
			throw new Exception(msg);
		}
		
		String destPath = new StringBuffer().append(JEUS_HOME).append(FS).append("workspace").append(FS).append("deployment").toString();
		String ejb = META_INF+"/ejb-jar.xml"; 
		String web = "WEB-INF/web.xml"; 
		String appClient = META_INF+"/application-client.xml";
		String app = META_INF+"/application.xml";
		String rar = META_INF+"/ra.xml";
		
		DeployUnit myUnit = null;
		
		try {
			// The order of these checks decides the kind. An archive holding both
			// META-INF/ejb-jar.xml and META-INF/application.xml is treated as an EJB module.
			if( JarManager.existInJar(sourcePath, ejb)) {
				myUnit = new EJBModule(sourcePath);
				myUnit.openPackage();
			} else if(JarManager.existInJar(sourcePath, app)) {
				myUnit = new Application(sourcePath);
				Application appUnit = (Application)myUnit;
				try{
					appUnit.openPackage();
				}catch(Exception ee) {
					// An EAR whose descriptor cannot be read is reported; a module that fails to
					// open is skipped.
					if (appUnit.getDescriptor() == null) throw ee;
				}
			} else if(JarManager.existInJar(sourcePath, web)) {
				msg = "WAR Module conversion is not supported yet";
				throw new Exception(msg);
			} else if(JarManager.existInJar(sourcePath, appClient)) {
				msg = "Application Client Module conversion is not supported yet";
				throw new Exception(msg);
			} else if(JarManager.existInJar(sourcePath, rar)) {
				msg = "RAR Module conversion is not supported yet";
				throw new Exception(msg);
			}
		}catch(Exception ee) {
			ee.printStackTrace();
			msg = ee.getMessage();
			if(msg == null) msg = "Select Deploy Unit (JAR,EAR only)";
			throw new Exception(msg);
		}
		
		// If no descriptor entry matched, myUnit is still null and null is returned without an
		// error.
		return myUnit;
	}
	/**
	 * For an EJB module this returns a one-element list holding getSource(). For an application it
	 * holds getSource() of each module's deploy unit, skipping modules that have none, so the list
	 * can be shorter than the module vector. It returns null when the unit is of neither kind, or
	 * when the descriptor or its module vector is null.
	 */
	public static ArrayList getSourcePathList(DeployUnit unit) {
		if( unit instanceof EJBModule) {
			EJBModule ejbModule = (EJBModule)unit;
			ArrayList myList = new ArrayList();
			myList.add(ejbModule.getSource());
			return myList;
		}else if( unit instanceof Application) {
			Application appModule = (Application)unit;
			ArrayList myList = new ArrayList();
			ApplicationDescriptor desc = (ApplicationDescriptor)appModule.getDescriptor();
			if( desc == null )
				return null;
			Vector moduleList = desc.getModules();
			if(moduleList == null)
				return null;
			ModuleInfo myInfo = null;
			DeployUnit dUnit = null;
			for( Enumeration enumeration = moduleList.elements(); enumeration.hasMoreElements() ; ) {
				myInfo = (ModuleInfo)enumeration.nextElement();
				dUnit = myInfo.getDeployUnit();
				if( dUnit == null ) continue;
				myList.add(dUnit.getSource());
			}
			return myList;
		}
		return null;
	}

	/**
	 * Same shape as getSourcePathList, but it uses getSourceFullName() for an EJB module and the
	 * URI of each application module. No application module is skipped here, so there is one entry
	 * per module.
	 */
	public static ArrayList getSourceList(DeployUnit unit) {
		if( unit instanceof EJBModule) {
			EJBModule ejbModule = (EJBModule)unit;
			ArrayList myList = new ArrayList();
			myList.add(ejbModule.getSourceFullName());
			return myList;
		}else if( unit instanceof Application) {
			Application appModule = (Application)unit;
			ArrayList myList = new ArrayList();
			ApplicationDescriptor desc = (ApplicationDescriptor)appModule.getDescriptor();
			if( desc == null )
				return null;
			Vector moduleList = desc.getModules();
			if(moduleList == null)
				return null;
			ModuleInfo myInfo = null;
			for( Enumeration enumeration = moduleList.elements(); enumeration.hasMoreElements() ; ) {
				myInfo = (ModuleInfo)enumeration.nextElement();
				myList.add(myInfo.getURI());
			}
			return myList;
		}
		return null;
	}

}
