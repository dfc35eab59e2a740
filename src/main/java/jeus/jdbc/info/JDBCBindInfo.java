package jeus.jdbc.info;

import java.io.Serializable;

import jeus.jdbc.datasource.DataSourceIdAndType;

/**
 * What the naming reference of a data source carries: the JNDI name it is bound under and the
 * configured data source it stands for.
 */
public class JDBCBindInfo implements Serializable {
	private final String jndiExportName;
	private final DataSourceIdAndType dsIdAndType;

	public JDBCBindInfo(String jndiExportName, DataSourceIdAndType dsIdAndType) {
		this.jndiExportName = jndiExportName;
		this.dsIdAndType = dsIdAndType;
	}

	public String getJndiExportName() {
		return jndiExportName;
	}

	public DataSourceIdAndType getDSIdAndType() {
		return dsIdAndType;
	}
}
