package jeus.descriptor.bind;

import java.io.Serializable;

import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.xml.binding.jeusDD.SessionServerType;

/**
 * Builds the SessionServerDescriptor of a node from its session-server element.
 */
public class SessionServerDescriptorJB extends SessionServerDescriptor implements Serializable {

	/**
	 * Returns null when the node has no session-server element. Only the values marked as set are
	 * copied.
	 */
	public static SessionServerDescriptor getSessionServerDescriptor(SessionServerType sessionServerType) {
		if (sessionServerType == null)
			return null;
		SessionServerDescriptor desc = new SessionServerDescriptor();
		if (sessionServerType.isSetServerName())
			desc.setServerName(sessionServerType.getServerName());
		if (sessionServerType.isSetBackupServerName())
			desc.setBackupName(sessionServerType.getBackupServerName());
		if (sessionServerType.isSetConnectTimeout())
			desc.setConnectTimeout(sessionServerType.getConnectTimeout());
		if (sessionServerType.isSetReadTimeout())
			desc.setReadTimeout(sessionServerType.getReadTimeout());
		return desc;
	}
}
