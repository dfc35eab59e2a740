/*
 * Value type for a transaction branch id, made of a format id plus global transaction id and
 * branch qualifier byte arrays. Equality compares all three by content. The hash code mixes only
 * the end bytes of the arrays and is cached, and toString renders both arrays in hex.
 * JreadExternal and JwriteExternal move the three fields through DataIO in the same order.
 */
package jeus.jms.common.jms.session.tx;

import java.io.IOException;

import javax.transaction.xa.Xid;

import jeus.jms.common.message.DataIO;

public class XidImpl implements Xid {

	/**
	 * -1 marks an unset format id; toString prints it as NULL.
	 */
	private int formatId = -1; 
	private byte[] branchQualifier;
	private byte[] globalTxId;

	/**
	 * Cache for hashCode, where 0 means not computed yet; that is why a computed 0 is replaced by
	 * 1.
	 */
	private int hashCode;

	private static final String hexchlist = "0123456789ABCDEF"; 

	//-------------------------------------- constructor

	public XidImpl() {
	}

	/**
	 * No copy is made here: the fields hold whatever arrays the other Xid's getters return.
	 */
	public XidImpl(Xid xid) {
		globalTxId = xid.getGlobalTransactionId();
		branchQualifier = xid.getBranchQualifier();
		this.formatId = xid.getFormatId();
	}

	//-------------------------------------- Xid interface

	public int getFormatId() {
		return formatId;
	}

	public byte[] getGlobalTransactionId() {
		return globalTxId;
	}

	public byte[] getBranchQualifier() {
		return branchQualifier;
	}

	// if argument is not a Xid, return false
	public boolean equals(Object obj) {
		// Any Xid implementation can equal this one when format id and both arrays match by
		// content. A null argument is not a Xid and returns false.
		if (obj instanceof Xid) {
			Xid xid = (Xid) obj;

			return ((xid.getFormatId() == formatId) &&
					(isEqualBranchQualifier(xid.getBranchQualifier())) &&
					(isEqualGlobalTxnId(xid.getGlobalTransactionId())));
		}

		return false;
	}

	public int hashCode() {
		// The cached value is never recomputed, so the arrays must not change after the first
		// call, for example through JreadExternal.
		if (hashCode != 0) {
			return hashCode;
		}

		if (branchQualifier != null) {

			if (branchQualifier.length >= 2) {
				// Example: branch qualifier {0x01, 0x02} adds (2 << 8) + 1 = 513. Bytes are
				// signed, so negative bytes lower the sum.
				hashCode += (branchQualifier[branchQualifier.length - 1] << 8);
			}
			if (branchQualifier.length >= 1) {
				hashCode += branchQualifier[0];
			}
		}

		if (globalTxId != null) {

			if (globalTxId.length >= 2) {
				// The global id adds its last byte shifted by 24 and its first by 16. Only these
				// four end bytes feed the hash, so ids equal by content always hash alike.
				hashCode += (globalTxId[globalTxId.length-1] << 24);
			}
			if (globalTxId.length >= 1) {
				hashCode += (globalTxId[0] << 16);
			}
		}

		if (hashCode == 0) {
			hashCode = 1;
		}

		return hashCode;
	}

	/**
	 * Null matches only null; otherwise the lengths and every byte must match.
	 */
	public boolean isEqualBranchQualifier(byte[] bq) {
		// compare two byte arrays
		if (bq == null) {
			return (branchQualifier == null); 
		}
		if (branchQualifier == null) {
			return false;
		}
		if (bq.length != branchQualifier.length) {
			return false;
		}

		for (int i = 0; i < branchQualifier.length; i++) {
			if (bq[i] != branchQualifier[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Same rules as isEqualBranchQualifier, applied to the global transaction id.
	 */
	public boolean isEqualGlobalTxnId(byte[] gt) {
		// compare two byte arrays
		if (gt == null) {
			return (globalTxId == null);
		}
		if (globalTxId == null) {
			return false;
		}

		if (gt.length != globalTxId.length) {
			return false;
		}

		for (int i = 0; i < globalTxId.length; i++) {
			if (gt[i] != globalTxId[i]) {
				return false;
			}
		}

		return true;
	}

	public String toString() {
		StringBuffer data = new StringBuffer(256);

		data.append(new StringBuffer()
		.append("formatid :")
		.append((formatId == -1) ? "NULL" : String.valueOf(formatId))
		.toString());

		data.append(" branchQualifier :");
		if (branchQualifier != null) {
			for (int i = 0; i < branchQualifier.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255 before it is split into two
				// hex digits; for example -1 becomes 255 and prints as FF.
				int value = branchQualifier[i] & 0xFF;
				data.append(hexchlist.charAt(value / 16));
				data.append(hexchlist.charAt(value & 0x0F));
			}
		} else {
			data.append(" NULL ");
		}

		data.append(" globalTxId :");
		if (globalTxId != null) {
			for (int i = 0; i < globalTxId.length; i++) {
				int value = globalTxId[i] & 0xFF;
				data.append(hexchlist.charAt(value / 16));
				data.append(hexchlist.charAt(value & 0x0F));
			}
		} else {
			data.append(" NULL ");
		}

		data.append(new StringBuffer()
		.append(" hashcode :").append(hashCode())
		.toString());

		return data.toString();
	}

	//-------------------------------------- serialization
	//note : JreadExternal must gurantee that members of XidImpl must be deserialized in the same order as defined
	public void JreadExternal(DataIO dio) throws IOException {

		// Reads format id, branch qualifier, then global id, the order JwriteExternal writes them.
		// The cached hashCode is not reset here.
		formatId = dio.getInt();
		branchQualifier = dio.getBytes();
		globalTxId = dio.getBytes();
	}

	//note : JwriteExternal must gurantee that members of XidImpl must be serialized in the same order as defined
	public void JwriteExternal(DataIO dio) throws IOException {

		// Writes in the order JreadExternal reads; changing one side without the other breaks the
		// round trip.
		dio.writeInt(this.formatId);
		dio.writeBytes(branchQualifier);
		dio.writeBytes(globalTxId);
	}

}
