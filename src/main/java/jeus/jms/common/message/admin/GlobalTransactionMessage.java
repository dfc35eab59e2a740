/*
 * Wraps one transaction branch ID under an opcode the caller chooses, so one class serves several
 * transaction operations. The body is the parent's body followed by the ID's own external form,
 * and readBody rebuilds the ID with the XidWrapper stream constructor.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.XidWrapper;

public class GlobalTransactionMessage extends AdminMessage {
    private XidWrapper xid;

    public GlobalTransactionMessage(byte opcode, XidWrapper xid) {
        super(opcode);

        this.xid = xid;
    }

    public GlobalTransactionMessage(MetaHeader metaHeader, byte opcode) {
        super(metaHeader, opcode);
    }

    public XidWrapper getXid() {
        return xid;
    }

    public void setXid(XidWrapper xid) {
        this.xid = xid;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        xid = new XidWrapper(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        // The ID must already be set by the first constructor, by setXid or by readBody, since a
        // null xid throws NullPointerException here.
        xid.writeExternal(out);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(super.toString());
        b.append(",{");
        b.append(xid);
        b.append("}");
        return b.toString();
    }
}
