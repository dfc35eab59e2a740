/*
 * Carries a list of transaction branch IDs under a fixed opcode, and the no-argument constructor
 * also sets a fixed target ID. The list is filled with setXidList. readBody and writeBody move the
 * whole array through ProtocolUtil after the parent's body.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;
import jeus.jms.common.util.XidWrapper;

public class GlobalTransactionRecoverMessage extends AdminMessage {
    private XidWrapper[] xidList;

    public GlobalTransactionRecoverMessage() {
        super((byte) 102);
        setTargetID((byte) 7);
    }

    public GlobalTransactionRecoverMessage(MetaHeader metaHeader) {
        super(metaHeader, (byte) 102);
    }

    public XidWrapper[] getXidList() {
        return xidList;
    }

    public void setXidList(XidWrapper[] xidList) {
        this.xidList = xidList;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        xidList = ProtocolUtil.readXidArray(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeXidArray(xidList, out);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(super.toString());
        b.append(",{");
        // The inherited integer flag is printed in hex ahead of the ID list.
        b.append(Integer.toHexString(getIntegerFlag()));
        b.append("}");
        b.append(",xid list={");
        // A null list prints as empty braces. Commas go only between entries, so three IDs a, b
        // and c print as a,b,c inside the braces.
        for (int i = 0; (xidList != null) && (i < xidList.length); i++) {
            if (i != 0)
                b.append(',');
            b.append(xidList[i]);
        }
        b.append('}');
        return b.toString();
    }
}
