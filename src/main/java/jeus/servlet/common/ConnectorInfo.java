/*
 * Serializable holder for one listener's type, id, address, port and thread counts, filled by a
 * constructor and the setters and read back through the getters.
 */
package jeus.servlet.common;

import java.io.Serializable;

/**
 * This class contains information related to a specific connector.
 */
public class ConnectorInfo implements Serializable {
	/**
	 * A field that no constructor or setter has set keeps its default: zero for ints, null for
	 * strings and connInfos.
	 */
	private String listenerType;		private String listenerId;
	private String listenerAddress;		private int listenPort;
	private int currentThreadNum;		private int freeThreadNum;
	private int maxThreadNum;			private int waitQueueCount;
	private String[] connInfos;

	public ConnectorInfo(String listenerType, int listenPort){
		this.listenerType = listenerType;
		this.listenPort = listenPort;
	}

	/**
	 * threadInfos needs at least three elements, read as current threads, wait queue count and
	 * maximum threads; a shorter array throws ArrayIndexOutOfBoundsException. freeThreadNum is
	 * left at zero here.
	 */
	public ConnectorInfo(String listenerType, String listenerId, String ip, int listenPort, int[] threadInfos) {
		this.listenerType = listenerType;
		this.listenerId = listenerId;
		this.listenerAddress = ip;
		this.listenPort = listenPort;
		this.currentThreadNum = threadInfos[0];
		this.waitQueueCount = threadInfos[1];
		this.maxThreadNum = threadInfos[2];
	}

	public void setCurrentThreadNum(int currentThreadNum) {
		this.currentThreadNum = currentThreadNum;
	}

	public void setFreeThreadNum(int freeThreadNum) {
		this.freeThreadNum = freeThreadNum;
	}

	public void setMaxThreadNum(int maxThreadNum) {
		this.maxThreadNum = maxThreadNum;
	}

	public void setWaitQueueCount(int waitQueueCount) {
		this.waitQueueCount = waitQueueCount;
	}

	/**
	 * The array reference itself is kept, so later changes the caller makes to it show through
	 * getConnectionInfo.
	 */
	public void setConnectionInfo(String[] connInfos) {
		this.connInfos = connInfos;
	}

	public String getListenerType() {
		return listenerType;
	}

	public String getListenerId() {
		return listenerId;
	}

	public String getListenerAddress() {
		return listenerAddress;
	}

	public int getListenPort() {
		return listenPort;
	}

	public int getCurrentThreadNum() {
		return currentThreadNum;
	}

	public int getFreeThreadNum() {
		return freeThreadNum;
	}

	public int getMaxThreadNum() {
		return maxThreadNum;
	}

	public int getWaitQueueCount() {
		return waitQueueCount;
	}

	public String[] getConnectionInfo() {
		return connInfos;
	}

	/**
	 * For example, type "http", id "l1", address "host" and port 8080 give "http[l1(host:8080)]";
	 * after the two-argument constructor, id and address print as null.
	 */
	public String toString() {
		return (listenerType+"["+listenerId+"("+listenerAddress+":"+listenPort+")]");
	}
}
