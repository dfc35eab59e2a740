/*
 * Holds an export name and a URL string, requires both to be non-empty in validate, and prints as
 * its export name.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import jeus.descriptor.DomainDescriptorException;

/**
 * A URL resource bound in JNDI under its export name.
 */
public class URLDescriptor implements Serializable {
	private String exportName;
	private String URL;

	public URLDescriptor() {
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public void validate() throws DomainDescriptorException {
		// The export name is checked first, so a resource missing both reports the missing name.
		if (exportName == null || exportName.equals(""))
			throw new DomainDescriptorException("A URL resource has no export name");
		if (URL == null || URL.equals(""))
			throw new DomainDescriptorException("The URL resource " + exportName + " has no URL");
	}

	public String toString() {
		// Returns null when no export name was set.
		return exportName;
	}

}
