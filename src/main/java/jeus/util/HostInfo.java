/*
 * Holds a server endpoint as an immutable host and port pair. It parses address text into that
 * pair and composes it back, bracketing IPv6 literals. Equality and hashing use both fields.
 */
package jeus.util;

import java.io.Serializable;

/**
 * The address of a server: a host name (or address) and a listen port. As text it is
 * "host:port", with an IPv6 address in brackets ("[::1]:9736").
 */
public class HostInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String hostname;
	private final int port;

	public HostInfo(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Parses "host:port", "[v6addr]:port", or a bare host, which takes the base port.
	 */
	public static HostInfo fromServerAddressToHostInfo(String serverAddress) {
		String address = serverAddress.trim();
		String host = address;
		int port = JeusPort.JeusBase;
		// In the bracketed form the host is the text inside the brackets, and anything after ']'
		// must begin with ':'. "[::1]" alone keeps the base port, while "[::1]x" throws.
		if (address.startsWith("[")) {
			int close = address.indexOf(']');
			if (close < 0)
				throw new IllegalArgumentException("invalid server address : " + serverAddress);
			host = address.substring(1, close);
			if (address.length() > close + 1) {
				if (address.charAt(close + 1) != ':')
					throw new IllegalArgumentException("invalid server address : " + serverAddress);
				// Integer.parseInt throws NumberFormatException for "[::1]:" or a non-numeric
				// port.
				port = Integer.parseInt(address.substring(close + 2));
			}
		} else {
			// For example, "host:9736" gives host and 9736, while "fe80::1" stays whole on the
			// base port.
			int colon = address.lastIndexOf(':');
			// more than one colon is a bare IPv6 address
			if (colon >= 0 && address.indexOf(':') == colon) {
				host = address.substring(0, colon);
				port = Integer.parseInt(address.substring(colon + 1));
			}
		}
		return new HostInfo(host, port);
	}

	public static HostInfo fromServerAddressToHostInfo(String host, int port) {
		String hostname = host.trim();
		// Brackets are stripped only when both ends are present, so "[::1]" becomes "::1" and
		// "[::1" stays unchanged.
		if (hostname.startsWith("[") && hostname.endsWith("]"))
			hostname = hostname.substring(1, hostname.length() - 1);
		return new HostInfo(hostname, port);
	}

	public static String composeServerAddress(String hostname, int port) {
		// Any colon marks an IPv6 literal, so "::1" with 9736 gives "[::1]:9736". A host already
		// starting with '[' is joined as given.
		if (hostname.indexOf(':') >= 0 && !hostname.startsWith("["))
			return "[" + hostname + "]:" + port;
		return hostname + ":" + port;
	}

	public String composeServerAddress() {
		return composeServerAddress(hostname, port);
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof HostInfo))
			return false;
		HostInfo other = (HostInfo) o;
		// Hostnames compare exactly and with case, so "Host" and "host" are different endpoints.
		return port == other.port && (hostname == null ? other.hostname == null : hostname.equals(other.hostname));
	}

	public int hashCode() {
		return (hostname == null ? 0 : hostname.hashCode()) * 31 + port;
	}

	public String toString() {
		return composeServerAddress();
	}
}
