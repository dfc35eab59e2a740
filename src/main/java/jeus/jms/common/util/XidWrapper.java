/*
 * Wraps a transaction Xid so it can be compared, hashed, and written to or read from a data
 * stream. The wire form is the int format id, then a length byte and the global transaction id,
 * then a length byte and the branch qualifier, which the inner BranchQualifier writes and reads.
 * Equality and the hash use only the format and global id, so two branches of one global
 * transaction match.
 */
package jeus.jms.common.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.jms.common.message.ISerializable;
import jeus.util.logging.Utility;

public class XidWrapper implements Xid, ISerializable {
    private int format;
    private byte[] gtid;
    private BranchQualifier bqid;
    /**
     * Transient and derived from gtid, so readExternal recomputes it after reading.
     */
    private transient int hashcode;
    
    public XidWrapper(DataInput in) throws IOException {
        readExternal(in);
    }
    
    public XidWrapper(Xid xid) throws XAException {
        format = xid.getFormatId();
        gtid = xid.getGlobalTransactionId();
        // A null global id is rejected with XAER_INVAL; BranchQualifier does the same for a null
        // qualifier.
        if (gtid == null) {
            throw new XAException(XAException.XAER_INVAL);
        }
        hashcode = getHashCode(gtid);
        bqid = new BranchQualifier(xid.getBranchQualifier());
    }
    
    public int getLength() {
        return gtid.length + bqid.bqid.length + 6;  //4: format, 1: gtidLen, 1: bqidLen
    }
    
    private int getHashCode(byte[] txid) {
        int hash = 0;
        for (int i = 0; i < txid.length; i ++) {
            // Example: bytes {1, 2} give (0*37 + 1)*37 + 2 = 39. Bytes are signed, so 0xFF adds
            // -1.
            hash = hash * 37 + txid[i];
        }
        
        return hash;
    }
    
    /**
     * Same array that getGlobalTransactionId returns, not a copy.
     */
    public byte[] getGtid() {
        return gtid;
    }
    
    public int getFormatId() {
        return format;
    }

    public byte[] getGlobalTransactionId() {
        return gtid;
    }

    public byte[] getBranchQualifier() {
        return bqid.bqid;
    }
    
    public BranchQualifier getBranchQualifierObject() {
        return bqid;
    }
    
    public void writeExternal(DataOutput out) throws IOException {
        out.writeInt(format);
       
        out.writeByte(gtid.length);
        out.write(gtid);
        
        bqid.writeExternal(out);
    }
    
    public void readExternal(DataInput in) throws IOException {
        format = in.readInt();
       
        // Reads the fields back in the order writeExternal writes them.
        gtid = new byte[in.readByte()];
        in.readFully(gtid);
        
        bqid = new BranchQualifier(in);
        hashcode = getHashCode(gtid);
    }
    
    private boolean equals(byte[] gtid1, byte[] gtid2) {
        if (gtid1 == null || gtid2 == null || gtid1.length != gtid2.length) {
            return false;
        }
        for (int i = 0; i < gtid1.length; i ++) {
            if (gtid1[i] != gtid2[i]) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return hashcode;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof XidWrapper)) {
            return false;
        }
        
        XidWrapper another = (XidWrapper) obj;
        
        // The branch qualifier is not compared, which matches hashCode covering gtid alone.
        return  format == another.format && 
                equals(gtid, another.gtid);
    }
    
    public String toString() {
        return new StringBuffer().append(format).append("::").
                        append(Utility.getDump(gtid)).append(":").
                        append(bqid.toString()).toString();
    }
           
    /**
     * Inner and non-static, so it uses the enclosing instance's hash and byte-comparison helpers;
     * its equality is by qualifier content.
     */
    private class BranchQualifier implements ISerializable {
        private byte[] bqid;
        private int hashcode;
        
        BranchQualifier(DataInput in) throws IOException {
            readExternal(in);
        }
        
        BranchQualifier(byte[] bqid) throws XAException {
            this.bqid = bqid;
            if (bqid == null) {
                throw new XAException(XAException.XAER_INVAL);
            }
            hashcode = getHashCode(bqid);
        }

        public int hashCode() {
            return hashcode;
        }
        
        public boolean equals(Object obj) {
            if (!(obj instanceof BranchQualifier)) {
                return false;
            }
            BranchQualifier another = (BranchQualifier) obj;
            // Calls the outer class's private byte-array equals, which returns false when either
            // array is null or the lengths differ.
            return XidWrapper.this.equals(bqid, another.bqid);
        }
            
        public String toString() {
            return Utility.getDump(bqid);
        }

        public void writeExternal(DataOutput out) throws IOException {
            out.writeByte(bqid.length);
            out.write(bqid);
        }

        public void readExternal(DataInput in) throws IOException {
            int bqidLen = in.readByte();
            bqid = new byte[bqidLen];
            in.readFully(bqid);
            hashcode = getHashCode(bqid);
        }
    }
}
