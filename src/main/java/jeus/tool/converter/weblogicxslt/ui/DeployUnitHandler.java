package jeus.tool.converter.weblogicxslt.ui;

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

/*
 * This class have responsibilty to set source DeployUnit 
 * 
 * To use this class, we can get following values -> DeployUnit
 *                                                -> Source Full name list
 */
public class DeployUnitHandler {

    static String JEUS_HOME = WIOParameters.JEUS_HOME;
    static String FS = System.getProperty("file.separator");

    static String META_INF = "META-INF";

    /** 
     * set source deploy unit
     * need valid sourcepath, jeus home
     */
    public static DeployUnit getDeployUnit(String sourcePath) throws Exception {
        String msg = "";

        if (sourcePath == null) {
            msg = "Source Path must be set";
            throw new Exception(msg);
        }
        if (JEUS_HOME == null) {
            msg = "JEUS HOME must be set";
            throw new Exception(msg);
        }

        String deploymentDir = JEUS_HOME + FS + "workspace" + FS + "deployment";
        // Entry names inside the archive always use '/', whatever the platform file separator is.
        String ejb = META_INF + "/" + "ejb-jar.xml";
        String web = "WEB-INF" + "/" + "web.xml";
        String appClient = META_INF + "/" + "application-client.xml";
        String app = META_INF + "/" + "application.xml";
        String rar = META_INF + "/" + "ra.xml";


        DeployUnit myUnit = null;

        // The order of these checks matters: a package holding both ejb-jar.xml and
        // application.xml is treated as an EJB module.
        try {
            // check ejb module ( ejb packaging )
            if (JarManager.existInJar(sourcePath, ejb)) {
                myUnit = new EJBModule(sourcePath);
                myUnit.openPackage();
            }


            // check application module ( ear packaging )
            else if (JarManager.existInJar(sourcePath, app)) {
                myUnit = new Application(sourcePath);
                Application appUnit = (Application) myUnit;
                // An EAR whose descriptor cannot be read is reported to the caller. A module that
                // fails to open is skipped, and the list methods leave it out.
                try {
                    appUnit.openPackage();
                } catch (Exception ex) {
                    if (appUnit.getDescriptor() == null)
                        throw ex;
                }
            }


            // web ( not supported )
            else if (JarManager.existInJar(sourcePath, web)) {
                msg = "WAR Module conversion is not supported yet";
                throw new Exception(msg);
            }

            // app client ( not supported )
            else if (JarManager.existInJar(sourcePath, appClient)) {
                msg = "Application Client Module conversion is not supported yet";
                throw new Exception(msg);
            }


            // resource ( not supported )
            else if (JarManager.existInJar(sourcePath, rar)) {
                msg = "RAR Module conversion is not supported yet";
                throw new Exception(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = e.getMessage();
            if (msg == null) {
                msg = "Select Deploy Unit (JAR,EAR only)";
            }
            throw new Exception(msg);
        }

        return myUnit;
    }


    /** 
     * Get source path list, when need sourec list.
     * Need valid DeployUnit.
     */
    public static ArrayList getSourcePathList(DeployUnit unit) {

        if (unit instanceof EJBModule) {
            EJBModule ejbModule = (EJBModule) unit;
            ArrayList myList = new ArrayList();
            myList.add(ejbModule.getSource());
            return myList;
        } else if (unit instanceof Application) {
            Application appModule = (Application) unit;
            ArrayList myList = new ArrayList();

            ApplicationDescriptor desc = (ApplicationDescriptor) appModule.getDescriptor();
            if (desc == null) {
                return null;
            }
            Vector moduleList = desc.getModules();
            if (moduleList == null) {
                return null;
            }
            Enumeration enumeration = moduleList.elements();
            while (enumeration.hasMoreElements()) {
                ModuleInfo myInfo = (ModuleInfo) enumeration.nextElement();

                DeployUnit dUnit = myInfo.getDeployUnit();
                if (dUnit == null) {
                    continue;
                }

                myList.add(dUnit.getSource());
            }

            return myList;
        } else {
            return null;
        }

    }


    /** 
     * Get source list, when need applicaton source list:
     * the EJB module's full source name, or the module URIs of an application.
     */
    public static ArrayList getSourceList(DeployUnit unit) {

        if (unit instanceof EJBModule) {
            EJBModule ejbModule = (EJBModule) unit;
            ArrayList myList = new ArrayList();
            myList.add(ejbModule.getSourceFullName());
            return myList;
        } else if (unit instanceof Application) {
            Application appModule = (Application) unit;
            ArrayList myList = new ArrayList();

            ApplicationDescriptor desc = (ApplicationDescriptor) appModule.getDescriptor();
            if (desc == null) {
                return null;
            }
            Vector moduleList = desc.getModules();
            if (moduleList == null) {
                return null;
            }
            Enumeration enumeration = moduleList.elements();
            while (enumeration.hasMoreElements()) {
                ModuleInfo myInfo = (ModuleInfo) enumeration.nextElement();
                myList.add(myInfo.getURI());
            }

            return myList;
        } else {
            return null;
        }

    }


}
