/*
 * Holds the listener, thread pool and timeout settings of a node's session server together with
 * its session managers. It validates the pool bounds first and then each manager. Every numeric
 * field starts at 0 and the manager list starts empty, so a new instance passes validate. The
 * static lookup keeps nothing here and asks the local node's main descriptor on each call.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Vector;
import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.bind.JeusMainDescriptorJB;

/**
 * The session server of a node: its port, its thread pool and its session managers.
 */
public class SessionServerDescriptor implements Serializable {
	private String serverName;
	private String backupName;
	private int resolution;
	private int port;
	private int bufferSize;
	private int backLogSize;
	private long poolResolution;
	private int poolMin;
	private int poolMax;
	private int poolStep;
	private long poolPeriod;
	private long connectTimeout;
	private long readTimeout;
	private int checkLevelInt;
	private boolean useNio;
	/**
	 * Raw Vector whose elements validate casts to SessionManagerDescriptor; an element of any
	 * other type makes validate throw ClassCastException.
	 */
	private Vector sessionManagerDescs = new Vector();

	public SessionServerDescriptor() {
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getBackupName() {
		return backupName;
	}

	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getBackLogSize() {
		return backLogSize;
	}

	public void setBackLogSize(int backLogSize) {
		this.backLogSize = backLogSize;
	}

	public long getPoolResolution() {
		return poolResolution;
	}

	public void setPoolResolution(long poolResolution) {
		this.poolResolution = poolResolution;
	}

	public int getPoolMin() {
		return poolMin;
	}

	public void setPoolMin(int poolMin) {
		this.poolMin = poolMin;
	}

	public int getPoolMax() {
		return poolMax;
	}

	public void setPoolMax(int poolMax) {
		this.poolMax = poolMax;
	}

	public int getPoolStep() {
		return poolStep;
	}

	public void setPoolStep(int poolStep) {
		this.poolStep = poolStep;
	}

	public long getPoolPeriod() {
		return poolPeriod;
	}

	public void setPoolPeriod(long poolPeriod) {
		this.poolPeriod = poolPeriod;
	}

	public long getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public long getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	public int getCheckLevelInt() {
		return checkLevelInt;
	}

	public void setCheckLevelInt(int checkLevelInt) {
		this.checkLevelInt = checkLevelInt;
	}

	public boolean isUseNio() {
		return useNio;
	}

	public void setUseNio(boolean useNio) {
		this.useNio = useNio;
	}

	public Vector getSessionManagerDescs() {
		return sessionManagerDescs;
	}

	/**
	 * Stores the caller's Vector itself rather than a copy, so later changes to it show here;
	 * validate needs the list to be non-null.
	 */
	public void setSessionManagerDescs(Vector sessionManagerDescs) {
		this.sessionManagerDescs = sessionManagerDescs;
	}

	/**
	 * The session server of the local node's JEUSMain.xml, or null when the node has none.
	 */
	public static SessionServerDescriptor getPrimarySessionServerDesc() {
		// Nothing is cached in this class; the result comes from the local main descriptor at each
		// call.
		return JeusMainDescriptorJB.getLocalJeusMainDescriptor().getSessionServerDescriptor();
	}

	public void validate() throws DomainDescriptorException {
		// Equal bounds pass; for example poolMin 5 and poolMax 3 throw with 5 > 3 in the message.
		// This check runs before any manager is looked at.
		if (poolMin > poolMax)
			throw new DomainDescriptorException("The minimum thread pool size of the session server is larger than the maximum : " + poolMin + " > " + poolMax);
		// Managers are checked in list order, and the first one that fails ends the loop with its
		// exception.
		for (int i = 0; i < sessionManagerDescs.size(); i++)
			((SessionManagerDescriptor) sessionManagerDescs.get(i)).validate();
	}

}
