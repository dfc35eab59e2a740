/*
 * Loads serialized ConfigContainer templates from classpath resources into a static table keyed by
 * integer type, and hands out copies on request. The first constructor call fills the table by
 * walking the parallel name and type arrays, and later instances share that same table.
 */
package jeus.tool.manager.admindb;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;

import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.manager.WIOParameters;

public class ConfigContainerDB implements Serializable {

    private static final String RESOURCE_DIR = "/jeus/tool/manager/admindb/resource/";

    /**
     * Set before loading starts, so a load that fails partway is not retried by later
     * constructors.
     */
    static boolean instance_flag = false;
    static Hashtable mapping = new Hashtable();

    /**
     * Parallel to typeList: entry i names the resource whose container is stored under
     * typeList[i], e.g. index 1 "ejb-main-xml" is stored under key 2.
     */
    String[] confList = { 
            "jeus-system-xml", "ejb-main-xml", "web-main-xml", "jms-main-xml",
            "jps-xml", "file-realm-xml", "file-realm-xml", 
            "jnlp-resource-xml", "ejb-jar-xml", "web-jar-xml",
            "app-client-jar-xml", "application-jar-xml", "connector-jar-xml", 
            "jeus-ejb-dd-deploy-xml", "jeus-ejb-dd-xml", "jeus-client-dd-deploy-xml",
            "jeus-client-dd-xml", "jeus-web-dd-xml", "jeus-web-dd-deploy-xml",
            "database-xml", "jnlp-xml"
    };
    int[] typeList = {1, 2, 4, 3, 1203, 7, 100, 601, 1100, 
            1101, 1102, 1103, 1105, 1107, 1000, 1108, 1001, 1002, 1109, 12, 602};

    public ConfigContainerDB() {
        if (!instance_flag) {
            instance_flag = true;
            loadAllInformation();
        }
    }

    public ConfigContainer getConfigContainer(int type) {
        ConfigContainer myConfigContainer = (ConfigContainer) mapping.get(new Integer(type));
        // Returns cloneMe() of the cached template so callers can edit it without altering the
        // shared entry; type must be one whose resource was loaded.
        return myConfigContainer.cloneMe();
    }

    public void loadAllInformation(){
       for(int i=0;i<confList.length;i++) {
           try {
               // A missing resource is skipped silently; a read or cast failure is printed and the
               // loop moves on to the next entry.
               URL schemaURL = ConfigContainerDB.class.getResource(getResourceName(i));
               if (schemaURL != null) {
                   InputStream in = schemaURL.openStream();
                   ObjectInputStream ois = new ObjectInputStream(in);
                   ConfigContainer myConfig = (ConfigContainer) ois.readObject();
                   in.close();
                   mapping.put(new Integer(typeList[i]), myConfig);
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
    }

    private String getResourceName(int i) {
        // e.g. index 0 gives RESOURCE_DIR + "jeus-system-xml-" + WIOParameters.LANGUAGE + ".conf".
        return RESOURCE_DIR + confList[i] + "-" + WIOParameters.LANGUAGE + ".conf";
    }
}
