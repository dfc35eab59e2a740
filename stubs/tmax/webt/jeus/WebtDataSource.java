// Stand-in for the Tmax WebT client library's tmax.webt.jeus.WebtDataSource (no registry serves it): what an
// application looks up to get connections to a Tmax server.
package tmax.webt.jeus;

import jeus.external.tmax.ClusterWebtDataSource;

import tmax.webt.WebtConnection;

public interface WebtDataSource {
	WebtConnection getConnection();

	/** The cluster is told of failed and recovered connections of this data source. */
	void addNotifyErrorListener(ClusterWebtDataSource cluster);
}
