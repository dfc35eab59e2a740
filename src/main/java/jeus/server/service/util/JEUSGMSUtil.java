package jeus.server.service.util;

import java.util.Properties;

import jeus.server.JeusEnvironment;
import jeus.server.ServerContext;
import jeus.xml.binding.jeusDD.GmsType;
import jeus.xml.binding.jeusDD.GroupCommunicationInfoType;

/**
 * The settings of the domain's group (jeus.gms) for this server: the address and port it is
 * reached at (its listen address and base port), the interface to bind (the listen address, when
 * one is configured) and its priority. The multicast address and port, the failure detection
 * timeout and the members to reach over TCP where there is no multicast (Shoal's names) keep the
 * group's defaults unless the jeus.gms.* system properties of the same names set them.
 */
public class JEUSGMSUtil {
	public static final String MULTICASTADDRESS = "MULTICASTADDRESS";
	public static final String MULTICASTPORT = "MULTICASTPORT";
	public static final String VIRTUAL_MULTICAST_URI_LIST = "VIRTUAL_MULTICAST_URI_LIST";
	public static final String FAILURE_DETECTION_TIMEOUT = "FAILURE_DETECTION_TIMEOUT";
	public static final String BIND_INTERFACE_ADDRESS = "BIND_INTERFACE_ADDRESS";
	public static final String SERVER_HOST = "SERVER_HOST";
	public static final String SERVER_PORT = "SERVER_PORT";
	public static final String NODE_PRIORITY = "NODE_PRIORITY";
	public static final String USE_VIRTUAL_MULTICAST = "USE_VIRTUAL_MULTICAST";

	public static Properties createProperties(GmsType gmsType, GroupCommunicationInfoType groupCommunicationInfoType,
			int nodePriority) {
		Properties properties = new Properties();
		for (String key : new String[] { MULTICASTADDRESS, MULTICASTPORT, FAILURE_DETECTION_TIMEOUT, VIRTUAL_MULTICAST_URI_LIST }) {
			String value = System.getProperty("jeus.gms." + key);
			if (value != null)
				properties.setProperty(key, value);
		}

		ServerContext context = JeusEnvironment.currentServerContext();
		if (context != null) {
			String listenAddress = context.getListenAddress();
			if (listenAddress != null && listenAddress.length() > 0)
				properties.setProperty(BIND_INTERFACE_ADDRESS, listenAddress);
			properties.setProperty(SERVER_HOST, context.getListenInetAddress().getHostAddress());
			properties.setProperty(SERVER_PORT, String.valueOf(context.getListenPort()));
		}
		properties.setProperty(NODE_PRIORITY, String.valueOf(nodePriority));
		if (groupCommunicationInfoType != null && groupCommunicationInfoType.getUseVirtualMulticast() != null)
			properties.setProperty(USE_VIRTUAL_MULTICAST, groupCommunicationInfoType.getUseVirtualMulticast().toString());
		return properties;
	}
}
