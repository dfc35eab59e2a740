/*
 * A serializable snapshot of a listener's name, host, port, I/O type name and whether it uses SSL,
 * built by UnifiedTransportServer.getInfo; its fields are final, so it does not follow later
 * changes.
 */
package jeus.transport.unification;

import java.io.Serializable;

/**
 * What a management client sees of a listener.
 */
public class UnifiedTransportServerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String hostName;
	/**
	 * -1 when taken from a listener that has not been started.
	 */
	private final int port;
	private final String ioType;
	private final boolean secure;

	public UnifiedTransportServerInfo(String name, String hostName, int port, String ioType, boolean secure) {
		this.name = name;
		this.hostName = hostName;
		this.port = port;
		this.ioType = ioType;
		this.secure = secure;
	}

	public String getName() {
		return name;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	public String getIoType() {
		return ioType;
	}

	public boolean isSecure() {
		return secure;
	}
}
