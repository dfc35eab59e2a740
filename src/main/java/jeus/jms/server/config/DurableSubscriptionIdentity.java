/*
 * Identifies a durable subscription by client ID and durable name; these two alone drive equals,
 * hashCode and the serialized form, while the entity ID is carried alongside but never written or
 * compared.
 */
package jeus.jms.server.config;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.ISerializable;
import jeus.jms.common.util.ProtocolUtil;
import jeus.jms.server.persistent.EntityID;

public class DurableSubscriptionIdentity implements ISerializable {
	/**
	 * Transient and left out of writeExternal, so it must be set again after reading, as the
	 * subclass stream constructor does.
	 */
	protected transient EntityID entityID;
	protected String clientID;
	protected String durableName;
	
	public DurableSubscriptionIdentity() {}
	
	public DurableSubscriptionIdentity(String clientID, String durableName) {
		this.clientID = clientID;
		this.durableName = durableName;
	}
	
	public EntityID getEntityID() {
		return entityID;
	}
	
	public void setEntityID(EntityID entityID) {
		this.entityID = entityID;
	}
	
	public void readExternal(DataInput in) throws IOException {
		clientID = ProtocolUtil.readString(in);
		durableName = ProtocolUtil.readString(in);
	}

	public void writeExternal(DataOutput out) throws IOException {
		ProtocolUtil.writeString(clientID, out);
		ProtocolUtil.writeString(durableName, out);
	}
	
	public int hashCode() {
		// Both names must be non-null here and in equals.
		return clientID.hashCode() + durableName.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof DurableSubscriptionIdentity)) return false;
		DurableSubscriptionIdentity another = (DurableSubscriptionIdentity)obj;
		return this.clientID.equals(another.clientID) && this.durableName.equals(another.durableName);
	}
}
