/*
 * Carries one join to each MembershipListener: the joining member's token and where its server
 * listens, which JeusGMSImpl leaves null when the member's details lack a host or port.
 */
package jeus.gms.listener;

import jeus.net.impl.NodeInfo;

/**
 * A member joined; its server listens at getSourceNodeInfo.
 */
public class JoinNotification {

	private final String memberToken;
	private final NodeInfo sourceNodeInfo;

	public JoinNotification(String memberToken, NodeInfo sourceNodeInfo) {
		this.memberToken = memberToken;
		this.sourceNodeInfo = sourceNodeInfo;
	}

	public String getMemberToken() {
		return memberToken;
	}

	public NodeInfo getSourceNodeInfo() {
		return sourceNodeInfo;
	}
}
