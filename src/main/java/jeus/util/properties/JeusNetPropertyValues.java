package jeus.util.properties;

import java.net.InetAddress;
import java.net.UnknownHostException;

import jeus.util.JeusBootstrapPropertyValues;

/**
 * The local host as this process presents it. jeus.net.hostname names it (a host name or an
 * address); without it the machine's own host name is used, and the loopback address when that
 * cannot be resolved.
 */
public class JeusNetPropertyValues extends JeusBootstrapPropertyValues {

	public static final String LOCAL_LOOPBACK_ADDRESS = "127.0.0.1";

	private static final InetAddress localInetAddress;

	public static final String LOCAL_HOSTNAME;
	public static final String LOCAL_HOSTADDRESS;
	public static final String LOCAL_FULL_HOSTNAME;

	static {
		String configured = getSystemProperty("jeus.net.hostname");
		InetAddress address = null;
		try {
			address = configured == null ? InetAddress.getLocalHost() : InetAddress.getByName(configured);
		} catch (Exception e) {
			try {
				// the loopback address under the configured name, so that the name stays the node's
				address = InetAddress.getByAddress(configured, InetAddress.getByName(LOCAL_LOOPBACK_ADDRESS).getAddress());
			} catch (UnknownHostException e2) {
				address = InetAddress.getLoopbackAddress();
			}
		}
		localInetAddress = address;
		String hostName = configured != null ? configured : address.getHostName();
		int dot = hostName.indexOf('.');
		// a dotted name that is not a numeric address is cut to its first label
		if (dot > 0 && !Character.isDigit(hostName.charAt(0)))
			hostName = hostName.substring(0, dot);
		LOCAL_HOSTNAME = hostName;
		LOCAL_HOSTADDRESS = address.getHostAddress();
		LOCAL_FULL_HOSTNAME = address.getCanonicalHostName();
	}

	public static InetAddress getLocalInetAddress() {
		return localInetAddress;
	}

	/**
	 * Resolves a host name, also given as "host:port" (the port is ignored). The local host name
	 * resolves to the local address.
	 */
	public static InetAddress getByName(String host) throws UnknownHostException {
		if (host != null) {
			int colon = host.lastIndexOf(':');
			if (colon > 0 && host.indexOf(':') == colon)
				host = host.substring(0, colon);
			if (host.equals(LOCAL_HOSTNAME) || host.equals(LOCAL_FULL_HOSTNAME) || host.equals(LOCAL_HOSTADDRESS))
				return localInetAddress;
		}
		return InetAddress.getByName(host);
	}
}
