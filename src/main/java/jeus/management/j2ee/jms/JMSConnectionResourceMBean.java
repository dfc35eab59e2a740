package jeus.management.j2ee.jms;

import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StatisticsProvider;

public interface JMSConnectionResourceMBean
	extends J2EEResourceMBean, StatisticsProvider {


	/**
	 * Object names of the session resources currently registered under this connection.
	 */
	public String[] getJMSSessionResourceNames();

	/** 
	 * returns true if current connection is transactional.
	 */
	public boolean isTransactional();	
}
