/*
 * A plain holder filled through setters. The member list starts empty, but its setter replaces it
 * with whatever is passed, null included, so validate is the step that catches a cluster without
 * members.
 */
package jeus.jdbc.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.DomainDescriptorException;
import jeus.util.message.JeusMessage_JDBC;

/**
 * A configured cluster data source: the data sources it fails over between, in order.
 */
public class ClusterDSInfo implements Serializable {
	private String dataSourceId;
	private String jndiExportName;
	private List<String> dataSourceList = new ArrayList<String>();

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public String getJndiExportName() {
		return jndiExportName;
	}

	public void setJndiExportName(String jndiExportName) {
		this.jndiExportName = jndiExportName;
	}

	public List<String> getDataSourceList() {
		return dataSourceList;
	}

	public void setDataSourceList(List<String> dataSourceList) {
		this.dataSourceList = dataSourceList;
	}

	/**
	 * Rejects both a null and an empty member list. The ids themselves are not checked for blanks
	 * or duplicates.
	 */
	public void validate() throws DomainDescriptorException {
		if (dataSourceList == null || dataSourceList.isEmpty())
			throw new DomainDescriptorException(JeusMessage_JDBC._330);
	}
}
