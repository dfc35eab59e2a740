/*
 * Describes one engine's start command: its type and name, free command options, and the startup
 * and deploy modes. toCommandOption and toEngineOption turn these settings into command-line
 * fragments. toString gives the type_name key that EngineContainerConfig.getEngineCommandConfig
 * compares against.
 */
package jeus.tool.admin.config;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class EngineCommandConfig implements Serializable
{
    public static final String sp = " ";
    public static final String fs = System.getProperty("file.separator");
    public static final String NON_DEBUG_MODE = "non-debug";
    public static final String DEBUG_MODE = "debug";
    public static final String XML_MODE = "xml";
    public static final String SER_MODE = "ser";
    public static final String TYPE_EJB = "ejb";
    public static final String TYPE_SERVLET = "servlet";
    public static final String TYPE_JMS = "jms";
    public static final String TYPE_WS = "ws";
    public static final String DEBUG_OPT = "-debug";
    public static final String XML_OPT = "-xml";
    public static final String XML_DEPLOY_OPT = "-xmlDeploy";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Defaults to ejb, so toEngineOption can add the deploy flag even if setType is never called.
     */
    private String type = TYPE_EJB;
    private String name = null;
    private Vector commandOptions = null;
    private String startupMode = null;
    private String deployMode = null;

    public void setType(String type)
    {
        this.type = type;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setCommandOptions(Vector commandOptions)
    {
        this.commandOptions = commandOptions;
    }

    public void setStartupMode(String startupMode)
    {
        this.startupMode = startupMode;
    }

    public void setDeployMode(String deployMode)
    {
        this.deployMode = deployMode;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public Vector getCommandOptions()
    {
        return commandOptions;
    }

    public String getStartupMode()
    {
        return startupMode;
    }

    public String getDeployMode()
    {
        return deployMode;
    }

    /**
     * Each option is followed by one space, so ["-Xmx512m", "-Dx=1"] gives "-Xmx512m -Dx=1 " with
     * a trailing space; a null list gives "", and every element must be a String.
     */
    public String toCommandOption()
    {
        if (commandOptions == null)
            return "";

        StringBuffer buffer = new StringBuffer("");
        Enumeration e = commandOptions.elements();

        while (e.hasMoreElements()) {
            buffer.append(((String)e.nextElement()) + sp);
        }

        return buffer.toString();
    }

    /**
     * Mode checks are exact and case-sensitive. With both modes "xml" and type ejb the result is
     * "-xml -xmlDeploy", and with only the deploy mode set it is "-xmlDeploy". Non-ejb types never
     * get the deploy flag.
     */
    public String toEngineOption()
    {
        StringBuffer buffer = new StringBuffer("");
        String startupMode = getStartupMode();

        if (startupMode != null && startupMode.equals(XML_MODE)) {
            buffer.append(XML_OPT + sp);
        }
        
        String deployMode = getDeployMode();

        if (deployMode != null && deployMode.equals(XML_MODE) 
            && type.equals(TYPE_EJB))
        {
            buffer.append(XML_DEPLOY_OPT);
        }

        return buffer.toString();
    }

    /**
     * Must stay in step with the key built in EngineContainerConfig.getEngineCommandConfig, which
     * looks engines up by this same type_name form.
     */
    public String toString()
    {
        return (type + "_" + name);
    }
}
