/*
 * Keeps two independent static records of engine state: explicit per-engine flags read by
 * getStatus, and per-node lists of running engine names read by isRunning.
 */
package jeus.tool.manager.admindb;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EngineStatusDB implements Serializable {
    static Hashtable mapping = new Hashtable();
    static Hashtable statusPerNode = new Hashtable();

    public static boolean getStatus(String engineName) {
        Boolean val = (Boolean) mapping.get(engineName);
        if (val == null)
            return false;
        else
            return val.booleanValue();
    }

    public static void setStatus(String engineName, boolean status) {
        mapping.put(engineName, new Boolean(status));
    }

    public static void setStatusPerNode(String nodeName, Vector runningList) {
        // Replaces the whole list for that node, so engines absent from the new list stop counting
        // as running there.
        statusPerNode.put(nodeName, runningList);
    }
    
    public static boolean isRunning(String engineName) {
    	for (Enumeration keys = statusPerNode.keys(); keys.hasMoreElements();) {
    		String nodeName = (String) keys.nextElement();
    		Vector engList = (Vector) statusPerNode.get(nodeName);

    		// True as soon as any node's list holds the name; the getStatus flags are not
    		// consulted.
    		if (engList.contains(engineName))
    			return true;
    	}
    	
    	return false;
    }
}
