/*
 * Holds the factory class name for clustered Webt data sources.
 */
package jeus.external.tmax;

public class WebtDataSourceInfo {
	public static String CLUSTER_FACTORY_CLASSNAME = 
		"jeus.external.tmax.ClusterWebtDataSourceFactory"; 
}
