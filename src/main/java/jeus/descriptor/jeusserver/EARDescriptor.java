/*
 * Describes one enterprise application for deployment: its name, lists of EJB and web module
 * paths, a base path, and two tables keyed by WAR name that hold a context group name and a
 * context name. The base path starts from the system property jeus.earhome and is null if that
 * property is not set. getIntance() makes a new descriptor that shares this one's WAR tables and
 * copies its name and path. Its module lists start empty and its two flags start false.
 */
package jeus.descriptor.jeusserver;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class EARDescriptor implements Serializable {

	private String applicationName = new String("");
	private Vector ejbModList = new Vector();
	private Vector webModList = new Vector();
	/**
	 * Read when the object is built. If the property is missing this is null, and isDirectory()
	 * then fails on new File(null) unless setPath is called first.
	 */
	private String path = System.getProperty("jeus.earhome");
	/**
	 * Maps a WAR name to its context group name. A later addContextGroupName with the same WAR
	 * name replaces the earlier value.
	 */
	private Hashtable warList = new Hashtable();
	private Hashtable warContextList = new Hashtable();
	private boolean isFastDeploy = false;
	private boolean isNodeDeploy = false;

	public EARDescriptor(String name) {
		applicationName = name;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void addEJBModURL(String fullPath) {
		ejbModList.add(fullPath);
	}

	public Iterator getEJBModuleURL() {
		return ejbModList.iterator();
	}

	public void addWEBModuleURL(String fullPath) {
		webModList.add(fullPath);
	}

	public Iterator getWEBModuleURL() {
		return webModList.iterator();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isDirectory() {

		File f = new File(path);
		return f.isDirectory();

	}

	public void addContextGroupName(
		String warName,
		String contextGroupName) {
		warList.put(warName, contextGroupName);
	}

	public String getContextGroupName(String warName) {
		return (String) warList.get(warName);
	}

	public void addContextName(String warName, String contextName) {
		warContextList.put(warName, contextName);
	}

	public String getContextName(String warName) {
		return (String) warContextList.get(warName);
	}

	public void setFastDeploy(boolean b) {
		isFastDeploy = b;
	}

	public boolean isFastDeploy() {
		return isFastDeploy;
	}

	/**
	 * The two Hashtables are assigned, not copied, so a context added through either descriptor is
	 * seen by both. Module lists and the fast or node deploy flags are not carried over.
	 */
	public EARDescriptor getIntance() {
		EARDescriptor desc = new EARDescriptor(applicationName);
		desc.warList = warList;
		desc.warContextList = warContextList;
		desc.path = path;

		return desc;
	}

	public void setNodeDeploy(boolean b) {
		isNodeDeploy = b;
	}

	public boolean isNodeDeploy() {
		return isNodeDeploy;
	}
}
