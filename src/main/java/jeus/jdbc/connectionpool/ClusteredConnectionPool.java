package jeus.jdbc.connectionpool;

import java.util.Hashtable;

import javax.naming.NamingException;

import jeus.jdbc.datasource.ClusterDSBindInfo;
import jeus.jdbc.info.ClusterDSInfo;

/**
 * The cluster data source configured by id (ClusterDSInfo): the same failover between the member
 * data sources, looked up by their JNDI names.
 */
public class ClusteredConnectionPool extends ClusterConnectionPool {
	private final String dataSourceId;

	public ClusteredConnectionPool(ClusterDSInfo info, Hashtable env) throws ConnectionPoolException {
		super(toBindInfo(info));
		this.dataSourceId = info.getDataSourceId();
		try {
			initialize(getReference(), env == null ? new Hashtable() : env);
		} catch (NamingException e) {
			throw new ConnectionPoolException("cannot create the cluster data source " + dataSourceId, e);
		}
	}

	private static ClusterDSBindInfo toBindInfo(ClusterDSInfo info) {
		ClusterDSBindInfo bind = new ClusterDSBindInfo();
		bind.setExportName(info.getDataSourceId());
		bind.setDataSourceList(info.getDataSourceList());
		return bind;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}
}
