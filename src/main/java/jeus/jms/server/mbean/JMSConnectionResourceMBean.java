package jeus.jms.server.mbean;

import java.util.List;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StatisticsProvider;

/**
 * Management view of a connection. The name lists hold child ObjectNames.
 */
public interface JMSConnectionResourceMBean extends J2EEResourceMBean, StatisticsProvider {
	// return name of the connection
	public String getName();
	// return names of the sessions associated with the connection
	public List getJMSSessionResourceNames();
	// return names of the connection consumer associated with the connection
	public List getJMSConnectionConsumerResourceNames();
	// return transacted
	public boolean isTransactional();
	// return number of sessions associated with the connection
	public CountStatistic getSessionCount();
	// return number of connection consumers associated with the connection
	public CountStatistic getConnectionConsumerCount();
	public String getDigest();
}
