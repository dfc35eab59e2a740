/*
 * Holds the session server settings with defaults in place, taking each numeric value as text from
 * the configuration and parsing it when set. A null argument leaves the default or earlier value,
 * and text that does not parse raises DescriptorException. printDescriptor writes every setting
 * except the context group name.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;

/**
 * SessionServerDescriptor is the &lt;session-server&gt; part of a session cluster: the central
 * session server (and its backup) the web container keeps its sessions in, and the pool of
 * connections to it.
 */
public class SessionServerDescriptor implements Serializable {
	private String serverName;
	private String backupServerName;
	private String contextGroupName;
	private int connectTimeout = 5000;
	private int readTimeout = 20000;
	private int initCapacity = 2;
	private int maxCapacity = 20;
	private int incrementRate = 2;
	private long timeoutMilliSec = 10000;

	public SessionServerDescriptor() {
	}

	public void setServerName(String name) {
		serverName = name;
	}

	public String getServerName() {
		return serverName;
	}

	public void setBackupServerName(String name) {
		backupServerName = name;
	}

	public String getBackupServerName() {
		return backupServerName;
	}

	public String getContextGroupName() {
		return contextGroupName;
	}

	/**
	 * Goes through parseInt, which trims surrounding whitespace, so " 3000 " stores 3000 while
	 * "3s" throws.
	 */
	public void setConnectTimeout(String value) throws DescriptorException {
		connectTimeout = parseInt(value, connectTimeout);
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setReadTimeout(String value) throws DescriptorException {
		readTimeout = parseInt(value, readTimeout);
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setInitCapacity(String value) throws DescriptorException {
		initCapacity = parseInt(value, initCapacity);
	}

	public int getInitCapacity() {
		return initCapacity;
	}

	public void setMaxCapacity(String value) throws DescriptorException {
		maxCapacity = parseInt(value, maxCapacity);
	}

	public int getMaxCapacity() {
		return maxCapacity;
	}

	public void setIncrementRate(String value) throws DescriptorException {
		incrementRate = parseInt(value, incrementRate);
	}

	public int getIncrementRate() {
		return incrementRate;
	}

	/**
	 * Parsed as a long here rather than through parseInt, but with the same rules for null,
	 * whitespace and text that is not a number.
	 */
	public void setTimeoutMilliSec(String value) throws DescriptorException {
		if (value == null)
			return;
		try {
			timeoutMilliSec = Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new DescriptorException("not a number: " + value);
		}
	}

	public long getTimeoutMilliSec() {
		return timeoutMilliSec;
	}

	/** Null keeps the current value; a value that is not a number is refused. */
	private static int parseInt(String value, int current) throws DescriptorException {
		// Returning current rather than a fixed default is what lets a missing value keep the
		// field initializer or the value set before.
		if (value == null)
			return current;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new DescriptorException("not a number: " + value);
		}
	}

	public void printDescriptor(PrintWriter out) {
		out.println("<<< Session Server Information >>>");
		out.println("    - server name        : " + serverName);
		out.println("    - backup server name : " + backupServerName);
		out.println("    - connect timeout    : " + connectTimeout);
		out.println("    - read timeout       : " + readTimeout);
		// The three pool sizes print as one line, for example 2/20/2 with the defaults.
		out.println("    - pool (init/max/step) : " + initCapacity + "/" + maxCapacity + "/" + incrementRate);
		out.println("    - pool timeout       : " + timeoutMilliSec);
	}
}
