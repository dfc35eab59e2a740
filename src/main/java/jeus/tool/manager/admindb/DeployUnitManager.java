/*
 * Tracks open deployment archives by source path in two static tables: one for top-level units and
 * one for modules inside an opened application. openDeployUnit finds the archive kind from the
 * descriptor it contains and registers it. createDeployUnit builds a new archive, writes it, then
 * opens it the same way. getDeployUnit reads both tables, while closeDeployUnit and closeAll
 * remove entries and delete deployed files; the tables exist only after a first constructor call.
 */
package jeus.tool.manager.admindb;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import jeus.descriptor.tool.ModuleInfo;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.deployment.Application;
import jeus.tool.deployment.ApplicationClientModule;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.EJBModule;
import jeus.tool.deployment.RARModule;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.WIOToolException;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.tool.util.JarManager;
import jeus.util.JeusException;

public class DeployUnitManager 
{
	/**
	 * Maps source path to DeployUnit for archives opened directly; only these can be closed or
	 * listed.
	 */
	static Hashtable unitTable = null;
	/**
	 * Maps the computed path of each module inside an opened Application to its DeployUnit, so
	 * getDeployUnit can find nested modules.
	 */
	static Hashtable subUnitTable = null;
	public static final String fs = System.getProperty("file.separator");

	public String WORKING_DIR =  WIOParameters.WORKING_DIR;
	static boolean instance_flag = false;

	/**
	 * Entry names probed inside an archive to decide its kind; openDeployUnit checks them in a
	 * fixed order.
	 */
	String ejb = "META-INF/ejb-jar.xml";
	String web = "WEB-INF/web.xml";
	String appClient = "META-INF/application-client.xml";
	String app = "META-INF/application.xml";
	String rar = "META-INF/ra.xml";
		
	public DeployUnitManager()
	{
		// Only the first instance creates the tables; later instances share them, so constructing
		// another manager keeps units already open.
		if (!instance_flag) 
		{
			instance_flag = true;
			unitTable = new Hashtable();
			subUnitTable = new Hashtable();
			File tempDir = new File(WORKING_DIR);
			tempDir.mkdirs();
		}
	}

	public DeployUnit createDeployUnit(String sourcePath, int type, FileDirMapDescriptor fileInfos, XMLTree descriptor, Vector clientJarList)
	{
		DeployUnit myUnit = null;

		try {
			if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
				myUnit = new EJBModule(sourcePath, fileInfos, descriptor, clientJarList);
			} else if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
				myUnit = new WEBModule(sourcePath, fileInfos, descriptor);
			} else if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
				myUnit = new ApplicationClientModule(sourcePath, fileInfos, descriptor);
			} else if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
				myUnit = new RARModule(sourcePath, fileInfos, descriptor);
			} else if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) {
				myUnit = new Application(sourcePath, fileInfos, descriptor);
			}
		
			// Writes the new unit to sourcePath, then reopens it from disk so the returned unit is
			// the registered one; any failure, including an unrecognised type that leaves myUnit
			// null, is printed and yields null.
			myUnit.createJarWIO(sourcePath);
			myUnit = openDeployUnit(sourcePath);
			return myUnit;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public DeployUnit openDeployUnit(String sourcePath) throws WIOToolException, JeusException
	{
		DeployUnit myUnit = null;
		
		// A path already open, at top level or as a nested module, is rejected before any archive
		// probing.
		if (unitTable.containsKey(sourcePath)) {
			throw new WIOToolException ("This module is already opened. please close the previous module.");
		} else if (subUnitTable.containsKey(sourcePath)) {
			throw new WIOToolException ("This module is already opened. please close the previous module.");
		}

		try {
			// Probes in order EJB, web, application, client, RAR; the first descriptor found
			// decides the type, so an archive holding both ejb-jar.xml and web.xml opens as an
			// EJBModule.
			if(JarManager.existInJar (sourcePath, ejb)) {
				myUnit = new EJBModule(sourcePath, true);
			} else if(JarManager.existInJar(sourcePath, web)) {
				myUnit = new WEBModule(sourcePath, true);
			} else if (JarManager.existInJar (sourcePath, app)) {
				myUnit = new Application(sourcePath, true);
			} else if(JarManager.existInJar (sourcePath, appClient)) {
				myUnit = new ApplicationClientModule(sourcePath, true);
			} else if(JarManager.existInJar(sourcePath, rar)) {
				myUnit = new RARModule(sourcePath, true);
			}
	   } catch (JeusException je) {
			throw je;
	   } catch (Exception e) {
			e.printStackTrace();
			String msg = "Select Deploy Unit (JAR, WAR, EAR, RAR) for deployment";
			throw new WIOToolException (msg);
		}

		if (myUnit == null) {
			String msg = "Select Deploy Unit (JAR, WAR, EAR, RAR) for deployment";
			throw new WIOToolException (msg);
		}

	 	unitTable.put(sourcePath, myUnit);
   
		if(myUnit instanceof Application) {
     		Application app = (Application) myUnit;

   		if (app != null) {
		      Hashtable mapTable = app.getURIMapTable();
		
		      if (mapTable != null) {
		         Enumeration mapEnum = mapTable.elements();
		         
		            while(mapEnum.hasMoreElements()) {
			     		    ModuleInfo mInfo = (ModuleInfo) mapEnum.nextElement();
			         	 // The URI's '/' separators become the platform separator, e.g. root
			         	 // /work/app and URI lib/a.jar give /work/app/lib/a.jar on Unix;
			         	 // closeDeployUnit builds the same string to remove it.
			         	 String spath = app.getRoot() + fs + mInfo.getURI().replace('/', fs.charAt(0));
			    	    	 DeployUnit dUnit = mInfo.getDeployUnit();
	  		    	 
			    	 // Modules whose ModuleInfo carries no DeployUnit are not registered.
			    	 if(dUnit != null) {
			    	    subUnitTable.put(spath, dUnit);
		     		 }
		  	 	 }
			 }
	     }
  	  }
			
    return myUnit;
  }

	public DeployUnit getDeployUnit(String sourcePath)
	{
		DeployUnit myUnit = (DeployUnit) unitTable.get(sourcePath);

   	// A top-level entry wins over a nested one with the same path.
   	if (myUnit == null) {
 		 myUnit = (DeployUnit) subUnitTable.get(sourcePath);
	 }

		return myUnit;
	}

	public void closeDeployUnit(String sourcePath)
  {
  	 DeployUnit tmp = (DeployUnit) unitTable.remove(sourcePath);

	   // Paths not open at top level, including nested-module paths, are ignored.
	   if(tmp == null) {
			 return;
		 }

 	   if(tmp instanceof Application) {
	      Application app = (Application) tmp;

	      if (app != null) {
		  	 Hashtable mapTable = app.getURIMapTable();
			     
			 if (mapTable != null) {
			 	  Enumeration mapEnum = mapTable.elements();
			     
				  while(mapEnum.hasMoreElements()) {
			      	  ModuleInfo mInfo = (ModuleInfo) mapEnum.nextElement();
			      		String spath = app.getRoot() + fs + mInfo.getURI().replace('/', fs.charAt(0));
			     	  
				      // Removal uses the same path construction as openDeployUnit, so the two must
				      // stay in step.
				      subUnitTable.remove(spath);
				  }
			  }
		  }
	  }

		if(tmp != null) {
      // Deployed files are deleted only after both tables are updated.
      tmp.deleteDeployedFiles();
		}
	}

	public void closeAll() {
		Enumeration keyenum = unitTable.keys();
		String path = null;

		while(keyenum.hasMoreElements()) {
			path = (String) keyenum.nextElement();
			closeDeployUnit(path);
		}
	}
	
	/**
	 * Return all opened modules, sorted by source path.
	 */
	public Vector getAllModule() {
	    Vector allList = new Vector();
	    // unitTable stays null until the first constructor runs; the result is then empty.
	    if (unitTable == null)
	        return allList;
	        
	    // Only top-level units are listed; the TreeSet orders their paths by natural String order.
	    TreeSet sortedModules = new TreeSet();
	    for (Enumeration enumeration = unitTable.keys(); enumeration.hasMoreElements();) {
	        sortedModules.add(enumeration.nextElement());
	    }
        
	    for (Iterator itr = sortedModules.iterator(); itr.hasNext();) {
	        String name = (String) itr.next();
	        DeployUnit next = (DeployUnit) unitTable.get(name);
	        
	        allList.add(next);
	    }
	    
	    return allList;
	}

}
