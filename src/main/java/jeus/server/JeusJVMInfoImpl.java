/*
 * Holds one snapshot of a server's JVM and installation details in final fields that are set once
 * by the constructor and never changed, and renders them as one comma-separated line through
 * toString. The argument list and the property map are copied on construction, so later changes
 * the caller makes to its own list or map do not reach this object. The patches map and the
 * strings are stored as passed.
 */
package jeus.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The JVM information of a server, as SystemInfoProvider gathers it.
 */
public class JeusJVMInfoImpl implements JeusJVMInfo {
	/**
	 * The serial version is fixed because the interface is Serializable; changing the fields
	 * without changing this number can break reading of objects written by the other form.
	 */
	private static final long serialVersionUID = 1L;

	private final String serverName;
	private final String version;
	/**
	 * Sorted by key, so toString prints the patch keys in ascending order; the inner maps are
	 * never read in this class.
	 */
	private final TreeMap<String, HashMap<String, ArrayList<String>>> patches;
	private final String licenseInfo;
	private final String licenseDue;
	private final String osName;
	private final String osVersion;
	private final String javaVendor;
	private final String javaSpecVersion;
	private final String javaVersion;
	private final String vmVersion;
	private final String classPath;
	private final List<String> bootingArgs;
	private final Map<String, String> systemProperties;
	/**
	 * Printed with an "s" suffix, so it is taken to be in seconds.
	 */
	private final long uptime;
	/**
	 * Passed to java.util.Date, so it is taken to be milliseconds since the epoch.
	 */
	private final long startTime;

	public JeusJVMInfoImpl(String serverName, String version, TreeMap<String, HashMap<String, ArrayList<String>>> patches,
			String licenseInfo, String licenseDue, String osName, String osVersion, String javaVendor,
			String javaSpecVersion, String javaVersion, String vmVersion, String classPath, List<String> bootingArgs,
			Map<String, String> systemProperties, long uptime, long startTime) {
		this.serverName = serverName;
		this.version = version;
		this.patches = patches;
		this.licenseInfo = licenseInfo;
		this.licenseDue = licenseDue;
		this.osName = osName;
		this.osVersion = osVersion;
		this.javaVendor = javaVendor;
		this.javaSpecVersion = javaSpecVersion;
		this.javaVersion = javaVersion;
		this.vmVersion = vmVersion;
		this.classPath = classPath;
		// Both copies throw NullPointerException on a null list or map, so neither argument may be
		// null.
		this.bootingArgs = new ArrayList<String>(bootingArgs);
		this.systemProperties = new HashMap<String, String>(systemProperties);
		this.uptime = uptime;
		this.startTime = startTime;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("server=").append(serverName).append(", version=").append(version);
		sb.append(", patches=").append(patches.keySet());
		sb.append(", license=").append(licenseInfo).append(" [").append(licenseDue).append("]");
		sb.append(", os=").append(osName).append(' ').append(osVersion);
		sb.append(", java=").append(javaVendor).append(' ').append(javaVersion).append(" (spec ")
				.append(javaSpecVersion).append(", vm ").append(vmVersion).append(')');
		// The start time prints through Date.toString, in the JVM's default time zone.
		sb.append(", uptime=").append(uptime).append("s, started=").append(new java.util.Date(startTime));
		sb.append(", arguments=").append(bootingArgs);
		sb.append(", classpath=").append(classPath);
		// Only the number of properties is printed, not their values.
		sb.append(", properties=").append(systemProperties.size());
		return sb.toString();
	}
}
