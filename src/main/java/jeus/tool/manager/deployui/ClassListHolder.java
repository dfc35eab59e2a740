/*
 * A static registry, keyed by a string id, that lets separate panes share file-map descriptors,
 * method lists, EJB modules and the EJBModManager built for each module. Because all four tables
 * are static, every instance and every caller in the JVM sees the same entries, and static fields
 * are not written out when an instance is serialized. A getter returns null for an id that was
 * never set.
 */
package jeus.tool.manager.deployui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import jeus.tool.deployment.EJBModule;
import jeus.tool.manager.common.FileDirMapDescriptor;

/**
 * Holder class for holding information between different panes, for
 * example, between filedir view pane and deployment descriptor view pane
 * 
 */
public class ClassListHolder implements Serializable {

	/**
	 * Hashtable rejects null keys and values with a NullPointerException, so each setter needs a
	 * non-null id and value.
	 */
	private static Hashtable fdmTable = new Hashtable();
	private static Hashtable methodTable = new Hashtable();
	private static Hashtable ejbJarTable = new Hashtable();
	private static Hashtable ejbModManagerTable = new Hashtable();

	public static FileDirMapDescriptor getFileDescriptor(String id) {
		return (FileDirMapDescriptor) fdmTable.get(id);
	}

	public static void setFileDescriptor(String id, FileDirMapDescriptor val) {
		fdmTable.put(id, val);
	}

	public static void setAllMethods(String id, ArrayList val) {
		methodTable.put(id, val);
	}

	public static ArrayList getAllMethods(String id) {
		return (ArrayList) methodTable.get(id);
	}

	/**
	 * Stores the module and builds a fresh EJBModManager around it, so calling this again with the
	 * same id replaces both entries together.
	 */
	public static void setEJBModule(String id, EJBModule val) {
		ejbJarTable.put(id, val);
		ejbModManagerTable.put(id, new EJBModManager(val, null, null));
	}

	public static EJBModule getEJBModule(String id) {
		return (EJBModule) ejbJarTable.get(id);
	}

	public static EJBModManager getEJBModManager(String id) {
		return (EJBModManager) ejbModManagerTable.get(id);
	}
}
