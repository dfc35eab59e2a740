/*
 * Opens a deployment archive chosen in the wizard and extracts the lists the execution page needs.
 * getDeployUnit detects the kind of archive from the standard descriptor it contains and wraps it
 * as an EJB module or an application, rejecting WAR, client and RAR archives with an exception.
 * getSourcePathList and getSourceList then read either the single EJB module or each module listed
 * in the application descriptor.
 */
package jeus.tool.converter.weblogic.ui;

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

public class DeployUnitHandler
{

    /**
     * Read once when the class loads. getDeployUnit refuses to run while it is null.
     */
    static String JEUS_HOME = WIOParameters.JEUS_HOME;
    static String FS = System.getProperty("file.separator");
    static String META_INF = "META-INF";

    /**
     * Descriptors are checked in a fixed order, so an archive holding both ejb-jar.xml and
     * application.xml is treated as an EJB module. If none of the listed descriptors is found,
     * null is returned. Every failure is rethrown as a plain Exception that carries only the
     * message, with a generic hint when the cause has none.
     */
    public static DeployUnit getDeployUnit(String sourcePath) throws Exception
    {
        String msg = "";
        if (sourcePath == null)
        {
            msg = "Source Path must be set";
            throw new Exception(msg);
        }
        if (JEUS_HOME == null)
        {
            msg = "JEUS HOME must be set";
            throw new Exception(msg);
        }

        String workspace =
                JEUS_HOME + FS + "workspace" + FS + "deployment";
        String ejb = META_INF + "/ejb-jar.xml";
        String web = "WEB-INF/web.xml";
        String appClient = META_INF + "/application-client.xml";
        String app = META_INF + "/application.xml";
        String rar = META_INF + "/ra.xml";

        DeployUnit myUnit = null;
        try
        {
            if (JarManager.existInJar(sourcePath, ejb))
            {
                myUnit = new EJBModule(sourcePath);
                myUnit.openPackage();
            } else if (JarManager.existInJar(sourcePath, app))
            {
                myUnit = new Application(sourcePath);
                Application appUnit = (Application) myUnit;
                // An EAR whose descriptor cannot be read is reported to the caller. A module that
                // fails to open is skipped, and the list methods leave it out.
                try
                {
                    appUnit.openPackage();
                } catch (Exception e)
                {
                    if (appUnit.getDescriptor() == null)
                        throw e;
                }
            } else if (JarManager.existInJar(sourcePath, web))
            {
                msg = "WAR Module conversion is not supported yet";
                throw new Exception(msg);
            } else if (JarManager.existInJar(sourcePath, appClient))
            {
                msg = "Application Client Module conversion is not supported yet";
                throw new Exception(msg);
            } else if (JarManager.existInJar(sourcePath, rar))
            {
                msg = "RAR Module conversion is not supported yet";
                throw new Exception(msg);
            }
        } catch (Exception e)
        {
            // The stack trace is printed here because the rethrown exception keeps only the
            // message.
            e.printStackTrace();
            msg = e.getMessage();
            if (msg == null)
                msg = "Select Deploy Unit (JAR,EAR only)";

            throw new Exception(msg);
        }

        return myUnit;
    }

    /**
     * Returns the source of each unit to convert: one entry for an EJB module, or one per
     * application module that has a deploy unit. Returns null for a null or other unit type, or
     * when the application's descriptor or module list is missing.
     */
    public static ArrayList getSourcePathList(DeployUnit unit)
    {
        if (unit instanceof EJBModule)
        {
            EJBModule ejbModule = (EJBModule) unit;
            ArrayList myList = new ArrayList();
            myList.add(ejbModule.getSource());
            return myList;
        } else if (unit instanceof Application)
        {
            Application appModule = (Application) unit;
            ArrayList myList = new ArrayList();

            ApplicationDescriptor desc = (ApplicationDescriptor) appModule.getDescriptor();
            if (desc == null)
                return null;

            Vector moduleList = desc.getModules();
            if (moduleList == null)
                return null;

            DeployUnit dUnit = null;
            ModuleInfo myInfo = null;
            for (Enumeration enumeration = moduleList.elements(); enumeration.hasMoreElements();)
            {
                myInfo = (ModuleInfo) enumeration.nextElement();
                dUnit = myInfo.getDeployUnit();
                // Modules without a deploy unit add nothing, so this list can be shorter than the
                // module list.
                if (dUnit == null)
                    continue;
                myList.add(dUnit.getSource());
            }
            return myList;
        }
        return null;
    }

    /**
     * Works like getSourcePathList but returns names: the EJB module's full source name, or each
     * module's URI as given in the application descriptor. The wizard passes these to the
     * execution page as initial values.
     */
    public static ArrayList getSourceList(DeployUnit unit)
    {
        if (unit instanceof EJBModule)
        {
            EJBModule ejbModule = (EJBModule) unit;
            ArrayList myList = new ArrayList();
            myList.add(ejbModule.getSourceFullName());
            return myList;
        } else if (unit instanceof Application)
        {
            Application appModule = (Application) unit;
            ArrayList myList = new ArrayList();

            ApplicationDescriptor desc = (ApplicationDescriptor) appModule.getDescriptor();
            if (desc == null)
                return null;

            Vector moduleList = desc.getModules();
            if (moduleList == null)
                return null;

            ModuleInfo myInfo = null;
            for (Enumeration enumeration = moduleList.elements(); enumeration.hasMoreElements();)
            {
                myInfo = (ModuleInfo) enumeration.nextElement();
                // Every module URI is added, whether or not that module's deploy unit is set.
                myList.add(myInfo.getURI());
            }
            return myList;
        }
        return null;
    }
}
