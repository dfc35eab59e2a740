/*
 * Holds the settings of one connection pool, read once from a connection definitions descriptor in
 * the constructor and then kept in fields. Fields marked final, such as max, the transaction type
 * and the credentials, are fixed for the pool's life. The rest can be changed later through
 * setters, several of which are package-private. The basic-password flag is not copied from the
 * descriptor; it is derived by scanning the descriptor's authentication map. toString renders the
 * settings for logs with the password replaced by a fixed mask.
 */
package jeus.connector;

import java.util.HashMap;
import java.util.Iterator;

import jeus.xml.binding.connectorHelper.ConnectionDefinitionsDescriptor;

public final class ConnectionPoolInfo {

	private boolean reauthenticationSupport;
	/**
	 * True only when the descriptor's authentication map pairs BasicPassword with the
	 * PasswordCredential class name; see checkAuthenticationInfo.
	 */
	private final boolean basicPasswordEnabled;

	private boolean skipMatching;
	/**
	 * Not taken from the descriptor; it starts false and changes only through setWorking.
	 */
	private boolean working;

	private final boolean waitConnection;
	private boolean useWrapper;

	private int min;
	private final int max;
	private int maxWaiter;
	private int maxDisposableCount;
	/**
	 * waitTrial and waitingTime are filled only when waiting is enabled; otherwise they stay 0
	 * unless a setter changes them later.
	 */
	private int waitTrial;

	private final int txType;

	private long waitingTime;
	/**
	 * Loaded from the descriptor's resizing period; toString reports it as resizingPeriod and
	 * treats any positive value as shrinking enabled.
	 */
	private long pooledTimeout;
	private long dissociationTimeout;
	private long invalidationTimeout;

	private final String username;
	private final String password;
	private final String appName;
	private final String exportName;

	public ConnectionPoolInfo(String appName, ConnectionDefinitionsDescriptor desc) {
		this.reauthenticationSupport = desc.isReauthenticationSupport();
		this.basicPasswordEnabled = checkAuthenticationInfo(desc.getAuthenticationInfo());
		this.skipMatching = desc.getSkipMatching();

		this.waitConnection = desc.getWaiting();
		this.useWrapper = desc.getUseWrapper();

		this.min = desc.getMin();
		this.max = desc.getMax();
		this.maxWaiter = desc.getMaxWaiterCount();
		this.maxDisposableCount = desc.getMaxDisposableCount();
		// Read from the descriptor only for waiting pools, so a pool that does not wait reports
		// waitTrial 0.
		if (waitConnection) {
			this.waitTrial = desc.getWaitTrial();
		}
		this.txType = desc.getTransactionSupport();

		if (waitConnection) {
			this.waitingTime = desc.getWaitingTime();
		}
		this.pooledTimeout = desc.getResizingPeriod();
		this.dissociationTimeout = desc.getDissociationTimeout();
		this.invalidationTimeout = desc.getInvalidationTimeout();

		this.username = desc.getUserName();
		this.password = desc.getPassword();
		this.appName = appName;
		this.exportName = desc.getExportName();
	}

	/**
	 * Returns true if some key equals BasicPassword and its value equals the PasswordCredential
	 * class name string. For example, a map from BasicPassword to that class name yields true,
	 * while BasicPassword mapped to any other string, or a map without that key, yields false.
	 * Each key is cast to String, so the map is expected to hold string keys.
	 */
	private boolean checkAuthenticationInfo(HashMap authInfo) {
		// inspect if authInfo contains (BasicPassword,
		// PasswordCredential)
		Iterator e = authInfo.keySet().iterator();
		while (e.hasNext()) {
			String type = (String)e.next();
			if (type.equals("BasicPassword")) {
				if ((authInfo.get(type)).equals("javax.resource.spi.security.PasswordCredential")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The password is masked.
	 */
	public final String toString() {
		StringBuffer buf = new StringBuffer("ConnectionPoolInfo{");
		buf.append("reauthenticationSupport=").append(isReauthenticationSupport());
		buf.append(", isBasicPasswordEnabled=").append(isBasicPasswordEnabled());
		buf.append(", username='").append(getUsername());
		// The password field is not read here; the same constant mask is printed whatever its
		// value, including null.
		buf.append("', password='").append("****");
		buf.append("', appName='").append(getAppName());
		buf.append("', exportName='").append(getExportName());
		buf.append("', min=").append(getMin());
		buf.append(", max=").append(getMax());
		buf.append(", waitTrial=").append(getWaitTrial());
		buf.append(", waitingTime=").append(getWaitingTime());
		buf.append(", waiting=").append(isWaitConnection());
		buf.append(", resizingPeriod=").append(getPooledTimeout());
		// Derived rather than stored: a pooled timeout of 0 prints false, and 60000 prints true.
		buf.append(", shrinking=").append(getPooledTimeout() > 0);
		buf.append(", useWrapper=").append(isUseWrapper());
		buf.append(", txSupport=").append(getTxType());
		buf.append("}");
		return buf.toString();
	}

	boolean isReauthenticationSupport() {
		return reauthenticationSupport;
	}

	final void setReauthenticationSupport(boolean support) {
		this.reauthenticationSupport = support;
	}

	private boolean isBasicPasswordEnabled() {
		return basicPasswordEnabled;
	}

	public final boolean isSkipMatching() {
		return skipMatching;
	}

	public final void setSkipMatching(boolean skipMatching) {
		this.skipMatching = skipMatching;
	}

	public final boolean isWorking() {
		return working;
	}

	final void setWorking(boolean working) {
		this.working = working;
	}
	
	boolean isWaitConnection() {
		return waitConnection;
	}

	public boolean isUseWrapper() {
		return useWrapper;
	}

	final void setUseWrapper(boolean useWrapper) {
		this.useWrapper = useWrapper;
	}

	public int getMin() {
		return min;
	}

	public final void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public final int getMaxWaiter() {
		return maxWaiter;
	}

	public final void setMaxWaiter(int maxWaiter) {
		this.maxWaiter = maxWaiter;
	}

	public final int getMaxDisposableCount() {
		return maxDisposableCount;
	}

	public final void setMaxDisposableCount(int maxDisposableCount) {
		this.maxDisposableCount = maxDisposableCount;
	}

	public int getWaitTrial() {
		return waitTrial;
	}

	public final void setWaitTrial(int waitTrial) {
		this.waitTrial = waitTrial;
	}

	int getTxType() {
		return txType;
	}

	public long getWaitingTime() {
		return waitingTime;
	}

	public final void setWaitingTime(long waitingTime) {
		this.waitingTime = waitingTime;
	}

	public long getPooledTimeout() {
		return pooledTimeout;
	}

	final void setPooledTimeout(long pooledTimeout) {
		this.pooledTimeout = pooledTimeout;
	}

	public long getDissociationTimeout() {
		return dissociationTimeout;
	}

	final void setDissociationTimeout(long dissociationTimeout) {
		this.dissociationTimeout = dissociationTimeout;
	}

	public long getInvalidationTimeout() {
		return invalidationTimeout;
	}

	final void setInvalidationTimeout(long invalidationTimeout) {
		this.invalidationTimeout = invalidationTimeout;
	}

	String getUsername() {
		return username;
	}

	/**
	 * Package-private, so the unmasked password can be read only from within this package, unlike
	 * the masked toString output.
	 */
	String getPassword() {
		return password;
	}

	String getAppName() {
		return appName;
	}

	String getExportName() {
		return exportName;
	}
}
