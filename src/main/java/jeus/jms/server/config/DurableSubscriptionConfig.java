/*
 * Describes one durable subscription beyond its identity: the destination name, selector, no-local
 * flag, a flag for subscriptions declared in the deployment descriptor, and a cluster flag. A
 * config can be built from client arguments, from a descriptor entry, or by reading its binary
 * form from a stream, and writeExternal produces that form. Equality and hashing come from
 * DurableSubscriptionIdentity, so two configs match when client ID and durable name match, even if
 * selector or destination differ.
 */
package jeus.jms.server.config;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.ISerializable;
import jeus.jms.common.util.ProtocolUtil;
import jeus.jms.server.persistent.EntityID;
import jeus.xml.binding.jeusDD.DurableSubscriberType;

public class DurableSubscriptionConfig extends DurableSubscriptionIdentity implements ISerializable {
	private boolean admin;
	private boolean nolocal;
	private String selector;
	private String destName;
	private boolean cluster;
	
	public DurableSubscriptionConfig(String destName, String clientID, String durableName, String selector, boolean nolocal, boolean cluster) {
		super(clientID, durableName);
		this.nolocal = nolocal;
		this.destName = destName;
		this.selector = selector;
		this.cluster = cluster;
	}
	/**
	 * Leaves nolocal false and forces cluster to true.
	 */
	public DurableSubscriptionConfig(String destName, String clientID, String durableName, String selector) {
		super(clientID, durableName);
		this.destName = destName;
		this.selector = selector;
		this.cluster = true;
	}

	/**
	 * The entity ID is not part of the stream, so it is passed in and set before readExternal
	 * fills every other field; the superclass no-arg constructor leaves the names for
	 * readExternal.
	 */
	public DurableSubscriptionConfig(EntityID entityID, DataInput in) throws IOException {
		this.entityID = entityID;
		readExternal(in);
	}
	
	/**
	 * Marks the subscription as admin-defined, while nolocal and cluster stay false.
	 */
	public DurableSubscriptionConfig(DurableSubscriberType type) {
		super(type.getClientId(), type.getName());
		this.destName = type.getDestinationName();
		this.selector = type.getMessageSelector();
		this.admin = true;
	}
	
	public String getDestinationName() {
		return destName;
	}
	
	public boolean isAdmin() {
		return admin;
	}
	
	public String getClientID() {
		return clientID;
	}
	
	public String getDurableName() {
		return durableName;
	}

	public String getSelector() {
		return selector;
	}

	public boolean isNolocal() {
		return nolocal;
	}

	public void setNolocal(boolean nolocal) {
		this.nolocal = nolocal;
	}
	
	public boolean isCluster() {
		return cluster;
	}
	
	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}
	
	/**
	 * The field order must match writeExternal exactly: clientID, durableName, admin, nolocal,
	 * destName, selector, cluster.
	 */
	public void readExternal(DataInput in) throws IOException {
		super.readExternal(in);
		admin = in.readBoolean();
		nolocal = in.readBoolean();
		destName = ProtocolUtil.readString(in);
		selector = ProtocolUtil.readString(in);
		cluster = in.readBoolean();
	}

	public void writeExternal(DataOutput out) throws IOException {
		super.writeExternal(out);
		out.writeBoolean(admin);
		out.writeBoolean(nolocal);
		ProtocolUtil.writeString(destName, out);
		ProtocolUtil.writeString(selector, out);
		out.writeBoolean(cluster);
	}
	
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("DTSI {");
		b.append(super.getEntityID()).append(':');
		b.append(clientID).append(':');
		b.append(durableName).append(':');
		// A null selector prints as empty, so entity id, c1, d1 and topicA give DTSI
		// {id:c1:d1:::topicA}.
		b.append(selector == null ? "" : selector).append("::");
		b.append(destName);
		b.append("}");
		return b.toString();
	}

}
