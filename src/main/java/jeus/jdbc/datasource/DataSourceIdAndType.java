package jeus.jdbc.datasource;

import java.io.Serializable;

/**
 * The id of a configured data source and what kind of object a lookup of it gives.
 */
public class DataSourceIdAndType implements Serializable {
	public enum Type {
		/** The vendor's plain data source, unpooled. */
		DATA_SOURCE,
		/** A pool of the vendor's pooled connections. */
		CONNECTION_POOL_DATA_SOURCE,
		/** A pool of the vendor's XA connections. */
		XA_DATA_SOURCE,
		/** A failover group of other data sources. */
		CLUSTER_DATA_SOURCE
	}

	private final String dataSourceId;
	private final Type type;

	public DataSourceIdAndType(String dataSourceId, Type type) {
		this.dataSourceId = dataSourceId;
		this.type = type;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public Type getType() {
		return type;
	}

	public String toString() {
		return dataSourceId + "(" + type + ")";
	}
}
