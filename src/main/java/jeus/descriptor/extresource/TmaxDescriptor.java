/*
 * Holds the settings of one Tmax connection pool: the primary and backup addresses, pool sizing
 * and waiting, user and domain credentials, several timeouts, a list of backup delegate addresses
 * and the raw binding. Setters store values as given, and nothing checks how the fields relate,
 * such as min against max. validate checks only the export name. The backup delegate list is kept
 * free of duplicates by addBackupDelegate, and deleteBackupDelegate takes an address out.
 */
package jeus.descriptor.extresource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import jeus.descriptor.DomainDescriptorException;
import jeus.xml.binding.jeusDD.TmaxType;

/**
 * A Tmax (WebT) connection pool bound in JNDI under its export name.
 */
public class TmaxDescriptor implements ExtResourceDescriptor, Serializable {
	private String exportName;
	private String hostName;
	private int port;
	/**
	 * The backup host starts as "" while hostName starts as null, so an unset backup reads as ""
	 * with backupPort 0.
	 */
	private String backupHostName = "";
	private int backupPort;
	/**
	 * min, max, step, resizingPeriod and waitingTime all start at 0, and waiting starts at false,
	 * until their setters are called.
	 */
	private int min;
	private int max;
	private int step;
	private long resizingPeriod;
	private boolean waiting;
	private long waitingTime;
	private String userName;
	private String userPasswd;
	private String domainName;
	private String domainPasswd;
	private int serviceTimeout;
	private int transactionTimeout;
	private int txBlockTimeout;
	private int connectionTimeout;
	/**
	 * The raw list holds the address strings added below. setBackupDelegate can replace it with
	 * any list, including null, after which adding or deleting throws NullPointerException.
	 */
	private List backupDelegate = new ArrayList();
	private TmaxType tmaxType;

	public TmaxDescriptor() {
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getBackupHostName() {
		return backupHostName;
	}

	public void setBackupHostName(String backupHostName) {
		this.backupHostName = backupHostName;
	}

	public int getBackupPort() {
		return backupPort;
	}

	public void setBackupPort(int backupPort) {
		this.backupPort = backupPort;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public long getResizingPeriod() {
		return resizingPeriod;
	}

	public void setResizingPeriod(long resizingPeriod) {
		this.resizingPeriod = resizingPeriod;
	}

	public boolean getWaiting() {
		return waiting;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	public long getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(long waitingTime) {
		this.waitingTime = waitingTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPasswd() {
		return userPasswd;
	}

	public void setUserPasswd(String userPasswd) {
		this.userPasswd = userPasswd;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getDomainPasswd() {
		return domainPasswd;
	}

	public void setDomainPasswd(String domainPasswd) {
		this.domainPasswd = domainPasswd;
	}

	public int getServiceTimeout() {
		return serviceTimeout;
	}

	public void setServiceTimeout(int serviceTimeout) {
		this.serviceTimeout = serviceTimeout;
	}

	public int getTransactionTimeout() {
		return transactionTimeout;
	}

	public void setTransactionTimeout(int transactionTimeout) {
		this.transactionTimeout = transactionTimeout;
	}

	public int getTxBlockTimeout() {
		return txBlockTimeout;
	}

	public void setTxBlockTimeout(int txBlockTimeout) {
		this.txBlockTimeout = txBlockTimeout;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public List getBackupDelegate() {
		return backupDelegate;
	}

	public void setBackupDelegate(List backupDelegate) {
		this.backupDelegate = backupDelegate;
	}

	/** Adds a backup delegate address ("host:port") unless it is listed already. */
	public void addBackupDelegate(String address) {
		// contains compares with equals, so only an identical string counts as listed. For
		// example, adding "hostA:7000" twice leaves one entry, but "hostA:07000" would be kept as
		// a second one.
		if (!backupDelegate.contains(address))
			backupDelegate.add(address);
	}

	public void deleteBackupDelegate(String address) {
		// Because the argument is a String, List.remove(Object) is the method called, not removal
		// by index. It removes the first equal entry and does nothing when the address is absent.
		backupDelegate.remove(address);
	}

	public TmaxType getTmaxType() {
		return tmaxType;
	}

	public void setTmaxType(TmaxType tmaxType) {
		this.tmaxType = tmaxType;
	}

	/**
	 * Rejects a missing export name.
	 */
	public void validate() throws DomainDescriptorException {
		// Only a null or empty export name fails. The addresses, sizes and timeouts are not
		// checked here.
		if (exportName == null || exportName.equals("")) {
			throw new DomainDescriptorException("A Tmax connection pool has no export name");
		}
	}

}
