package jeus.management.j2ee.webt;

import jeus.management.j2ee.servlet.WebtConnectionGroupMoMBean;
import jeus.util.JeusException;
import tmax.webt.io.WebtConnectionPoolInfo;

/**
 * A shared WebT connection group exported as a data source: the control of its pool.
 */
public interface WebtSharedResourceMBean extends WebtConnectionGroupMoMBean {
	String getexportName();

	/** Moves the connections back to the primary server. */
	void webtFailback() throws JeusException;

	/** Closes the idle connections of the pool. */
	boolean webtShrink() throws JeusException;

	WebtConnectionPoolInfo getWebtConnectionPooInfo();

	/** The same operations for the pool exported under the given name. */
	void webtFailback(String exportName) throws JeusException;

	boolean webtShrink(String exportName) throws JeusException;

	WebtConnectionPoolInfo getWebtConnectionPooInfo(String exportName);
}
