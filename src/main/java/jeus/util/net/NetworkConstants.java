package jeus.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

import jeus.util.properties.JeusNetPropertyValues;

/**
 * The names and address of this host, as JeusNetPropertyValues determines them.
 */
public class NetworkConstants {

	public static final String LOCAL_HOSTNAME = JeusNetPropertyValues.LOCAL_HOSTNAME;
	public static final String LOCAL_HOSTADDRESS = JeusNetPropertyValues.LOCAL_HOSTADDRESS;
	public static final InetAddress LOCAL_INETADDRESS = JeusNetPropertyValues.getLocalInetAddress();

	/**
	 * Resolves a host name; this host's names give LOCAL_INETADDRESS.
	 */
	public static InetAddress getByName(String host) throws UnknownHostException {
		return JeusNetPropertyValues.getByName(host);
	}
}
