package jeus.transport.jeus;

import jeus.transport.TransportConfig;

/**
 * The settings of a request and reply transport between servers: the host, port and virtual id
 * of the server side (on the server's one port), the connect timeout and tries, the NIO write
 * settings, the selector group and the thread pool of what is received.
 */
public class JEUSTransportConfig extends TransportConfig {

	private String virtualID;
	private int connectTimeout;
	private int connectTryCount = 1;
	private int nonBlockingWriteLimit;
	private int nonBlockingWriteRestart;
	private int nonBlockingWriteRepeat;
	private String selectorGroupName;
	private TransportThreadPoolFactory managedThreadPoolFactory;

	public void setHost(String host) {
		setHostName(host);
	}

	public String getHost() {
		return getHostName();
	}

	public String getVirtualID() {
		return virtualID;
	}

	public void setVirtualID(String virtualID) {
		this.virtualID = virtualID;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getConnectTryCount() {
		return connectTryCount;
	}

	/**
	 * Tries of a connect; 0 or less tries once.
	 */
	public void setConnectTryCount(int connectTryCount) {
		this.connectTryCount = connectTryCount;
	}

	public int getNonBlockingWriteLimit() {
		return nonBlockingWriteLimit;
	}

	public void setNonBlockingWriteLimit(int nonBlockingWriteLimit) {
		this.nonBlockingWriteLimit = nonBlockingWriteLimit;
	}

	public int getNonBlockingWriteRestart() {
		return nonBlockingWriteRestart;
	}

	public void setNonBlockingWriteRestart(int nonBlockingWriteRestart) {
		this.nonBlockingWriteRestart = nonBlockingWriteRestart;
	}

	public int getNonBlockingWriteRepeat() {
		return nonBlockingWriteRepeat;
	}

	public void setNonBlockingWriteRepeat(int nonBlockingWriteRepeat) {
		this.nonBlockingWriteRepeat = nonBlockingWriteRepeat;
	}

	public String getSelectorGroupName() {
		return selectorGroupName;
	}

	public void setSelectorGroupName(String selectorGroupName) {
		this.selectorGroupName = selectorGroupName;
	}

	public TransportThreadPoolFactory getManagedThreadPoolFactory() {
		return managedThreadPoolFactory;
	}

	public void setManagedThreadPoolFactory(TransportThreadPoolFactory managedThreadPoolFactory) {
		this.managedThreadPoolFactory = managedThreadPoolFactory;
	}
}
