// Stand-in for the Tmax WebT client library's tmax.webt.jeus.WebtXADataSource (no registry serves it): the settings
// of a Tmax server (address, backup, security, timeouts, events) and the source of its XA connections. No server is
// on the other end: a connection is made without a network link.
package tmax.webt.jeus;

import java.io.Serializable;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import tmax.webt.io.WebtLogger;

/**
 * Constructors and setters only store values. getXAConnection hands each new WebtXAConnection the
 * connect timeout and logs the connect under the export name, and getReference writes every field
 * as a string address that WebtXADataSourceFactory reads back. Of the settings, only host, port,
 * connectTimeout, txTimeout, checkConnection and exportName change a connection or its log; the
 * rest are just carried through the Reference.
 */
public class WebtXADataSource implements Referenceable, Serializable {
	private String exportName;
	private String host;
	private int port;
	private String backupHost;
	private int backupPort;
	private boolean encryption;
	private String userName, userPassword, domainName, domainPassword;
	private int connectTimeout = 20, tpTimeout = 60, txTimeout = 180, txBlockTimeout = 60;
	private boolean enableEvent;
	private int eventFlag;
	private String eventHandler;
	private boolean checkConnection;
	private boolean supportXA = true;
	private String headerType;

	public WebtXADataSource(String exportName, String host, int port, String backupHost, int backupPort) {
		this.exportName = exportName;
		this.host = host;
		this.port = port;
		this.backupHost = backupHost;
		this.backupPort = backupPort;
	}

	/** Timeouts in seconds. */
	public WebtXADataSource(String host, int port, String userName, String userPassword, String domainName,
			String domainPassword, int tpTimeout, int txTimeout, int txBlockTimeout, int connectTimeout) {
		this(host, port, null, 0, userName, userPassword, domainName, domainPassword, tpTimeout, txTimeout,
				txBlockTimeout, connectTimeout);
	}

	public WebtXADataSource(String host, int port, String backupHost, int backupPort, String userName,
			String userPassword, String domainName, String domainPassword, int tpTimeout, int txTimeout,
			int txBlockTimeout, int connectTimeout) {
		this(null, host, port, backupHost, backupPort);
		setSecurityInformation(false, userName, userPassword, domainName, domainPassword);
		setTimeoutInformation(connectTimeout, tpTimeout, txTimeout, txBlockTimeout);
	}

	public void setSecurityInformation(boolean encryption, String userName, String userPassword, String domainName,
			String domainPassword) {
		this.encryption = encryption;
		this.userName = userName;
		this.userPassword = userPassword;
		this.domainName = domainName;
		this.domainPassword = domainPassword;
	}

	/** Timeouts in seconds. */
	public void setTimeoutInformation(int connectTimeout, int tpTimeout, int txTimeout, int txBlockTimeout) {
		this.connectTimeout = connectTimeout;
		this.tpTimeout = tpTimeout;
		this.txTimeout = txTimeout;
		this.txBlockTimeout = txBlockTimeout;
	}

	public void setEventInformation(boolean enableEvent, int eventFlag, String eventHandler) {
		this.enableEvent = enableEvent;
		this.eventFlag = eventFlag;
		this.eventHandler = eventHandler;
	}

	public void setCheckConnection(boolean checkConnection) {
		this.checkConnection = checkConnection;
	}

	public void setSupportXA(boolean supportXA) {
		this.supportXA = supportXA;
	}

	public boolean isSupportXA() {
		return supportXA;
	}

	public void setHeaderType(String headerType) {
		this.headerType = headerType;
	}

	/** The resource manager a connection works with: the primary server. */
	String getAddress() {
		return host + ":" + port;
	}

	int getTxTimeout() {
		return txTimeout;
	}

	public WebtXAConnection getXAConnection() {
		WebtXAConnection con = new WebtXAConnection(this, connectTimeout);
		WebtLogger.log(exportName, "connected to " + getAddress() + (checkConnection ? " (checked)" : ""));
		return con;
	}

	public Reference getReference() throws NamingException {
		Reference ref = new Reference(WebtXADataSource.class.getName(), WebtXADataSourceFactory.class.getName(), null);
		add(ref, "exportName", exportName);
		add(ref, "host", host);
		add(ref, "port", port);
		add(ref, "backupHost", backupHost);
		add(ref, "backupPort", backupPort);
		add(ref, "encryption", encryption);
		add(ref, "userName", userName);
		add(ref, "userPassword", userPassword);
		add(ref, "domainName", domainName);
		add(ref, "domainPassword", domainPassword);
		add(ref, "connectTimeout", connectTimeout);
		add(ref, "tpTimeout", tpTimeout);
		add(ref, "txTimeout", txTimeout);
		add(ref, "txBlockTimeout", txBlockTimeout);
		add(ref, "enableEvent", enableEvent);
		add(ref, "eventFlag", eventFlag);
		add(ref, "eventHandler", eventHandler);
		add(ref, "checkConnection", checkConnection);
		add(ref, "supportXA", supportXA);
		add(ref, "headerType", headerType);
		return ref;
	}

	private static void add(Reference ref, String type, Object value) {
		ref.add(new StringRefAddr(type, value == null ? null : String.valueOf(value)));
	}

	public String toString() {
		return "WebtXADataSource[" + (exportName == null ? "" : exportName + ", ") + getAddress() + "]";
	}
}
