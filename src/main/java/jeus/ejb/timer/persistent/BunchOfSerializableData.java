package jeus.ejb.timer.persistent;

import java.io.Serializable;

/**
 * The serialized user info of a timer and the serialized primary key of the entity instance it
 * belongs to, kept with its handle.
 */
public class BunchOfSerializableData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final byte[] userInfo;
	private final byte[] entityPrimaryKey;

	public BunchOfSerializableData(byte[] userInfo, byte[] entityPrimaryKey) {
		this.userInfo = userInfo;
		this.entityPrimaryKey = entityPrimaryKey;
	}

	public byte[] getUserInfo() {
		return userInfo;
	}

	public byte[] getEntityPrimaryKey() {
		return entityPrimaryKey;
	}
}
