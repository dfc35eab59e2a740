package jeus.transport;

import jeus.io.protocol.ssl.SSLConfig;

/**
 * What every transport is set up with: a name, the host and port (to listen on, or to connect
 * to) and its SSL settings (null for none).
 */
public class TransportConfig {

	private String name;
	private String hostName;
	private int port;
	private SSLConfig sslConfig;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public SSLConfig getSSLConfig() {
		return sslConfig;
	}

	public void setSSLConfig(SSLConfig sslConfig) {
		this.sslConfig = sslConfig;
	}
}
