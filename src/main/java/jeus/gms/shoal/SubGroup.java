/*
 * Gives one cluster's view of the parent group. Membership is the parent's member list filtered by
 * CLUSTER detail, broadcasts go through the parent's broadcast with the cluster, and listeners are
 * registered on the parent with the cluster. It keeps no state of its own, so it follows the
 * parent's start and stop.
 */
package jeus.gms.shoal;

import java.util.Set;

import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

import jeus.gms.JEUSGMSException;
import jeus.gms.JeusGMS;
import jeus.gms.listener.GMSListener;

/**
 * The members of one cluster of a domain's group: its listeners are told of those members only,
 * and its messages to all go to them only.
 */
class SubGroup implements JeusGMS {

	private final JeusGMSImpl group;
	private final String cluster;

	SubGroup(JeusGMSImpl group, String cluster) {
		this.group = group;
		this.cluster = cluster;
	}

	public String getGroupName() {
		// The cluster name serves as the group name of the view.
		return cluster;
	}

	public String getMemberToken() {
		return group.getMemberToken();
	}

	public Set<String> getCurrentCoreMembers() {
		return group.members(cluster);
	}

	public boolean isMemberAlive(String memberToken) {
		return getCurrentCoreMembers().contains(memberToken);
	}

	public SystemAdvertisement getSystemAdvertisementForMember(String memberToken) {
		return isMemberAlive(memberToken) ? group.getSystemAdvertisementForMember(memberToken) : null;
	}

	public int getPIDFromSystemAdvertisement(String memberToken) {
		return isMemberAlive(memberToken) ? group.getPIDFromSystemAdvertisement(memberToken) : -1;
	}

	public void sendMessage(String componentName, byte[] message) throws JEUSGMSException {
		group.broadcast(componentName, message, cluster);
	}

	public void sendMessage(String componentName, String target, byte[] message) throws JEUSGMSException {
		// Checks membership in the cluster first, so a target outside it fails here even when the
		// parent group has it.
		if (!isMemberAlive(target))
			throw new JEUSGMSException("no member " + target + " in cluster " + cluster);
		group.sendMessage(componentName, target, message);
	}

	public void registerListener(GMSListener listener) {
		group.registerListener(listener, cluster);
	}

	public void deregisterListener(GMSListener listener) {
		// Removes every registration of the listener from the parent, including those made on the
		// parent or on other views.
		group.deregisterListener(listener);
	}

	public JeusGMS getSubGMS(String clusterName) {
		// Views do not nest: this asks the parent for the named cluster's view.
		return group.getSubGMS(clusterName);
	}
}
