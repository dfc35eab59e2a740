/*
 * Holds a mail session's export name and its properties table, and validate rejects a descriptor
 * whose export name is missing or whose properties are empty.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Hashtable;

import jeus.descriptor.DomainDescriptorException;
import jeus.util.message.JeusMessage_Server;

public class MailSessionDescriptor implements Serializable {
    private static final long serialVersionUID = -7451406159597824494L;
    
	private String exportName;
	public Hashtable properties;

	public MailSessionDescriptor() {
		properties = new Hashtable();
	}

	/**
	 * The checks run in order, so a blank name is reported before empty properties; properties is
	 * public and the constructor creates it empty.
	 */
	public void validate() throws DomainDescriptorException {
		if (exportName == null || exportName.equals("")) {
			throw new DomainDescriptorException(JeusMessage_Server._333);
		}
		if (properties.isEmpty()) {
			throw new DomainDescriptorException(JeusMessage_Server._334);
		}
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public String toString() {
		return exportName;
	}

}
