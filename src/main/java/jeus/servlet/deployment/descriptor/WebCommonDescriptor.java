/*
 * Collects the shared web.xml settings as they are read. The three tables and the welcome list are
 * created only on the first add, so their getters return null until something was added, while the
 * lookup methods answer null in that case. The security and reference arrays are stored and
 * returned as given. printDescriptor writes the session timeout, the tables, the welcome files and
 * the security constraints, and skips the other parts.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.tool.EJBReference;
import jeus.descriptor.tool.EnvironEntry;
import jeus.descriptor.tool.LoginConfig;
import jeus.descriptor.tool.ResourceEnvironReference;
import jeus.descriptor.tool.ResourceReference;
import jeus.descriptor.tool.SecurityConstraint;
import jeus.descriptor.tool.SecurityRole;

/**
 * The parts of web.xml that a web application shares with the container defaults: session
 * timeout, mime mappings, welcome files, error pages, tag libraries, security and the JNDI
 * environment references.
 */
public class WebCommonDescriptor implements Serializable {
	/**
	 * Returned by getSessionTimeout while no timeout was set, so that a container default stays.
	 */
	public static final int NO_SESSION_TIMEOUT = Integer.MIN_VALUE;

	/**
	 * Stays at NO_SESSION_TIMEOUT until setSessionTimeout parses a number; setting "-2147483648"
	 * gives the same value and reads as not set.
	 */
	private int sessionTimeout = NO_SESSION_TIMEOUT;
	private Hashtable mimeMappings;
	private Vector welcomeFiles;
	private Hashtable errorPages;
	private Hashtable tagLibs;

	private SecurityConstraint[] securityConstraints;
	private LoginConfig loginConfig;
	private SecurityRole[] securityRoles;
	private EnvironEntry[] environEntries;
	private EJBReference[] ejbRefs;
	private EJBReference[] ejbLocalRefs;
	private ResourceReference[] resourceRefs;
	private ResourceEnvironReference[] resourceEnvRefs;

	public WebCommonDescriptor() {
	}

	/**
	 * The value is in minutes. Null or a value that is not a number keeps the current one.
	 */
	public void setSessionTimeout(String timeout) {
		if (timeout == null)
			return;
		try {
			// Any integer parses, including 0 and negatives; " 30 " stores 30, while "30m" leaves
			// the field as it was.
			sessionTimeout = Integer.parseInt(timeout.trim());
		} catch (NumberFormatException e) {
		}
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setMimeMappings(String extension, String mimeType) {
		// Both are checked because Hashtable refuses null keys and values; a second mapping for
		// the same extension replaces the first.
		if (extension == null || mimeType == null)
			return;
		if (mimeMappings == null)
			mimeMappings = new Hashtable();
		mimeMappings.put(extension, mimeType);
	}

	public Hashtable getMimeMappings() {
		return mimeMappings;
	}

	public String getMimeMapping(String extension) {
		// The null check matters because Hashtable.get(null) throws NullPointerException.
		if (mimeMappings == null || extension == null)
			return null;
		return (String) mimeMappings.get(extension);
	}

	public void setWelcomeFileList(String[] files) {
		// Replaces any earlier list, and leaves an empty list rather than null when files is null.
		welcomeFiles = new Vector();
		if (files != null) {
			for (int i = 0; i < files.length; i++)
				welcomeFiles.addElement(files[i]);
		}
	}

	public void addWelcomeFileList(String file) {
		if (file == null)
			return;
		if (welcomeFiles == null)
			welcomeFiles = new Vector();
		// Duplicates are kept, unlike in the keyed tables.
		welcomeFiles.addElement(file);
	}

	public Vector getWelcomeFileList() {
		return welcomeFiles;
	}

	/**
	 * The key is an error code ("404") or an exception class name.
	 */
	public void addErrorPage(String key, String location) {
		if (key == null || location == null)
			return;
		if (errorPages == null)
			errorPages = new Hashtable();
		// A later page for the same key replaces the earlier one.
		errorPages.put(key, location);
	}

	public Hashtable getErrorPages() {
		return errorPages;
	}

	public String getErrorPage(String key) {
		if (errorPages == null || key == null)
			return null;
		return (String) errorPages.get(key);
	}

	public void addTaglib(String uri, String location) {
		if (uri == null || location == null)
			return;
		if (tagLibs == null)
			tagLibs = new Hashtable();
		// Same replace-on-duplicate rule as the other tables, keyed by taglib URI.
		tagLibs.put(uri, location);
	}

	public Hashtable getTagLibs() {
		return tagLibs;
	}

	public String getTagLib(String uri) {
		if (tagLibs == null || uri == null)
			return null;
		return (String) tagLibs.get(uri);
	}

	public void setSecurityConstraints(SecurityConstraint[] constraints) {
		// The array is kept by reference, not copied, as in the other array setters.
		securityConstraints = constraints;
	}

	public SecurityConstraint[] getSecurityConstraints() {
		return securityConstraints;
	}

	public void setLoginConfig(LoginConfig config) {
		loginConfig = config;
	}

	public LoginConfig getLoginConfig() {
		return loginConfig;
	}

	public void setSecurityRoles(SecurityRole[] roles) {
		securityRoles = roles;
	}

	public SecurityRole[] getSecurityRoles() {
		return securityRoles;
	}

	public void setEnvironEntries(EnvironEntry[] entries) {
		environEntries = entries;
	}

	public EnvironEntry[] getEnvironEntries() {
		return environEntries;
	}

	public void setEJBRefs(EJBReference[] refs) {
		ejbRefs = refs;
	}

	public EJBReference[] getEJBRefs() {
		return ejbRefs;
	}

	public void setEJBLocalRefs(EJBReference[] refs) {
		ejbLocalRefs = refs;
	}

	public EJBReference[] getEJBLocalRefs() {
		return ejbLocalRefs;
	}

	public void setResourceRefs(ResourceReference[] refs) {
		resourceRefs = refs;
	}

	public ResourceReference[] getResourceRefs() {
		return resourceRefs;
	}

	public void setResourceEnvRefs(ResourceEnvironReference[] refs) {
		resourceEnvRefs = refs;
	}

	public ResourceEnvironReference[] getResourceEnvRefs() {
		return resourceEnvRefs;
	}

	public void printDescriptor(PrintWriter out) {
		// Skipped while the sentinel is set, so an unset timeout prints nothing.
		if (sessionTimeout != NO_SESSION_TIMEOUT)
			out.println("++ session timeout : " + sessionTimeout);
		printTable(out, "++ mime mappings ++", mimeMappings);
		if (welcomeFiles != null) {
			out.println("++ welcome files ++");
			for (Enumeration e = welcomeFiles.elements(); e.hasMoreElements();)
				out.println("  - " + e.nextElement());
		}
		printTable(out, "++ error pages ++", errorPages);
		printTable(out, "++ tag libraries ++", tagLibs);
		if (securityConstraints != null) {
			out.println("++ security constraints ++");
			for (int i = 0; i < securityConstraints.length; i++)
				out.println("  - " + securityConstraints[i]);
		}
	}

	/**
	 * A null table prints nothing; an empty one prints just its title, and entries come in
	 * Hashtable enumeration order, not insertion order.
	 */
	private static void printTable(PrintWriter out, String title, Hashtable table) {
		if (table == null)
			return;
		out.println(title);
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			out.println("  - " + key + " = " + table.get(key));
		}
	}
}
