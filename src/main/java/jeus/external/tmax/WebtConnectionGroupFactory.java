package jeus.external.tmax;

import tmax.webt.WebtConnectionGroup;

/**
 * Sets up the connection group of a WebT data source in the JVM that first looks it up.
 */
public interface WebtConnectionGroupFactory {
	WebtConnectionGroup setupConnectionGroup() throws Exception;
}
