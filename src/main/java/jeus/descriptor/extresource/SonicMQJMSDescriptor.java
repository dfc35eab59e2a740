/*
 * Holds the settings for one JMS resource, mostly as strings, and checks them in validate() before
 * they are used. validate() needs a non-empty export name and a resource type from 1 to 8. It also
 * needs a queue name when the type is Q and a topic name when the type is T. Each optional numeric
 * or boolean setting may stay empty, but once set it must parse. getBrokerURL() builds an address
 * from the protocol, host and port fields, and toString() returns only the export name.
 */
package jeus.descriptor.extresource;

import jeus.util.JeusException;

public class SonicMQJMSDescriptor extends JMSSourceDescriptor {
	
	/**
	 * These literals start with 0, so Java reads them as octal, but a single digit below 8 has the
	 * same value either way, so the constants are 1 through 7.
	 */
	public static final int QCF = 01;
	public static final int TCF = 02;
	public static final int Q = 03;
	public static final int T = 04;
	public static final int XAQCF = 05;
	public static final int XATCF = 06;
	public static final int LOCALXAQCF = 07;
	public static final int LOCALXATCF = 8;

	// Mandatory properties
	private String exportName = new String(""); 
	/**
	 * Starts at 0, which is below QCF, so validate() fails with 13051 until setResourceType is
	 * given a value from 1 to 8.
	 */
	private int resourceType = 0;

	// Necessary properties
	private String brokerhostname = "localhost";
	private String brokerport = "2506";

	private String brokerprotocol = "tcp";
	private String clientId = new String("");
	private String connectId = new String("");

	private String connectionUrls = new String("");
	private String defaultPasswd = new String("");
	private String defaultUser = new String("");
	private String loadBalancing = new String("");
	private String moniteringInterval = new String("");

	private String persistentDelivery = new String("");
	private String prefetchCount = new String("");
	private String prefetchThreshold = new String("");
	private String sequential = new String("");

	private String selectorAtBroker = new String("");
	private String queueName = new String("");
	private String topicName = new String("");
   
    public SonicMQJMSDescriptor() {
	}

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error code is
     * reported per call. Every checked field must be non-null, because equals is called on each
     * one directly.
     */
    public void validate() throws JeusException {	
		if (exportName.equals(""))
			throw new JeusException(13050);

		// The accepted range runs from QCF (1) to LOCALXATCF (8), so every declared constant
		// passes. A value of 9 or 0 throws 13051.
		if (resourceType < QCF || resourceType > LOCALXATCF)
		  throw new JeusException(13051);  
		
		// Only plain Q and T need a destination name. Connection-factory types, including the XA
		// ones, pass with empty queue and topic names.
		if (resourceType == Q) {
			if (queueName.equals(""))
				throw new JeusException(13053);
		}
		
		if (resourceType == T) {
			if (topicName.equals(""))
				throw new JeusException(13054);
		}
			
		// An empty string means the setting is unset and skips the check. The default "2506"
		// passes, while "25x6" throws 13055.
		if (!brokerport.equals("") && !checkIntValue(brokerport))
			throw new JeusException(13055);

		if (!loadBalancing.equals("") && !checkBooleanValue(loadBalancing))
			throw new JeusException(13056);

		if (!moniteringInterval.equals("") && !checkIntValue(moniteringInterval))
			throw new JeusException(13057);

		if (!persistentDelivery.equals("") && !checkBooleanValue(persistentDelivery))
			throw new JeusException(13058);

		if (!prefetchCount.equals("") && !checkIntValue(prefetchCount))
			throw new JeusException(13059);
					
		if (!prefetchThreshold.equals("") && !checkIntValue(prefetchThreshold))
			throw new JeusException(13060);
			
		if (!sequential.equals("") && !checkBooleanValue(sequential))
			throw new JeusException(13061);

		if (!selectorAtBroker.equals("") && !checkBooleanValue(selectorAtBroker))
			throw new JeusException(13062);

	}

    public static boolean isBooleanValue(String value) {
	    // Boolean.valueOf returns true only for "true" in any letter case. Any other text,
	    // including null, gives false without throwing, so this does not reject bad input the way
	    // checkBooleanValue does.
	    return Boolean.valueOf(value).booleanValue();	
    }  
        
    public static int isIntValue(String value) {
	    // Integer.parseInt throws NumberFormatException for non-numeric text, null, or values
	    // outside the int range.
	    return Integer.parseInt(value);
    } 

	private static boolean checkBooleanValue(String value) {
		try {
			// Only "true" or "false", ignoring case, count as valid, so "yes" or "1" fail. A null
			// value throws inside and is turned into false by the catch.
			return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
		} catch (Throwable th) {
			return false;
		}
	}

	private static boolean checkIntValue(String value) {
		try {
			// Integer.parseInt accepts a leading sign, so "-5" passes. "1.5" and "3000000000"
			// fail.
			Integer.parseInt(value);
			return true;
		} catch (Throwable th) {
			return false;
		}
	}
	
    public String getExportName() {
		return exportName;
	}

	public void setExportName(String name) {
		exportName = name;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int type) {
		resourceType = type;
	}

	public void setBrokerHostName(String hostname) {
		this.brokerhostname = hostname;
	}

	public String getBrokerHostName() {
		return brokerhostname;
	}
  
	public void setBrokerProtocol(String protocol) {
		brokerprotocol = protocol;
	}

	public String getBrokerProtocol() {
		return brokerprotocol;
	}
  
	public void setBrokerPort(String port) {
		brokerport = port;
	}

	public String getBrokerPort() {
		return brokerport;
	}

	public String getBrokerURL() {
		StringBuffer brokerUrl =
			new StringBuffer()
				.append(brokerprotocol)
				.append("://")
				.append(brokerhostname)
				.append(":")
				.append(brokerport);
		return brokerUrl.toString();
	}

	public void setClientID (String id) {
		clientId = id;
	}
  
	public String getClientID() {
		return clientId;
	}

	public void setConnectID(String id) {
		this.connectId = id;
	}

	public String getConnectID() {
		return connectId;
	}

	public void setConnectionURLs(String urls) {
		connectionUrls = urls;
	}

	public String getConnectionURLs() {
		return connectionUrls;
	}

	public void setDefaultPassword(String passwd) {
		defaultPasswd = passwd;
	}

	public String getDefaultPassword() {
		return defaultPasswd;
	}

	public void setDefaultUser(String user) {
		defaultUser = user;
	}

	public String getDefaultUser() {
		return defaultUser;
	}

	public void setLoadBalancing(String isLoad) {
		this.loadBalancing = isLoad;
	}

	public String getLoadBalancing() {
		return loadBalancing;
	}

	public void setMonitorInterval(String interval) {
		moniteringInterval = interval;
	}

	public String getMonitorInterval() {
		return moniteringInterval;
	}

	public void setPersistentDelivery(String isDelivery) {
		persistentDelivery = isDelivery;
	}

	public String getPersistentDelivery() {
		return persistentDelivery;
	}

	public void setPrefetchCount(String count) {
		prefetchCount = count;
	}

	public String getPrefetchCount() {
		return prefetchCount;
	}
  
	public void setPrefetchThreshold(String hold) {
		prefetchThreshold = hold;
	}
  
	public String getPrefetchThreshold() {
		return prefetchThreshold;
	}

	public void setSequential(String isSeq) {
		sequential = isSeq;
	}

	public String getSequential() {
		return sequential;
	}
  
	public void setSelectorAtBroker(String broker) {
		selectorAtBroker = broker;
	}

	public String getSelectorAtBroker() {
		return selectorAtBroker;
	}

	public void setQueueName(String queue) {
		queueName = queue;
	}

	/**
	 * Returns the value stored by setQueueName. getTopic below is paired with setTopicName the
	 * same way.
	 */
	public String getQueue() {
		return queueName;
	}

	public void setTopicName(String topic) {
		topicName = topic;
	}

	public String getTopic() {
			return topicName;
	}
  
	public String toString() {
		return exportName;
	}

}
