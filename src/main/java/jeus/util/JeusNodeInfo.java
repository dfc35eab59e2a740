/*
 * Builds, once at class initialization, a static table of connection information read from
 * JEUSMain.xml under the JEUS home config tree, and answers host lookups from it. init clears the
 * table, finds the node's config file, converts it to a descriptor for that node and stores each
 * non-null connection entry under its matching primary key. Any failure is swallowed, so the table
 * stays empty and both lookups fall back to the bare host or node name.
 */
package jeus.util;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;

import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;

public class JeusNodeInfo implements Serializable
{
    private static Hashtable connectionInfos = new Hashtable();

    // load connection information on class initialization
    static {
        init();
    }

    public static void init()
    {
        // Clearing first means a repeated init replaces old entries; an early return or a caught
        // failure then leaves the table empty.
        connectionInfos.clear();

        try
        {
            String jeushome = JeusProperties.JEUS_HOME;
            if(jeushome == null)
                return;
        
            String nodeName = JeusProperties.getLocalInetAddress().getHostName();

            // Only the first label of the host name is kept, e.g. node1.domain becomes node1, and
            // it names the config subdirectory.
            if(nodeName.indexOf('.') != -1)
                nodeName = nodeName.substring(0,nodeName.indexOf('.'));

            String configFile = jeushome + File.separator + "config" + File.separator + nodeName + File.separator + "JEUSMain.xml";
            if(!new File(configFile).exists()) {
                // Fallback: scan the config entries, skipping dtds and security, and take the
                // first directory holding JEUSMain.xml; nodeName ends as that directory's name and
                // is used for the descriptor below.
                String[] lists = new File(jeushome + File.separator + "config").list();
                int i;
                for(i=0; i < lists.length; i++) {
                    nodeName = lists[i].substring(lists[i].lastIndexOf(File.separator) +1);
                    if(nodeName.equals("dtds") || nodeName.equals("security"))
                        continue;
                    configFile = jeushome + File.separator + "config" + File.separator + nodeName + File.separator + "JEUSMain.xml";
                    if(new File(configFile).exists())
                        break;
                }
                if(i == lists.length)    // JeusMain.xml file is not exists.
                    return;
            }

            // load JeusMain.xml
            File JeusMainXML = new File(configFile);

            JeusSystemConfig conf = (JeusSystemConfig)new JeusSystemConfigConverter().load(JeusMainXML);
            JeusMainDescriptor desc = conf.toJeusMainDescriptor(nodeName);

            // connectInfos and primarys are read as parallel lists, matched by index.
            for (int i=0; i < desc.connectInfos.size() ; i++) {
                if ( desc.connectInfos.elementAt(i) != null) {
                    connectionInfos.put(desc.primarys.get(i), desc.connectInfos.get(i));
                }
            }

            Logger.log(10328, 3);
        } catch (Throwable e) {
            // if fail, no connection information
        }
    }

    /**
     *@param nodeName jeus node name
     *@return target jeus virtual host information
     */
    public static String getConnectionInfo(String nodeName)
    {
        String connectionInfo = (String)connectionInfos.get(nodeName);
        if(connectionInfo == null)
            return nodeName;
        return connectionInfo;
    }

    /**
     * if there is connection information, then return virtualhostname,else return  local hostname.
     */
    public static String getVirtualHostName()
            throws Exception
    {
        String nodeName = JeusProperties.getLocalInetAddress().getHostName();

        if(nodeName.indexOf('.') != -1)
            nodeName = nodeName.substring(0,nodeName.indexOf('.'));

	    int port = JeusPort.JeusBase;
        // Keys are looked up as host:port, using the base port.
        String virtualHostName = (String)connectionInfos.get(nodeName + ":" + port);

        if(virtualHostName != null)
            return virtualHostName;
                
        return nodeName;
    }
}
