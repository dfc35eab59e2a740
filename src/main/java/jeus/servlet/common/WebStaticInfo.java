/*
 * Serializable holder pairing a container name with per-group info tables keyed by group name. A
 * repeated group name replaces the earlier entry, and the getter returns the live table.
 */
package jeus.servlet.common;

import java.io.Serializable;
import java.util.Hashtable;

public class WebStaticInfo implements Serializable {
	// Container name
	protected String containerName;

	// Context Group id (name) - context group
	protected Hashtable contextGroupInfos = new Hashtable();

	WebStaticInfo(String name) {
		this.containerName = name;
	}

	public void addContextGroupInfo(String grpName, Hashtable grpInfo) {
		contextGroupInfos.put(grpName, grpInfo);
	}

	public String getContainerName() {
		return containerName;
	}

	public Hashtable getContextGroupInfo() {
		return contextGroupInfos;
	}	
}
