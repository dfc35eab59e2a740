package jeus.gms;

import java.util.Set;

import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

import jeus.gms.listener.GMSListener;

/**
 * The group of the servers of a domain (or of a cluster, getSubGMS): who is in it, messages to
 * the components of one member or of all, and the listeners of both.
 */
public interface JeusGMS {

	String getGroupName();

	/**
	 * This member's name (its server's name).
	 */
	String getMemberToken();

	Set<String> getCurrentCoreMembers();

	boolean isMemberAlive(String memberToken);

	/**
	 * The advertisement of a member, whose id's unique id is the jeus.net.impl.NodeInfo its server
	 * listens at; null for an unknown member.
	 */
	SystemAdvertisement getSystemAdvertisementForMember(String memberToken);

	/**
	 * The process id of a member, or -1.
	 */
	int getPIDFromSystemAdvertisement(String memberToken);

	/**
	 * Sends message to componentName of every member, this one included.
	 */
	void sendMessage(String componentName, byte[] message) throws JEUSGMSException;

	void sendMessage(String componentName, String targetMemberToken, byte[] message) throws JEUSGMSException;

	void registerListener(GMSListener listener);

	void deregisterListener(GMSListener listener);

	/**
	 * The group of the members of a cluster.
	 */
	JeusGMS getSubGMS(String clusterName);
}
