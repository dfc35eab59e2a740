/*
 * Records an up/down flag per engine container name in one static table shared by the whole
 * process; a name never set reads as false, and setStatus overwrites any earlier value.
 */
package jeus.tool.manager.admindb;

import java.io.Serializable;
import java.util.Hashtable;

public class EngineContainerStatusDB implements Serializable {
    static Hashtable mapping = new Hashtable();

    public static boolean getStatus(String engineContainerName) {
        Boolean val = (Boolean) mapping.get(engineContainerName);
        if (val == null)
            return false;
        else
            return val.booleanValue();
    }

    public static void setStatus(String engineContainerName, boolean status) {
        mapping.put(engineContainerName, new Boolean(status));
    }
}
