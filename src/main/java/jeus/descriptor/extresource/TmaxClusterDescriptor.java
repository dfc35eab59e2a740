/*
 * Holds the export name, the delegation source name and the cluster binding of a Tmax cluster. The
 * fields are filled through setters. validate checks only the export name before the cluster is
 * bound.
 */
package jeus.descriptor.extresource;

import java.io.Serializable;
import jeus.descriptor.DomainDescriptorException;
import jeus.xml.binding.jeusDD.TmaxClusterType;

/**
 * A cluster of Tmax connections bound in JNDI under its export name.
 */
public class TmaxClusterDescriptor implements ExtResourceDescriptor, Serializable {
	private String exportName;
	/**
	 * The delegation source and the cluster binding are not validated, so either may stay null.
	 */
	private String tmaxDelegationSource;
	private TmaxClusterType tmaxClusterType;

	public TmaxClusterDescriptor() {
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public String getTmaxDelegationSource() {
		return tmaxDelegationSource;
	}

	public void setTmaxDelegationSource(String tmaxDelegationSource) {
		this.tmaxDelegationSource = tmaxDelegationSource;
	}

	public TmaxClusterType getTmaxClusterType() {
		return tmaxClusterType;
	}

	public void setTmaxClusterType(TmaxClusterType tmaxClusterType) {
		this.tmaxClusterType = tmaxClusterType;
	}

	/**
	 * Rejects a missing export name.
	 */
	public void validate() throws DomainDescriptorException {
		// Only null and "" are rejected, so a name made of spaces passes.
		if (exportName == null || exportName.equals("")) {
			throw new DomainDescriptorException("A Tmax cluster has no export name");
		}
	}

}
